/*
 * Checks that BaseActivity applies the language stored under VideoCallingApp.PREF_LOCALE to an
 * activity's resources. PlainActivity is a minimal subclass: it sets an AppCompat theme and uses a
 * stock framework layout.
 */
package com.dallezo.androidvideocalling.ui.activity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.dallezo.androidvideocalling.VideoCallingApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class PlainActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the theme is in place when the base class builds the
            // window.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    @Test
    public void activityShowsTheChosenLanguage() {
        VideoCallingApp.init(RuntimeEnvironment.getApplication());
        // commit writes the preference at once, so it is present when the activity is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(VideoCallingApp.PREF_LOCALE, "zh_CN").commit();

        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();

        // The stored "zh_CN" must come out as language zh with country CN, which is
        // Locale.SIMPLIFIED_CHINESE.
        assertEquals(Locale.SIMPLIFIED_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));
    }
}
