/*
 * Holds process-wide Android state for the app: the Application context, a locale-adjusted wrapper
 * around it, and a flag for whether the call screen is resumed. Setup runs either from onCreate,
 * when this class is the manifest's Application, or from init with any Context. Both paths store
 * the application context, build the locale wrapper from the "locale" preference, start logging
 * and crash handling, and register notification channels. The static toast helpers and other
 * classes reach the wrapper through getContext, so it is null until one of those setup paths has
 * run.
 */
package com.dallezo.androidvideocalling;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.dallezo.androidvideocalling.logic.crashreporting.CrashReporter;
import com.dallezo.androidvideocalling.logic.logging.Logging;
import com.dallezo.androidvideocalling.ui.activity.MainActivity;
import com.dallezo.androidvideocalling.utils.LocaleOverrideContextWrapper;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoCallingApp extends Application {

    public static final String PREF_LOCALE = "locale";
    public static final String FLAVOR_NAME_CONX = "conx";
    public static final String FLAVOR_NAME_JD_CLOUD = "jdcloud";
    public static final String FLAVOR_NAME_MVP = "sharp";
    private static final Logger LOG = LoggerFactory.getLogger(VideoCallingApp.class);
    /**
     * Rebuilt by every onContextConfigurationUpdate call; it wraps app, so app must be assigned
     * first.
     */
    static ContextWrapper context;
    /**
     * The application context, assigned in onCreate or init.
     */
    static Context app;
    /**
     * Reset to false only in onCreate; callers change it through setCallActivityResumed.
     */
    private static boolean isCallActivityResumed;

    public static ContextWrapper getContext() {
        return context;
    }

    public static Context getApplication() {
        return app;
    }

    /**
     * Like the other direct toast helpers, this does nothing before setup and must run on a thread
     * with a Looper, since Toast.makeText needs one. The InUiThread variants are for other
     * threads.
     */
    public static void showToast(int stringId) {
        Context c = getContext();
        if (c != null) {
            Toast.makeText(getContext(), c.getResources().getString(stringId), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * duration goes to makeText and is set again; Gravity.CENTER with zero offsets puts the toast
     * in the middle of the screen.
     */
    public static void showToastCentered(int stringId, int duration) {
        Context c = getContext();
        if (c != null) {
            Toast toast = Toast.makeText(getContext(), c.getResources().getString(stringId), duration);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showShortToast(int stringId) {
        Context c = getContext();
        if (c != null) {
            Toast.makeText(getContext(), c.getResources().getString(stringId), Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(String text) {
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showShortToast(String text) {
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts to the main looper so it can be called from any thread. The context is captured at
     * call time, so a locale change before the post runs does not affect this toast.
     */
    public static void showToastInUiThread(final int stringId) {
        final Context c = getContext();
        if (c != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(c, c.getResources().getString(stringId), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void showToastInUiThread(final String text) {
        final Context c = getContext();
        if (c != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(c, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LOG.debug("onCreate()");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Assigned before onContextConfigurationUpdate and createNotificationChannels, because
        // both read app.
        app = this;

        onContextConfigurationUpdate(sharedPreferences);

        Logging.startup();

        CrashReporter.getInstance(this).startHandleCrashes();

        createNotificationChannels();

        // Only onCreate resets this flag; init leaves whatever value it already held.
        isCallActivityResumed = false;
    }


    /**
     * Runs the same setup as onCreate for code started from a Context rather than as the
     * Application itself. getApplicationContext keeps the stored reference from pointing at an
     * activity.
     */
    public static void init(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        app = context.getApplicationContext();

        onContextConfigurationUpdate(sharedPreferences);

        Logging.startup();

        CrashReporter.getInstance(context).startHandleCrashes();

        createNotificationChannels();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the locale wrapper so the preferred language is applied again on top of the new
        // system configuration.
        onContextConfigurationUpdate(PreferenceManager.getDefaultSharedPreferences(this));
    }

    private static void createNotificationChannels() {

        // Channels exist only from API 26 (O), so nothing is registered on older versions. Both
        // channels use low importance, so their notifications play no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(app.getString(R.string.general_notification_channel_id),
                    app.getString(R.string.general_notification_channel_name),
                    NotificationManager.IMPORTANCE_LOW);

            NotificationChannel shareScreenNotificationChannel = new NotificationChannel(
                    app.getString(R.string.share_screen_notification_channel_id),
                    app.getString(R.string.share_screen_notification_channel_name),
                    NotificationManager.IMPORTANCE_LOW);

            NotificationManager notificationManager = app.getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.createNotificationChannel(shareScreenNotificationChannel);
        }
    }

    public static void onContextConfigurationUpdate(SharedPreferences sharedPreferences) {
        // Falls back to the system default language, such as "en", when no "locale" preference is
        // stored.
        String languageCode = sharedPreferences.getString(PREF_LOCALE, Locale.getDefault().getLanguage());
        context = LocaleOverrideContextWrapper.wrap(app, languageCode);
    }

    /**
     * True when MainActivity resolves through the given context's package manager, meaning the
     * running app's manifest declares that activity.
     */
    public static boolean isSdkUsedByConXApp(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        return (intent.resolveActivityInfo(ctx.getPackageManager(), 0) != null);
    }

    public static boolean isCallActivityResumed() {
        return isCallActivityResumed;
    }

    public static void setCallActivityResumed(boolean callActivityResumed) {
        VideoCallingApp.isCallActivityResumed = callActivityResumed;
    }

}
