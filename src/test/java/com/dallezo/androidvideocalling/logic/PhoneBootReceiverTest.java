/*
 * Sends PhoneBootReceiver a boot-completed broadcast and checks through the shadow application
 * whether it started VideoCallingService. The cases walk SIP registration on and off, exemption
 * from battery optimization, and a push token, changing one setting at a time on the same
 * application.
 */
package com.dallezo.androidvideocalling.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;

import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.ui.manager.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneBootReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application that boot hands to the receiver.
     */
    private final ApplicationSettings settings = new ApplicationSettings(app);

    /**
     * Delivers one boot broadcast and pops the next started service, or null; Robolectric removes
     * what it returns, so a start from one step can't satisfy a later assert.
     */
    private Intent boot() {
        new PhoneBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsTheServiceOnlyForSipRegistrationWithoutPushExemptFromBatteryOptimization() {
        settings.setSipRegistrationEnabled(true);
        // Registration on, but the app is still under battery optimization: no start expected.
        assertNull(boot());

        // With the exemption, the same settings start the service.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertEquals(VideoCallingService.class.getName(), boot().getComponent().getClassName());

        // a push token means the push wakes the app instead
        settings.setSipDeviceToken("token");
        assertNull(boot());

        // The battery exemption set above stays in place, so this step shows that turning
        // registration off alone is enough to keep the service from starting.
        settings.setSipDeviceToken("");
        settings.setSipRegistrationEnabled(false);
        assertNull(boot());
    }
}
