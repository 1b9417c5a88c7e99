package com.dallezo.androidvideocalling.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.logic.service.Notifications;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.ui.activity.state.MainActivityState;
import com.dallezo.androidvideocalling.ui.fragment.MainFragment;
import com.dallezo.androidvideocalling.ui.fragment.RecentCallsFragment;
import com.dallezo.androidvideocalling.ui.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment front(MainActivity activity) {
        Fragment front = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.flFragmentContainer && fragment.isVisible()) front = fragment;
        }
        return front;
    }

    @Test
    public void launcherShowsMainFragmentAndServiceStartEndsInLicenceMessage() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        MainActivity activity = launch(launcher);
        assertTrue(front(activity) instanceof MainFragment);
        View progress = activity.findViewById(R.id.pgInit);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The system starts the service; the engine stand-in refuses the licence
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(VideoCallingService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(VideoCallingService.class, service).create();
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.error_me_license_invalid_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void missedCallNotificationOpensRecentsAndBackLeadsToSettings() {
        MainActivity activity = launch(new Intent(app, MainActivity.class).setAction(Notifications.ACTION_OPEN_RECENTS));
        assertTrue(front(activity) instanceof RecentCallsFragment);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(front(activity) instanceof SettingsFragment);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(front(activity) instanceof MainFragment);
    }

    @Test
    public void linkFillsTheCallFieldsAndWaitsForTheService() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("conx://room42:1234@video.example.com")));

        MainActivityState state = MainActivityState.getInstance();
        assertEquals("room42@video.example.com", state.number.get());
        assertEquals("1234", state.pin.get());
        assertEquals("room42:1234@video.example.com", FuncActivity.callStartManager.getPendingCallNumber());
    }
}
