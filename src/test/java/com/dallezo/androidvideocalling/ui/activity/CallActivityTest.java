/*
 * Opens CallActivity in two ways it can be reached when no call is alive. One is from the
 * foreground notification of a service whose engine refused its licence; the other is with a new
 * call address. Each time the activity finishes at once and starts MainActivity. Only the second
 * passes an address along, and the first carries no call-failure flag.
 */
package com.dallezo.androidvideocalling.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.ui.activity.intent.CallActivityHelper;
import com.dallezo.androidvideocalling.ui.activity.intent.MainActivityIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private CallActivity open(Intent intent) {
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        // Idling after setup lets whatever CallActivity posts during start-up run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void callNotificationWithNoCallAliveEndsTheScreenBackToMain() {
        // The service runs, but the engine refused its licence, so there is no call controller
        ServiceController<VideoCallingService> service = Robolectric.buildService(VideoCallingService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // Switches the foreground notification to the call one, whose content intent leads to
        // CallActivity.
        VideoCallingService.setNotificationsHandler(VideoCallingService.call);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // A PendingIntent can hold a stack of activity intents; the last saved one is the top of
        // the stack, here CallActivity.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        Intent fromNotification = intents[intents.length - 1];
        assertEquals(CallActivity.class.getName(), fromNotification.getComponent().getClassName());

        CallActivity activity = open(fromNotification);

        // With no call controller alive, the activity ends as soon as it starts.
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Going back to main is not reported as a failed call, and no new call address is passed.
        assertFalse(main.hasExtra(MainActivityIntent.EXTRA_IS_CALL_FINISHED_FAILURE));
        assertNull(main.getStringExtra(MainActivityIntent.EXTRA_START_NEW_CALL_ADDRESS));
        // Destroys the service so it does not outlast the test.
        service.destroy();
    }

    @Test
    public void newCallAddressIsHandedToMainWhenNoCallIsAlive() {
        // No service is started in this test, so no call can be alive when the address arrives.
        CallActivity activity = open(new CallActivityHelper.IntentBuilder()
                .setNewCallAddress("room42@video.example.com")
                .build(app));

        assertTrue(activity.isFinishing());
        // The address given to the builder reaches MainActivity unchanged as its new-call extra.
        assertEquals("room42@video.example.com", shadowOf(app).getNextStartedActivity()
                .getStringExtra(MainActivityIntent.EXTRA_START_NEW_CALL_ADDRESS));
    }
}
