/*
 * Feeds push payloads straight into FirebaseMessagingServiceExt.onMessageReceived and checks what
 * the app does with them. An incoming-call push rings and starts IncomingCallActivity, and a push
 * with callState "finished" ends that ringing and screen or records a missed call. While SIP
 * registration is disabled, nothing happens. Every push is followed by idling the main looper, so
 * work the service posts there has run before the assertions. Ringing is static state in CallRing,
 * so tearDown stops it after each test.
 */
package com.dallezo.androidvideocalling.logic.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.data.CallsTable;
import com.dallezo.androidvideocalling.logic.service.CallRing;
import com.dallezo.androidvideocalling.prefs.MissedCallsPrefs;
import com.dallezo.androidvideocalling.ui.activity.IncomingCallActivity;
import com.dallezo.androidvideocalling.ui.activity.MainActivity;
import com.dallezo.androidvideocalling.ui.manager.ApplicationSettings;
import com.dallezo.androidvideocalling.ui.manager.IncomingCallManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceExtTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance per test, so each test gets its own service set up by
     * Robolectric.
     */
    private final FirebaseMessagingServiceExt service = Robolectric.setupService(FirebaseMessagingServiceExt.class);

    /**
     * Arguments alternate key, value; an odd count makes pairs[i + 1] go out of bounds on the last
     * key. For example ("callId", "in-1") becomes one Bundle entry.
     */
    private void push(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) data.putString(pairs[i], pairs[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every notification the app has posted, group summaries included.
     */
    private int notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    /**
     * Registers the default ringtone URI with the shadow media player, with a duration of 1000 ms
     * and no preparation delay, so the ringer can play it in tests.
     */
    @Before
    public void setUp() {
        // the phone's default ringtone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        CallRing.stopRinging();
    }

    @Test
    public void incomingCallRingsShowsCallerAndHoldsAcceptUntilTheCallerOrTheWaitGivesUp() {
        // Without this flag pushes are dropped, as pushIsDroppedWhileSipRegistrationIsDisabled
        // shows.
        new ApplicationSettings(app).setSipRegistrationEnabled(true);

        push("callerName", "Alice", "callerId", "sip:1234@sip.example", "callId", "in-1", "audioOnly", "true");

        assertTrue(CallRing.isRinging());
        // Robolectric only records the started activity, so the test builds it from that recorded
        // intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<IncomingCallActivity> controller = Robolectric.buildActivity(IncomingCallActivity.class, intent).setup();
        IncomingCallActivity activity = controller.get();
        // the caller id without "sip:"; audio only hides the video button
        assertEquals("1234@sip.example", ((TextView) activity.findViewById(R.id.txt_remote_url)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_accept_av_call_layout).getVisibility());

        // No engine call yet: the accept is held while the wait runs
        activity.findViewById(R.id.btn_accept_audio_call).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flProgress).getVisibility());
        // The held accept is kept as a pending action in the IncomingCallManager singleton.
        assertTrue(IncomingCallManager.getInstance().hasPendingAction());

        // The caller gives up: the missed-call push ends the screen and the ringing
        push("callerName", "Alice", "callerId", "sip:1234@sip.example", "callId", "in-1", "callState", "finished");
        assertTrue(activity.isFinishing());
        assertFalse(CallRing.isRinging());
        // The first screen is taken down before the next call so two screens are not alive at
        // once.
        controller.pause().stop().destroy();

        // The next call's wait runs out without an operational service: the screen and the ringing end
        push("callerName", "Alice", "callerId", "sip:1234@sip.example", "callId", "in-2");
        controller = Robolectric.buildActivity(IncomingCallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        controller.get().findViewById(R.id.btn_accept_audio_call).performClick();
        // Advancing the main looper's clock by the manager's wait lets the held accept time out;
        // with no operational service, the timeout ends the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IncomingCallManager.DELAY_TO_WAIT_FOR_INCOMING_CALL));
        assertTrue(controller.get().isFinishing());
        assertFalse(CallRing.isRinging());
        controller.pause().stop().destroy();
    }

    @Test
    public void pushIsDroppedWhileSipRegistrationIsDisabled() {
        push("callerName", "Alice", "callerId", "1234", "callId", "in-2");
        // The matching missed-call push is dropped as well, so neither a notification nor the
        // missed-calls flag appears.
        push("callerName", "Alice", "callerId", "1234", "callId", "in-2", "callState", "finished");

        assertFalse(CallRing.isRinging());
        // A null next activity means the dropped push started no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, notifications());
        assertFalse(MissedCallsPrefs.hasNewMissedCalls(app));
    }

    @Test
    public void missedCallIsNotifiedAndSavedOncePerCallId() {
        new ApplicationSettings(app).setSipRegistrationEnabled(true);

        push("callerName", "Bob", "callerId", "sip:5678@sip.example", "callId", "missed-1", "callState", "finished");
        // The second push repeats the same callId, so it must add no notification and no row.
        push("callerName", "Bob", "callerId", "sip:5678@sip.example", "callId", "missed-1", "callState", "finished");

        // one missed-call notification and its group summary
        assertEquals(2, notifications());
        // the red dot on the main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main-looper work queued during setup run before the red dot is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_red_dot).getVisibility());
        // The stored URL lacks the "sip:" prefix the push carried; try-with-resources closes the
        // cursor.
        try (Cursor rows = CallsTable.loadCursor(null, CallsTable.COLUMN_CALLID + "=?", new String[]{"missed-1"}, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("5678@sip.example", rows.getString(rows.getColumnIndexOrThrow(CallsTable.COLUMN_URL)));
            assertEquals(CallsTable.CALL_MISSED, rows.getInt(rows.getColumnIndexOrThrow(CallsTable.COLUMN_MISSED)));
        }
        // Returns false for a callId already stored and true for a new one, so "missed-2" is
        // saved.
        assertFalse(CallsTable.saveMissedCallIfNotAlready("Bob", "5678", "missed-1"));
        assertTrue(CallsTable.saveMissedCallIfNotAlready("Bob", "5678", "missed-2"));
    }
}
