/*
 * Drives SdkExampleActivity through its steps under Robolectric, waiting up to 30 seconds for the
 * initialize listener and calling device() after each step.
 */
package com.dallezo.androidvideocalling.sdkexample;

import static com.dallezo.androidvideocalling.sdkexample.SdkExampleActivity.print;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.sdk.ConXMeEnum;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs SdkExampleActivity under Robolectric. This class plays the device: the user has granted
 * the permissions, a started service is created and gets its start commands, a service that
 * stopped itself is destroyed; it also prints what the host app can't see from the SDK's return
 * values (preferences, toasts, the service).
 * Start: stubs/sdk-example
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the host app's own, so the SDK sets up VideoCallingApp itself
public class SdkExample {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(SdkExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<VideoCallingService> service;
    private int startId;
    private int toasts;

    @Test
    public void run() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.KILL_BACKGROUND_PROCESSES);
        ShadowSettings.setCanDrawOverlays(true);

        SdkExampleActivity activity = Robolectric.buildActivity(SdkExampleActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 30000; activity.heard[0] == 0 && System.currentTimeMillis() < end; ) {
            device();
            Thread.sleep(20);
        }
        device();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        for (ConXMeEnum.Language language : new ConXMeEnum.Language[] {ConXMeEnum.Language.CHINESE, ConXMeEnum.Language.ENGLISH}) {
            activity.setLanguage(language);
            print("  preference locale = " + prefs.getString(VideoCallingApp.PREF_LOCALE, null) + ", app context locale = "
                    + VideoCallingApp.getContext().getResources().getConfiguration().getLocales().get(0));
        }

        activity.join();
        device();
        print("  saved number = " + prefs.getString("txt_number", null) + ", call controller = " + VideoCallingService.getCallController());

        activity.joinViaLink(SdkExampleActivity.INVITATION_LINK);
        device();
        print("  saved number = " + prefs.getString("txt_number", null) + ", pin = " + prefs.getString("txt_pin", null));
        activity.joinViaLink(SdkExampleActivity.BAD_INVITATION_LINK);
        device();

        activity.queryAndLeave();
        device();

        activity.terminate();
        device();
        print("  service running = " + (VideoCallingService.getInstance() != null));
        print("calls heard by the listeners: initialize " + activity.heard[0] + ", meeting status " + activity.heard[1]
                + ", invitation " + activity.heard[2] + ", meeting ended " + activity.heard[3]);
    }

    /** What the device does between the host app's steps. */
    private void device() {
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent;
        // Robolectric only records started services, unlike Android, which creates the service and
        // delivers its start commands; this loop does both, creating the service once and
        // numbering start ids from 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                print("  device: creates " + intent.getComponent().getShortClassName());
                service = Robolectric.buildService(VideoCallingService.class, intent).create();
            }
            print("  device: start command " + (++startId) + " to " + intent.getComponent().getShortClassName());
            service.withIntent(intent).startCommand(0, startId);
        }
        // Robolectric leaves a self-stopped service alive, unlike Android, which destroys it when
        // nothing is bound.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            print("  device: the service stopped itself, destroys it");
            service.destroy();
            service = null;
        }
        shadowOf(Looper.getMainLooper()).idle();

        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            print("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
