package com.dallezo.androidvideocalling.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListPopupWindow;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.data.Rooms;
import com.dallezo.androidvideocalling.data.SipRegSettings;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;
import com.dallezo.androidvideocalling.logic.service.events.EndpointStateChangedEvent;
import com.dallezo.androidvideocalling.prefs.MissedCallsPrefs;
import com.dallezo.androidvideocalling.ui.ScreenTest;
import com.dallezo.androidvideocalling.ui.activity.state.MainActivityState;
import com.dallezo.androidvideocalling.ui.fragment.SIPSettingsFragment;
import com.dallezo.androidvideocalling.ui.manager.ApplicationSettings;
import com.dallezo.androidvideocalling.ui.manager.SipRegistrationManager;
import com.dallezo.androidvideocalling.ui.view.RoomSelectorTextView;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ScreenTest {

    @Test
    public void callsAreRefusedBehindTheLicenceWhileFieldsAndRoomsAreKeptAcrossRestarts() throws Exception {
        launch();
        type(R.id.edName, "Ann");
        type(R.id.edNumber, "room42@video.example.com");
        type(R.id.edCode, "1234");
        tap(R.id.video_call_btn);
        type(R.id.edNumber, "5551234");
        type(R.id.edCode, "99");
        tap(R.id.audio_call_btn);
        waitFor(() -> Rooms.getInstance().getRooms().size() == 2);
        // The engine is not operational: no call screen, and while the network is up no message either
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        newProcess();
        launch();
        assertEquals("Ann", text(R.id.edName));
        assertEquals("5551234", text(R.id.edNumber));
        assertEquals("99", text(R.id.edCode));
        waitFor(() -> view(R.id.ibShowRooms).getVisibility() == View.VISIBLE);

        // The dropdown offers both rooms, newest first; picking one fills its PIN
        tap(R.id.ibShowRooms);
        RoomSelectorTextView number = view(R.id.edNumber);
        assertEquals(2, number.getAdapter().getCount());
        ListPopupWindow popup = ReflectionHelpers.getField(number, "mPopup");
        popup.performItemClick(1);
        assertEquals("room42@video.example.com", text(R.id.edNumber));
        assertEquals("1234", text(R.id.edCode));
    }

    @Test
    public void callKeyAndButtonsCheckTheFieldsAndANetworkDownIsReported() {
        SipRegSettings own = new SipRegSettings();
        own.URI = "alice@sip.example.com";
        new ApplicationSettings(app).setSipSettings(true, own);
        launch();

        type(R.id.edNumber, "");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CALL));
        assertEquals(main.getString(R.string.main_room_empty_message), text(R.id.tv_meering_room_error));

        type(R.id.edNumber, "bad room!");
        tap(R.id.share_screen_btn);
        assertEquals(main.getString(R.string.main_room_wrong_format_message), text(R.id.tv_meering_room_error));
        type(R.id.edNumber, StringUtils.repeat('7', 61));
        tap(R.id.video_call_btn);
        assertEquals(main.getString(R.string.main_room_more60_message), text(R.id.tv_meering_room_error));
        type(R.id.edNumber, "alice");
        tap(R.id.video_call_btn);
        assertEquals(main.getString(R.string.main_room_cannot_call_yourself_message), text(R.id.tv_meering_room_error));

        type(R.id.edNumber, "room42");
        type(R.id.edCode, StringUtils.repeat('1', 31));
        type(R.id.edName, StringUtils.repeat('a', 101));
        tap(R.id.audio_call_btn);
        assertEquals(View.INVISIBLE, view(R.id.tv_meering_room_error).getVisibility());
        assertEquals(main.getString(R.string.main_code_more30_message), text(R.id.tv_sequrity_code_error));
        assertEquals(main.getString(R.string.main_user_name_more100_message), text(R.id.tv_your_name_error));
        assertTrue(MainActivityState.getInstance().number.get().isEmpty());

        EventBus.getDefault().post(new EndpointStateChangedEvent(EndpointHelper.EndpointState.EP_STATE_NETWORK_DOWN));
        type(R.id.edCode, "");
        type(R.id.edName, "Ann");
        tap(R.id.video_call_btn);
        assertEquals(main.getString(R.string.network_down_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sipStatusFollowsTheRegistrationAndAFailureLeadsToSipSettings() {
        new ApplicationSettings(app).setSipRegistrarURI("alice@sip.example.com");
        SipRegistrationManager sip = SipRegistrationManager.getInstance();
        launch();
        assertEquals(View.INVISIBLE, view(R.id.vSIPStatus).getVisibility());
        try {
            sip.onSIPRegistrationState(EndpointHelper.SipRegistrationState.SIP_REG_STATE_REGISTERED,
                    EndpointHelper.SipRegistrationErrorCode.SIP_REG_ERROR_SUCCESS);
            assertEquals(View.VISIBLE, view(R.id.vSIPStatus).getVisibility());
            assertEquals("alice@sip.example.com", text(R.id.tvSipNumber));

            sip.onSIPRegistrationState(EndpointHelper.SipRegistrationState.SIP_REG_STATE_NOT_REGISTERED,
                    EndpointHelper.SipRegistrationErrorCode.SIP_REG_ERROR_AUTHENTICATION_FAILED);
            assertEquals(main.getString(R.string.main_sip_registration_error_label), text(R.id.tvSipNumber));
            // As a phone does at process start, Firebase's provider initialises it for the SIP page
            app.getContentResolver().acquireContentProviderClient("com.dallezo.conx.firebaseinitprovider").close();
            tap(R.id.vSIPStatus);
            assertTrue(front() instanceof SIPSettingsFragment);
        } finally {
            sip.onSIPRegistrationState(EndpointHelper.SipRegistrationState.SIP_REG_STATE_DISABLED,
                    EndpointHelper.SipRegistrationErrorCode.SIP_REG_ERROR_SUCCESS);
        }
    }

    @Test
    public void newMissedCallsShowRedDotsUntilRecentCallsAreOpened() {
        MissedCallsPrefs.setHasNewMissedCalls(app, true);
        launch();
        assertEquals(View.VISIBLE, view(R.id.settings_red_dot).getVisibility());
        main.onSettingsClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.recent_calls_red_dot).getVisibility());

        tap(R.id.llRecentCall);
        back();
        assertEquals(View.GONE, view(R.id.recent_calls_red_dot).getVisibility());
        back();
        assertEquals(View.GONE, view(R.id.settings_red_dot).getVisibility());
    }
}
