/*
 * Crashes a background thread, then simulates a fresh start, and checks that the crash reporter
 * keeps the stack trace and a log archive name in the default preferences and offers a dialog once
 * the main screen opens. Send uploads a Crash entry to the CallQualityFeedback table named by the
 * conx.feedback.storage property and clears both keys and the archive file; dismiss drops the
 * report unsent; always send makes the next report go out without a dialog. A random email per
 * instance keeps storage counts to this run's uploads.
 */
package com.dallezo.androidvideocalling.logic.crashreporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.ui.activity.MainActivity;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.table.DynamicTableEntity;
import com.microsoft.azure.storage.table.TableQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A crash, then the next start, against the storage stand-in that .ci/run starts and App Center
 * offline (README, Outside servers).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private final VideoCallingApp app = (VideoCallingApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Unique per instance, so the storage query counts only reports from this run even though the
     * storage is shared across runs.
     */
    private final String email = "crash-" + UUID.randomUUID() + "@example.com";

    @Before
    public void startAfterALicensedRun() {
        // What an earlier run with a licensed engine cached for the uploads
        app.getSharedPreferences("AzureFeedbackHelper", Context.MODE_PRIVATE).edit()
                .putString("media_engine_id", "me-1").putString("media_engine_version", "6.2.0").commit();
        // The first start installs the reporter, so the crashes in the tests happen under it.
        start();
    }

    /** A new process: the system's last handler, then the app's start (the reporter is a singleton). */
    private void start() {
        // Replaced on every start, so a handler installed by an earlier start in this JVM isn't
        // left as the default.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> { });
        // Without clearing the static instance, onCreate would keep the reporter from the previous
        // start instead of creating a new one.
        ReflectionHelpers.setStaticField(CrashReporter.class, "instance", null);
        app.onCreate();
        // Runs main-thread work queued during onCreate before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times with 50 ms sleeps, about 15 seconds, draining the main looper each
     * round so queued callbacks run; fails if the condition still doesn't hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Crashes, starts again and opens the main screen; returns the crash dialog, or null when none came. */
    private Dialog crashAndStartAgain() throws Exception {
        Thread crash = new Thread(() -> { throw new IllegalStateException("test crash"); });
        // The uncaught exception reaches the default handler on the dying thread, and join waits
        // for it, so the saved stack trace can be checked right after.
        crash.start();
        crash.join();
        assertTrue(prefs.getString("java_stacktrace", "").contains("test crash"));

        start();
        // The new start writes the archive name only after some delay, so the test polls for it.
        waitFor(() -> prefs.contains("log_archive_filename"));
        // Taken before the activity opens, so a dialog left from an earlier crash isn't mistaken
        // for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A fixed half second, then draining the main looper, gives work started by the activity
        // time to show its dialog.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a new, showing dialog that has a send button counts; anything else gives null,
        // which the always-send test relies on.
        return dialog != before && dialog != null && dialog.isShowing() && dialog.findViewById(R.id.send_btn) != null ? dialog : null;
    }

    private void tap(Dialog dialog, int button) {
        ((EditText) dialog.findViewById(R.id.edittext_email)).setText(email);
        dialog.findViewById(button).performClick();
    }

    /**
     * Counts Crash rows with this run's email in the CallQualityFeedback table; the email is built
     * from a UUID, so it can go into the filter string as it is.
     */
    private int crashReportsInStorage() throws Exception {
        int count = 0;
        for (DynamicTableEntity ignored : CloudStorageAccount.parse(System.getProperty("conx.feedback.storage"))
                .createCloudTableClient().getTableReference("CallQualityFeedback").execute(
                        TableQuery.from(DynamicTableEntity.class).where("topic eq 'Crash' and email eq '" + email + "'"))) {
            count++;
        }
        return count;
    }

    private void waitForSent(int reports) throws Exception {
        // The success toast marks the end of the upload; then storage must hold the expected total
        // and both saved keys must be gone.
        waitFor(() -> app.getString(R.string.crash_report_successfully_sent_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(reports, crashReportsInStorage());
        assertFalse(prefs.contains("java_stacktrace"));
        assertFalse(prefs.contains("log_archive_filename"));
    }

    @Test
    public void nextStartOffersTheReportAndSendUploadsIt() throws Exception {
        // The flow under test expects App Center configured, so that is checked first.
        assertTrue(AppCenter.isConfigured());
        Dialog dialog = crashAndStartAgain();
        // Read before sending, because sending removes the key; the file must be gone once the
        // send is done.
        String archive = prefs.getString("log_archive_filename", null);
        tap(dialog, R.id.send_btn);
        waitForSent(1);
        assertFalse(new File(archive).exists());

        // A second crash, dismissed: the archive key is cleared and the storage count stays at the
        // single earlier upload.
        tap(crashAndStartAgain(), R.id.dismiss_btn);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("log_archive_filename"));
        assertEquals(1, crashReportsInStorage());
    }

    @Test
    public void alwaysSendSendsTheNextReportWithoutAsking() throws Exception {
        // Always send uploads this report just as send would.
        tap(crashAndStartAgain(), R.id.always_send_btn);
        waitForSent(1);
        // Cleared so waitForSent can't match the toast from the first upload.
        ShadowToast.reset();

        // The next crash brings no dialog, yet its report is uploaded, taking this email's count
        // from one to two.
        assertNull(crashAndStartAgain());
        waitForSent(2);
    }
}
