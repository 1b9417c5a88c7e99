/*
 * Finds, downloads and installs newer builds of the app when it was not installed through a
 * market. checkForUpdates runs on a background thread, limited by a timestamp in shared
 * preferences, and reads the latest release from a JSON endpoint. If a newer release exists, it
 * posts showUpdateDialog to the main thread. Accepting the dialog starts this class as a service,
 * which downloads the APK into the cache directory, shows progress, posts an UpdateReadyEvent and
 * sets the update_ready preference. tryInstallUpdateOrAskUser later reads that preference, checks
 * permission to install from unknown sources and hands the file to the system installer. The parts
 * share three things: the static downloadingInProgress flag, the preferences file and the path
 * from getUpdateFileName.
 */
package com.dallezo.androidvideocalling.logic.inappupdate;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.logic.service.Notifications;
import com.dallezo.androidvideocalling.ui.activity.MainActivity;
import com.dallezo.androidvideocalling.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service side handles one download at a time. The static methods run in the calling activity
 * and only use the service by starting it.
 */
public class InAppUpdate extends Service {

    private static final Logger LOG = LoggerFactory.getLogger(InAppUpdate.class);

    /**
     * The name of the private preferences file that holds the last-check timestamp and the ready
     * flag.
     */
    public static final String PREFS_INAPP_UPDATE = "inapp_update";
    public static final String PREF_KEY_LAST_UPDATE_CHECK_TIME = "last_update_check";
    /**
     * Set to true once the APK is fully written. While it is true, checks are skipped and install
     * prompts are allowed.
     */
    public static final String PREF_KEY_UPDATE_READY = "update_ready";
    /**
     * Milliseconds. It is compared with the gap between now and the stored check time.
     */
    public static final int MIN_CHECK_INTERVAL = 1000 * 60 * 60; // 1 hour

    /**
     * The action set on the completion notification's intent so MainActivity can tell that the tap
     * asks for an install.
     */
    public static final String ACTION_INSTALL_UPDATE = "action_install_update";
    public static final String INTENT_EXTRA_UPDATE_INFO = "info";

    /**
     * Default release endpoint. The system property "conx.update.url" replaces it when set.
     */
    public static final String APP_CENTER_LATEST_RELEASE_API_URL = "https://api.appcenter.ms/v0.1/public/sdk/apps/APP_ID_PLACEHOLDER/releases/latest";

    /**
     * Serializable so it can travel as an Intent extra to the service and to MainActivity. size is
     * in bytes and is compared with the bytes downloaded.
     */
    public static class UpdateInfo implements Serializable {
        int versionCode;
        String versionName;
        int size;
        String installUrl;
        String releaseNotes;
    }

    /**
     * Posted on the default EventBus when the download finishes, so subscribers can react without
     * polling preferences.
     */
    static public class UpdateReadyEvent {
        public UpdateInfo info;

        public UpdateReadyEvent(UpdateInfo info) {
            this.info = info;
        }
    }

    /**
     * Each guard below returns early. Only a call that passes all of them records a new check time
     * and starts the network thread.
     */
    public static void checkForUpdates(Activity activity) {

        // Builds that came from a market are expected to be updated there, so no check is made.
        if (Utils.isInstalledByMarket(activity)) {
            return;
        }

        // don't check if download is already running
        if (downloadingInProgress) {
            return;
        }

        final SharedPreferences preferences = activity.getSharedPreferences(PREFS_INAPP_UPDATE, MODE_PRIVATE);

        // don't check if update is already downloaded
        if (preferences.getBoolean(PREF_KEY_UPDATE_READY, false)) {
            return;
        }

        // don't check if last check was too recent
        long lastCheckTime = preferences.getLong(PREF_KEY_LAST_UPDATE_CHECK_TIME, 0);
        // Example: if the last check was 30 minutes ago, 1,800,000 is less than 3,600,000, so the
        // method returns. A stored value of 0 always lets the first check through.
        if (System.currentTimeMillis() - lastCheckTime < MIN_CHECK_INTERVAL) {
            return;
        }

        // The time is stored before the request, so a failed or rejected check still waits a full
        // interval before the next one.
        preferences.edit().putLong(PREF_KEY_LAST_UPDATE_CHECK_TIME, System.currentTimeMillis()).apply();

        new Thread() {

            @Override
            public void run() {

                // This is reached only when update_ready is false, so any leftover APK comes from
                // an earlier unfinished or consumed download and is deleted.
                File oldUpdateFile = new File(getUpdateFileName(activity));
                if (oldUpdateFile.exists()) {
                    LOG.info("Found old update file. Removed: " + oldUpdateFile.delete());
                }

                try {
                    URL url = new URL(System.getProperty("conx.update.url", APP_CENTER_LATEST_RELEASE_API_URL));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    // getResponseCode performs the request. Any status other than 200 ends the
                    // check, and the connection is closed.
                    int httpStatus = connection.getResponseCode();
                    if (httpStatus != HttpURLConnection.HTTP_OK) {
                        LOG.error("Error http status while checking update: " + connection.getResponseCode());
                        connection.disconnect();
                        return;
                    }

                    String json;
                    try {
                        json = Utils.streamToString(connection.getInputStream(), true);
                    } finally {
                        // The connection is released even if reading the body throws. The
                        // exception then goes to the outer catch.
                        connection.disconnect();
                    }

                    JSONObject jsonObject = new JSONObject(json);

                    final UpdateInfo inappUpdate = new UpdateInfo();

                    // "version" arrives as a string. A non-numeric value throws
                    // NumberFormatException, which the outer catch logs.
                    inappUpdate.versionCode = Integer.parseInt(jsonObject.getString("version"));
                    int androidMinApiLevel = Integer.parseInt(jsonObject.getString("android_min_api_level"));

                    // Check that we should NOT update
                    if (androidMinApiLevel > Build.VERSION.SDK_INT
                            || inappUpdate.versionCode <= 602000027) {
                        // This happens when the device API level is below the release's minimum,
                        // or the version code does not exceed the fixed threshold. No dialog is
                        // shown, and the stored check time still delays the next attempt.
                        return;
                    }

                    inappUpdate.versionName = jsonObject.getString("short_version");
                    inappUpdate.size = jsonObject.getInt("size");
                    inappUpdate.installUrl = jsonObject.getString("install_url");
                    inappUpdate.releaseNotes = jsonObject.getString("release_notes");

                    // AlertDialog must be built on the main thread, so the result is handed to the
                    // main looper from this worker thread.
                    new Handler(Looper.getMainLooper()).post(() -> InAppUpdate.showUpdateDialog(activity, inappUpdate));

                } catch (Exception e) {
                    // Network, JSON and parse failures are only logged. The user sees nothing and
                    // the next check waits for the interval.
                    e.printStackTrace();
                    LOG.error("Error while checking update: " + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Volatile because the service's worker thread writes it and the activity's threads read it.
     * onStartCommand sets it, and the download thread's finally block clears it.
     */
    private static volatile boolean downloadingInProgress = false;

    public static void showUpdateDialog(final Activity activity, UpdateInfo updateInfo) {

        // If the activity is closing there is no window to attach a dialog to, so the offer is
        // dropped until a later check.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.inapp_update_update_available_message)
                .setMessage(R.string.inapp_update_download_prompt_message)
                .setPositiveButton(R.string.inapp_update_download_now_dlg_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent downloadIntent = new Intent(activity, InAppUpdate.class);
                        downloadIntent.putExtra(INTENT_EXTRA_UPDATE_INFO, updateInfo);
                        // Starts the service described below, passing the parsed release in the
                        // Intent.
                        activity.startService(downloadIntent);
                    }
                })
                .setNeutralButton(R.string.inapp_update_ask_me_later_dlg_button, new DialogInterface.OnClickListener() {
                    // "Ask me later" does nothing. The stored check time already postpones the
                    // next offer by at least the interval.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    /**
     * One static reference, so repeated calls replace the visible prompt instead of stacking
     * several.
     */
    static private AlertDialog dialog = null;

    /**
     * Does nothing unless a finished download is flagged. It then either offers to install or
     * sends the user to the settings that allow installs from unknown sources.
     */
    public static void tryInstallUpdateOrAskUser(final Activity activity) {

        SharedPreferences preferences = activity.getSharedPreferences(PREFS_INAPP_UPDATE, MODE_PRIVATE);
        if (!preferences.getBoolean(PREF_KEY_UPDATE_READY, false)) {
            return;
        }

        // Check if it's possible to start installation from unknown sources
        final boolean canInstallFromUnknownSources = canInstallFromUnknownSources(activity);

        // Dismiss previous dialog
        if (dialog != null && dialog.isShowing()) {
            // Closes an earlier prompt, for example one left from a previous call, before a new
            // one is created.
            dialog.dismiss();
        }
        if (canInstallFromUnknownSources) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.inapp_update_ready)
                    .setMessage(R.string.inapp_update_install_now)
                    .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                        // installUpdateIfReady checks the permission again, because it may have
                        // changed while the dialog was open.
                        installUpdateIfReady(activity);
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, id) -> {
                    })
                    .setOnDismissListener(dialog -> InAppUpdate.dialog = null)
                    .show();
        } else {
            // From API 26 the permission is granted per app. Before that, one global security
            // setting controls it, so the message and the target screen differ.
            int messageId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    R.string.inapp_update_turn_on_unknown_sources_for_app_message :
                    R.string.inapp_update_turn_on_unknown_sources_message;
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.inapp_update_ready)
                    .setMessage(messageId)
                    .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                        Intent intent = new Intent();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.setAction(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                            // The package URI opens the settings page for this app instead of the
                            // general list.
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        } else {
                            intent.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A device with no matching settings screen gets a short error toast
                            // instead of a crash.
                            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, id) -> {
                    })
                    .setOnDismissListener(dialog -> InAppUpdate.dialog = null)
                    .show();
        }
    }

    /**
     * Fails quietly if the permission is missing or the file is gone, leaving the ready flag set
     * for a later attempt.
     */
    private static void installUpdateIfReady(final Activity activity) {

        SharedPreferences preferences = activity.getSharedPreferences(PREFS_INAPP_UPDATE, MODE_PRIVATE);
        final boolean canInstallFromUnknownSources = canInstallFromUnknownSources(activity);
        if (!canInstallFromUnknownSources) {
            LOG.warn("Denied to install apk");
            return;
        }

        File file = new File(getUpdateFileName(activity));
        if (!file.exists()) {
            return;
        }

        // A content URI is needed because the APK is in the app's private cache directory. The
        // authority must match a FileProvider declared in the manifest.
        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".ConXMeFileProvider", file);
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Gives the installer read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            // The ready flag is cleared only after the installer has started. The activity then
            // finishes so the installer can replace the running app.
            preferences.edit().remove(PREF_KEY_UPDATE_READY).apply();
            activity.finish();
        } catch (ActivityNotFoundException e) {
            // If no activity handles the install intent, the flag stays set, so the prompt can
            // appear again.
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On API 26 and later this asks the package manager. Earlier versions read the global secure
     * setting, where 1 means allowed. A missing setting counts as not allowed.
     */
    private static boolean canInstallFromUnknownSources(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return activity.getPackageManager().canRequestPackageInstalls();
            } else {
                return Settings.Secure.getInt(activity.getContentResolver(),
                        Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Set once in onStartCommand and then read by the download thread and the notification
     * builder.
     */
    private UpdateInfo updateInfo;
    /**
     * Chosen once per service instance and shared by the foreground, progress and completion
     * notifications, so each one replaces the previous one.
     */
    public final int NOTIFICATION_ID = Notifications.generateUniqueId();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // While a download runs, further start requests return at once and keep the first
        // request's UpdateInfo.
        if (downloadingInProgress) {
            // A download is already running; ignore the new request.
            return START_NOT_STICKY;
        }

        // Set before the thread starts, so a second start that arrives right away is rejected.
        downloadingInProgress = true;

        updateInfo = (UpdateInfo) intent.getSerializableExtra(INTENT_EXTRA_UPDATE_INFO);
        // Progress 0 selects the indeterminate bar until real byte counts arrive.
        startForeground(NOTIFICATION_ID, constructDownloadProgressNotification(0));

        Toast.makeText(this, R.string.inapp_update_download_started_toast, Toast.LENGTH_SHORT).show();

        // Returns immediately. All network and file work happens on the new thread.
        downloadUpdate();
        return Service.START_NOT_STICKY;
    }

    private void toast(final String message) {
        // Toasts have to be shown from the main looper, but this is called from the download
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    private void downloadUpdate() {
        new Thread() {
            @Override
            public void run() {
                try {
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // installUrl comes from the release JSON read during the check.
                    URL url = new URL(updateInfo.installUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    int httpStatus = connection.getResponseCode();
                    if (httpStatus != HttpURLConnection.HTTP_OK) {
                        LOG.error("Error http status while downloading update: " + connection.getResponseCode());
                        toast("Http error while downloading update: " + connection.getResponseCode());
                        connection.disconnect();
                        // On failure the notification is removed with the foreground state and the
                        // service stops.
                        stopForeground(true);
                        stopSelf();
                        return;
                    }

                    try (InputStream inputStream = connection.getInputStream();
                         OutputStream output = new BufferedOutputStream(new FileOutputStream(getUpdateFileName(InAppUpdate.this)))
                    ) {
                        // Counts bytes written so far. It is passed to the progress notification
                        // and compared against updateInfo.size.
                        int downloaded = 0;

                        byte data[] = new byte[4096];
                        int len;
                        long notificationShowTime = System.currentTimeMillis();
                        while ((len = inputStream.read(data)) != -1) {
                            output.write(data, 0, len);
                            downloaded += len;
                            // Throttles notification updates to about one per second. Example:
                            // reads at 0.4 s and 0.9 s post nothing, and the first read after 1.0
                            // s posts one and resets the timer.
                            if (System.currentTimeMillis() - notificationShowTime > 1000) {
                                notificationShowTime = System.currentTimeMillis();
                                nm.notify(NOTIFICATION_ID, constructDownloadProgressNotification(downloaded));
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }

                    // false keeps the notification, so it can be replaced by the completion one
                    // instead of disappearing.
                    stopForeground(false);
                    stopSelf();

                    // Passing the full size selects the completion branch, which makes the
                    // notification a tappable install shortcut.
                    nm.notify(NOTIFICATION_ID, constructDownloadProgressNotification(updateInfo.size));

                    EventBus.getDefault().post(new UpdateReadyEvent(updateInfo));

                    // The flag persists readiness, so tryInstallUpdateOrAskUser can find it after
                    // a restart and later checks are skipped.
                    getSharedPreferences(PREFS_INAPP_UPDATE, MODE_PRIVATE).edit().putBoolean(PREF_KEY_UPDATE_READY, true).apply();

                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.error("Error while downloading update: " + e.getMessage());
                    toast("Error while downloading update: " + e.getMessage());
                    stopForeground(true);
                    stopSelf();
                } finally {
                    // Runs on every exit from the thread, including the early return on a bad HTTP
                    // status, so a new download can be started afterwards.
                    downloadingInProgress = false;
                }
            }
        }.start();
    }

    /**
     * Always the same file in the cache directory. The check deletes it, the download writes it
     * and the install reads it.
     */
    public static String getUpdateFileName(Context context) {
        File dir = context.getCacheDir();
        return dir.getAbsolutePath() + File.separator + "update.apk";
    }

    /**
     * Picks one of three states from the byte count: 0 gives an indeterminate bar, less than size
     * gives a determinate bar, and anything else gives the completion notice.
     */
    private Notification constructDownloadProgressNotification(int progressBytes) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.general_notification_channel_id))
                .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setContentTitle(getString(R.string.inapp_update_notification_title));

        if (progressBytes == 0) {
            builder.setProgress(0, 0, true);
        }

        else if (progressBytes < updateInfo.size) {
            // Example: with size 5,000,000 and 1,200,000 bytes received, the bar shows 24 percent.
            builder.setProgress(updateInfo.size, progressBytes, false);
        }

        else {
            // Tapping the completion notice opens MainActivity with the install action and the
            // same UpdateInfo. REORDER_TO_FRONT brings an existing instance forward.
            Intent downloadIntent = new Intent(this, MainActivity.class);
            downloadIntent.setAction(ACTION_INSTALL_UPDATE);
            downloadIntent.putExtra(INTENT_EXTRA_UPDATE_INFO, updateInfo);
            downloadIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // FLAG_UPDATE_CURRENT replaces the extras of any earlier pending intent that has
            // request code 0.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setCategory(NotificationCompat.CATEGORY_STATUS);

            builder.setContentTitle(getString(R.string.app_name) + " v" + updateInfo.versionName);
            builder.setContentText(getString(R.string.inapp_update_download_complete_message));
            builder.setContentIntent(pIntent);
            builder.setAutoCancel(true);
        }

        return builder.build();
    }
}
