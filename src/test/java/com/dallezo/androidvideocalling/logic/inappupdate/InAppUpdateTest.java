/*
 * Serves a release description and an APK from a local UpdateServer, points the conx.update.url
 * property at it, and drives MainActivity and the InAppUpdate service through offer, download,
 * notification and install. A second test covers no answer, a version that isn't newer and the
 * hourly limit on checks, using the last-check time kept in the InAppUpdate preferences. Each test
 * gets its own folder and server, and the property is put back afterwards.
 */
package com.dallezo.androidvideocalling.logic.inappupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.dallezo.androidvideocalling.ui.activity.MainActivity;
import com.dallezo.stubs.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The update check against the update stand-in (README, Outside servers), started here. */
@RunWith(RobolectricTestRunner.class)
public class InAppUpdateTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Ten thousand zero bytes, served as the APK and compared with the downloaded file.
     */
    private final byte[] apk = new byte[10000];
    private File folder;
    private UpdateServer server;
    private String defaultUrl;

    @Before
    public void startServer() throws Exception {
        // A new temporary folder per test; files written into it are what the server answers with.
        folder = Files.createTempDirectory("update").toFile();
        server = new UpdateServer(folder, 0);
        // setProperty returns the previous value, kept so stopServer can put it back.
        defaultUrl = System.setProperty("conx.update.url", "http://127.0.0.1:" + server.getPort() + "/latest.json");
    }

    @After
    public void stopServer() {
        server.stop();
        System.setProperty("conx.update.url", defaultUrl);
    }

    /** The latest-release answer, as App Center gives it, for the given version code. */
    private void release(int versionCode) throws Exception {
        Files.write(new File(folder, "conx.apk").toPath(), apk);
        Files.write(new File(folder, "latest.json").toPath(), ("{\"version\": \"" + versionCode + "\", \"short_version\": \"6.2.1\","
                + " \"android_min_api_level\": \"23\", \"size\": " + apk.length + ", \"release_notes\": \"Fixes\","
                + " \"install_url\": \"http://127.0.0.1:" + server.getPort() + "/conx.apk\"}").getBytes());
    }

    /**
     * Up to 40 polls of 50 ms, about two seconds, draining the main looper each round; returns the
     * final result, so callers can also assert that something never appeared.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /**
     * Null unless the latest dialog is an AlertDialog that is showing.
     */
    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // The second test shows 602000027 is not newer than the installed build while 602000028
        // is, so this release gets offered.
        release(602000028);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> shownDialog() != null));
        // Cleared so the next started service is the one the positive button starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InAppUpdate.class.getName(), download.getComponent().getClassName());
        // The service is run by hand with the captured intent; startCommand(0, 1) passes no flags
        // and start ID 1.
        ServiceController<InAppUpdate> service = Robolectric.buildService(InAppUpdate.class, download).create().startCommand(0, 1);
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        // Checked right after startCommand, before the download is awaited below.
        assertTrue(progress.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        // The ready flag in the update preferences marks the download done; the saved file must
        // then equal the served bytes.
        assertTrue(waitFor(() -> app.getSharedPreferences(InAppUpdate.PREFS_INAPP_UPDATE, 0).getBoolean(InAppUpdate.PREF_KEY_UPDATE_READY, false)));
        assertArrayEquals(apk, Files.readAllBytes(new File(InAppUpdate.getUpdateFileName(app)).toPath()));

        // The notification under the service's NOTIFICATION_ID must open MainActivity with the
        // install action.
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(service.get().NOTIFICATION_ID);
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(InAppUpdate.ACTION_INSTALL_UPDATE, install.getAction());
        assertEquals(MainActivity.class.getName(), install.getComponent().getClassName());

        // The installer intent below is expected with package installs allowed.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Opening MainActivity with the notification's intent shows a dialog whose positive button
        // must start the system installer on a URI from the app's file provider.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, install).setup().get();
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        assertEquals("com.dallezo.conx.ConXMeFileProvider", installer.getData().getAuthority());
    }

    @Test
    public void noNewerVersionOrFailingServerShowsNothingAndChecksOnceAnHour() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With nothing released, waitFor runs its full two seconds and returns false.
        assertTrue(!waitFor(() -> shownDialog() != null));     // no answer: 404

        // Removing the last-check time lets the next resume check at once.
        app.getSharedPreferences(InAppUpdate.PREFS_INAPP_UPDATE, 0).edit().remove(InAppUpdate.PREF_KEY_LAST_UPDATE_CHECK_TIME).commit();
        release(602000027);
        // Pausing and resuming the activity triggers the next check.
        main.pause().resume();
        assertTrue(!waitFor(() -> shownDialog() != null));     // not newer

        // A newer release now, but the previous check was within the hour, so nothing may show;
        // the assert message names that case.
        release(602000028);
        main.pause().resume();
        assertNull(waitFor(() -> shownDialog() != null) ? "checked again within the hour" : null);

        // Moving the last check to just over MIN_CHECK_INTERVAL ago lets the next resume check
        // again and offer 602000028.
        app.getSharedPreferences(InAppUpdate.PREFS_INAPP_UPDATE, 0).edit().putLong(InAppUpdate.PREF_KEY_LAST_UPDATE_CHECK_TIME,
                System.currentTimeMillis() - InAppUpdate.MIN_CHECK_INTERVAL - 1).commit();
        main.pause().resume();
        assertTrue(waitFor(() -> shownDialog() != null));
    }
}
