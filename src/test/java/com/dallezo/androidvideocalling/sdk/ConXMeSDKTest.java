/*
 * Drives the ConXMeSDK singleton against a plain Activity. initialize starts VideoCallingService,
 * whose engine refuses its licence here, so the listener gets FAILED and terminate stops the
 * service. An invitation link is parsed into a meeting number and PIN stored in default
 * preferences, and the service is started. A link from an unrecognised host only shows a warning
 * toast. Robolectric just records started services, so the test builds the service from the
 * recorded intent.
 */
package com.dallezo.androidvideocalling.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConXMeSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ConXMeSDK sdk = ConXMeSDK.getInstance();

    @Test
    public void initializeReportsTheLicenceRefusalAndTerminateStopsTheService() throws Exception {
        // A one-element array lets the lambda write the result, since lambdas capture only
        // effectively final locals.
        ConXMeEnum.InitializationStatus[] result = new ConXMeEnum.InitializationStatus[1];
        sdk.setInitializeListener(status -> result[0] = status);

        sdk.initialize(activity);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VideoCallingService.class.getName(), started.getComponent().getClassName());
        ServiceController<VideoCallingService> service = Robolectric.buildService(VideoCallingService.class, started).create();
        // Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper so the
        // listener callback can run; it stops once a status arrives.
        for (int i = 0; result[0] == null && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(ConXMeEnum.InitializationStatus.FAILED, result[0]);
        assertFalse(sdk.isInitialized());
        sdk.terminate();
        // Stopped-by-self shows terminate made the service stop itself rather than the test
        // stopping it.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void invitationLinkIsParsedAndKeptPendingWhileTheServiceIsNotOperational() {
        // the last segment is "4711:1234@videocalling.example" in Base64
        sdk.joinMeetingViaInvitationLink(activity, Uri.parse("https://join.vendor-one.example/NDcxMToxMjM0QHZpZGVvY2FsbGluZy5leGFtcGxl"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("4711@videocalling.example", prefs.getString("txt_number", null));
        assertEquals("1234", prefs.getString("txt_pin", null));
        // The link stays pending in preferences and the service is started because it is not yet
        // operational.
        assertEquals(VideoCallingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        sdk.joinMeetingViaInvitationLink(activity, Uri.parse("https://unknown.example/meeting"));
        // An unrecognised host gives the incorrect-URI warning toast.
        assertEquals(app.getString(R.string.main_warning_incorrect_uri_message), ShadowToast.getTextOfLatestToast());
    }
}
