package com.dallezo.androidvideocalling.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.data.CallsTable;
import com.dallezo.androidvideocalling.data.Selection;
import com.dallezo.androidvideocalling.logic.service.VideoCallingUtility;
import com.dallezo.androidvideocalling.ui.ScreenTest;
import com.dallezo.androidvideocalling.ui.activity.state.MainActivityState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules under the links, the call fields and the recent calls' delete. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndRulesTest extends ScreenTest {

    private static String parse(String link) {
        return VideoCallingUtility.uriToConnectionString(Uri.parse(link));
    }

    @Test
    public void eachLinkFormGivesItsConnectionStringAndOthersNone() {
        String base64 = Base64.encodeToString("room77:4321@video.example.com".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        assertEquals("room77:4321@video.example.com", parse("infocus-121://" + base64));
        assertEquals("room42:1234@video.example.com", parse("conx://room42%3A1234%40video.example.com"));
        assertEquals("room5:55@meet.example.com", parse("https://direct.vendor.example/launch#room5:55@meet.example.com"));
        assertEquals("12345", parse("http://testdirect.vendor-test.example/launch#12345"));
        assertEquals("room6@join.example.com", parse("https://join.vendor-one.example/j/room6@join.example.com"));
        assertEquals("room9:99@webrtc.example.com", parse("dallezo-conx://webrtc-call/room9:99@webrtc.example.com"));

        assertNull(parse("https://direct.vendor.example/other#room5"));
        assertNull(parse("https://www.example.com/room5"));
        assertNull(parse("conx://bad!room"));
        assertNull(parse("conx://%ZZ"));
    }

    @Test
    public void aBadLinkShowsTheIncorrectAddressMessage() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("conx://bad!room")));
        assertEquals(main.getString(R.string.main_warning_incorrect_uri_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void numberAndPinSplitAndJoinAsTheCallFieldsShowThem() {
        MainActivityState state = MainActivityState.getInstance();
        state.setCallNumberAndPin("room:42@host.example.com");
        assertEquals("room@host.example.com 42", state.number.get() + " " + state.pin.get());
        assertEquals("room:42@host.example.com", state.composeCallUri());
        state.setCallNumberAndPin("room:7");
        state.setCallNumberAndPin("plain");
        assertEquals("plain:7", state.composeCallUri());
        state.setCallNumberAndPin("room@host.example.com");
        assertEquals("", state.pin.get());

        state.temporaryInvitationPin = "99";
        assertEquals("room:99@host.example.com", state.composeCallUri());
        assertEquals("room@host.example.com", state.composeCallUri());

        state.pin.set("5");
        state.setCallNumberAndPin("192.0.2.10:5060");
        assertEquals("192.0.2.10:5060", state.composeCallUri());
        assertEquals("", state.pin.get());
    }

    private static int calls() {
        try (Cursor cursor = CallsTable.loadCursor(new String[]{"_id"}, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void deleteTakesTheSelectedRowsOrAllOrNothing() {
        long first = CallsTable.saveCallInDb(null, "a@host.example.com", false, false, "");
        CallsTable.saveCallInDb(null, "b@host.example.com", false, false, "");
        CallsTable.saveCallInDb(null, "c@host.example.com", true, true, "c");
        Selection selection = new Selection();

        selection.select(first);
        CallsTable.deleteSelectedCalls(selection, 3);
        assertEquals(2, calls());

        // Select all and then unselect both rows: nothing is selected
        selection.selectAll();
        selection.unselect(first + 1);
        selection.unselect(first + 2);
        CallsTable.deleteSelectedCalls(selection, 2);
        assertEquals(2, calls());

        selection.selectAll();
        CallsTable.deleteSelectedCalls(selection, 2);
        assertEquals(0, calls());
    }
}
