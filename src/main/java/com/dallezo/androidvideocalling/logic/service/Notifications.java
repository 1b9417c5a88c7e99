/*
 * Posts missed-call notifications and cancels them. Each missed call gets its own notification
 * with a shared tag and a time-based id, plus a group summary under id 0. Both open MainActivity
 * with ACTION_OPEN_RECENTS. The ids are saved through MissedCallsPrefs so that
 * cancelAllMissedCallNotifications can later cancel each one and then clear the saved list.
 */
package com.dallezo.androidvideocalling.logic.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.prefs.MissedCallsPrefs;
import com.dallezo.androidvideocalling.ui.activity.MainActivity;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
  * Helper class for showing and canceling notifications.
 */
public class Notifications {

    private static final Logger LOG = LoggerFactory.getLogger(Notifications.class);

    /**
     * Set as the action of the MainActivity intent that the notifications open.
     */
    public static final String ACTION_OPEN_RECENTS = "action_open_recents";
    /**
     * Tag shared by every missed-call notification; cancelling needs both this tag and the id.
     */
    private static final String NOTIFICATION_TAG = "missing_call";
    /**
     * The missed-call notifications and their summary all share this group key.
     */
    private static final String GROUP_KEY = "missing_calls_group";

    /**
     * Shows the missed call notification together with its group summary.
     * @param context The {@link Context} to use.
     */
    public static void  showMissedCallNotification(Context context, String remoteName, String remoteURI, boolean isAudioCall) {
        LOG.trace("showMissedCallNotification()");

        Intent intentMainActivity = new Intent(context, MainActivity.class);
        intentMainActivity.setAction(ACTION_OPEN_RECENTS);
        PendingIntent pendingIntentMainActivity = PendingIntent.getActivity(context, 0,
                intentMainActivity, 0);

        // Using TaskStackBuilder in order to make back navigation work when app is launched from notification
        // Back should lead to Recents activity
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intentMainActivity);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        // Create this Notification object
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, context.getString(R.string.general_notification_channel_id))
                        .setContentTitle(context.getResources().getString(R.string.app_name) + ": " + context.getString(isAudioCall ? R.string.missed_audio_call_title : R.string.missed_video_call_title))
                        .setContentText(remoteName + "(" + remoteURI + ")")
                        .setSmallIcon(R.drawable.call_stop_video)
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(true)
                        .setGroup(GROUP_KEY)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Create grouped notification
        NotificationCompat.Builder notificationBuilderGroup =
                new NotificationCompat.Builder(context, context.getString(R.string.general_notification_channel_id))
                .setSmallIcon(R.drawable.call_stop_video)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setGroup(GROUP_KEY)
                .setGroupSummary(true);


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Each call's id comes from the current time, so missed calls in different seconds get
        // separate notifications.
        int notificationID = generateUniqueId();
        MissedCallsPrefs.saveNotificationId(context, notificationID);
        // Id 0 is saved too, because the group summary is posted under it and must be cancelled
        // along with the calls.
        MissedCallsPrefs.saveNotificationId(context, 0);
        LOG.debug("show missed call notification, id=" + notificationID);
        notificationManager.notify(NOTIFICATION_TAG, notificationID, notificationBuilder.build());
        // The summary always uses id 0, so it replaces the previous summary instead of adding
        // another.
        notificationManager.notify(NOTIFICATION_TAG, 0, notificationBuilderGroup.build());

    }

    public static void cancelAllMissedCallNotifications(Context context) {


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Cancels each saved id under the shared tag, then clears the saved list.
        for (Integer id : MissedCallsPrefs.getSavedNotificationIds(context)) {
            LOG.debug("cancel missed call notification, id=" + id);
            notificationManager.cancel(NOTIFICATION_TAG, id);
        }
        MissedCallsPrefs.clearSavedNotificationIds(context);
    }

    public static int generateUniqueId() {
        // Divides epoch milliseconds by 1000, giving whole seconds.
        long ms = new Date().getTime() / 1000 ;
        long baseTime = 2147483647;

        // The remainder modulo 2147483647 keeps the value within int range before the cast; for
        // example 1,500,000,000 seconds stays 1,500,000,000.
        return (int) (ms % baseTime);
    }
}
