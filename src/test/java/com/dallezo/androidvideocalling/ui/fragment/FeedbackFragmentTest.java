package com.dallezo.androidvideocalling.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.logic.feedbackreporting.AzureFeedbackTest;
import com.dallezo.androidvideocalling.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * The feedback page against the storage stand-in that .ci/run starts (README, Outside servers).
 * It sends the running engine's id and version, which the refused licence leaves empty, so the
 * page goes as far as the code's failure message (the upload itself: AzureFeedbackTest,
 * CrashReporterTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void sendWithoutALicensedEngineShowsTheFailureAndStoresNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onSettingsClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llFeedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String message = "Sound cut out " + UUID.randomUUID();
        type(main, R.id.username_view, "Ann");
        type(main, R.id.email_view, "ann@example.com");
        type(main, R.id.room_number_view, "1234");
        type(main, R.id.message_view, message);
        main.findViewById(R.id.btn_feedback_send).performClick();

        String failed = main.getString(R.string.feedback_sending_failed_message);
        for (int i = 0; i < 200 && !failed.equals(((TextView) main.findViewById(R.id.message)).getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failed, ((TextView) main.findViewById(R.id.message)).getText().toString());
        assertNull(AzureFeedbackTest.feedbackWithMessage(message));
    }
}
