/*
 * Creates VideoCallingService under Robolectric and waits for the ServiceInitializedEvent it
 * posts. In this environment the engine refuses its licence, so the event is a failure with
 * MEC_FAILURE_LICENSE_INVALID. The test then checks that the controller is left in the
 * initialization-failure state and that the service can be destroyed. The test registers itself on
 * the service's event bus to receive onEvent, and unregisters in finally so a failed assertion
 * does not leave it subscribed.
 */
package com.dallezo.androidvideocalling.logic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dallezo.androidvideocalling.logic.mediaengine.MediaEngineHelper;
import com.dallezo.androidvideocalling.logic.service.events.ServiceInitializedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class VideoCallingServiceTest {

    /**
     * Volatile because the event may be delivered on another thread while the test thread polls
     * this field between sleeps.
     */
    private volatile ServiceInitializedEvent initialized;

    @Subscribe
    public void onEvent(ServiceInitializedEvent event) {
        initialized = event;
    }

    @Test
    public void startEndsInLicenceRefusalAndStopsCleanly() throws Exception {
        VideoCallingService.registerEventBus(this);
        try {
            ServiceController<VideoCallingService> service = Robolectric.buildService(VideoCallingService.class).create();
            // Polls at most 100 times with 50 ms sleeps, about five seconds, and idles the main
            // looper each round so posts queued there run; it stops as soon as the event has
            // arrived.
            for (int i = 0; i < 100 && initialized == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(initialized);
            assertFalse(initialized.isSuccessful());
            assertEquals(MediaEngineController.MECInitializationFailureCode.MEC_FAILURE_LICENSE_INVALID, initialized.getFailureCode());

            MediaEngineController controller = VideoCallingService.getMediaEngineController();
            assertEquals(MediaEngineHelper.MediaEngineState.ME_STATE_INITIALIZATION_FAILURE, controller.getState());
            // The refused engine has been terminated and released
            assertEquals("", controller.getMediaEngineVersion());
            assertFalse(VideoCallingService.isInitialized());

            // Idling after destroy lets main-looper work queued by the shutdown run before the
            // test ends.
            service.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            VideoCallingService.unregisterEventBus(this);
        }
    }
}
