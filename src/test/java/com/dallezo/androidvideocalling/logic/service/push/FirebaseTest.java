/*
 * Starts Firebase through the manifest's init provider, as a phone does, with no network. The test
 * stores a device token and then taps the SIP failure entry on MainActivity. That opens SIP
 * settings, whose token lookup fails offline, and the stored token must survive the failure.
 */
package com.dallezo.androidvideocalling.logic.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dallezo.androidvideocalling.ui.activity.MainActivity;
import com.dallezo.androidvideocalling.ui.fragment.SIPSettingsFragment;
import com.dallezo.androidvideocalling.ui.manager.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Firebase as the manifest starts it, offline (README, Outside servers). */
@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {

    @Test
    public void sipSettingsTokenLookupFailsOfflineAndKeepsTheStoredToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As a phone does at process start, the manifest's provider initialises Firebase
        app.getContentResolver().acquireContentProviderClient("com.dallezo.conx.firebaseinitprovider").close();
        // Stored before the screen opens, so the final check shows the failed lookup did not
        // replace it.
        new ApplicationSettings().setSipDeviceToken("stored-token");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onSipFailedClick();
        // A fixed twenty rounds of 50 ms, about one second, with no early exit: time for the
        // background lookup to fail and for its result to reach the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The settings fragment being visible shows that the tap navigated there before the token
        // was checked.
        assertTrue(main.getNavigation().findFragment(SIPSettingsFragment.class, false).isVisible());
        assertEquals("stored-token", new ApplicationSettings().getSipDeviceToken());
    }
}
