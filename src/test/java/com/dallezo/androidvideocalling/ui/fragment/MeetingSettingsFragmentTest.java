package com.dallezo.androidvideocalling.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.prefs.MeetingPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The screen alone, without the app's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetingSettingsFragmentTest {

    @Test
    public void tappingTheSwitchTurnsTheCallDurationOffAndStoresIt() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MeetingSettingsFragment.newInstance()).commitNow();
        assertTrue(MeetingPrefs.isTimeCounterOn(activity));

        activity.findViewById(R.id.tgTimeCounter).performClick();

        assertFalse(MeetingPrefs.isTimeCounterOn(activity));
        int white = activity.getResources().getColor(R.color.white, null);
        assertEquals(white, ((TextView) activity.findViewById(R.id.tvTCOff)).getCurrentTextColor());
        assertEquals(activity.getString(R.string.meeting_settings_text),
                activity.getSupportActionBar().getTitle());
    }
}
