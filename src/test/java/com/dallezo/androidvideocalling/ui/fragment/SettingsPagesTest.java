/*
 * Robolectric screen tests for the settings pages, run through the ScreenTest helpers that launch
 * the main activity, open settings entries and tap, type and read views. Each test drives one page
 * and checks both what is drawn and what is stored (MeetingPrefs, ApplicationSettings, CallsTable,
 * MainActivityState). The language test restarts the activity from the intent the app fires. The
 * recent-calls test seeds two calls in the database before launch and reads rows from a
 * RecyclerView laid out by hand.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.data.CallsTable;
import com.dallezo.androidvideocalling.prefs.MeetingPrefs;
import com.dallezo.androidvideocalling.ui.ScreenTest;
import com.dallezo.androidvideocalling.ui.activity.state.MainActivityState;
import com.dallezo.androidvideocalling.ui.manager.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest extends ScreenTest {

    /**
     * Returns the child view at a position, not the adapter item. Measuring and laying out the
     * list at a fixed 360 by 640 size makes the RecyclerView create its row views, so rows exist
     * to be read right after the adapter fills.
     */
    private View row(int position) {
        RecyclerView list = view(R.id.rvRecentCalls);
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
        return list.getChildAt(position);
    }

    /**
     * Reads the text of a view inside a given row; the id must belong to a TextView or the cast
     * throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each of the four switches is tapped once. The later checks expect every one to be off after
     * that single tap, both on screen after the page is reopened and in MeetingPrefs.
     */
    @Test
    public void meetingSwitchesAreStoredAndShownAgain() {
        launch();
        openSettings(R.id.llMettingSettings);
        for (int toggle : new int[]{R.id.tgTimeCounter, R.id.tgTaggingUsers, R.id.tgHighLight, R.id.tgAllowHostUnmute}) tap(toggle);
        back();
        tap(R.id.llMettingSettings);

        // A switch's off label drawn in white is the sign that the off side is the selected one.
        int white = main.getColor(R.color.white);
        for (int off : new int[]{R.id.tvTCOff, R.id.tvTUOff, R.id.tvHLOff, R.id.tvAllowHostUnmuteOff}) {
            assertEquals(white, ((TextView) view(off)).getCurrentTextColor());
        }
        assertFalse(MeetingPrefs.isTimeCounterOn(app) || MeetingPrefs.isTaggingUsersOn(app)
                || MeetingPrefs.isHighlightActiveSpeakerOn(app) || MeetingPrefs.isAllowHostUnmuteOn(app));
    }

    /**
     * Picking the second language row sets the app context to "zh" and fires a restart intent.
     * Launching from that intent shows the Chinese labels. The first row then brings back English.
     */
    @Test
    public void anotherLanguageRestartsTheAppInItsLocale() {
        launch();
        openSettings(R.id.rlLanguage);
        RecyclerView languages = view(R.id.rvLanguage);
        languages.getChildAt(1).performClick();

        Intent restart = shadowOf(app).getNextStartedActivity();
        // The flags must be exactly these two, so the restart replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals("zh", VideoCallingApp.getContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        launch(restart);
        assertEquals("视频通话", text(R.id.video_call_btn));
        // Settings are opened through the activity method rather than openSettings, and pending
        // work is settled before tvLanguage is read.
        main.onSettingsClick();
        idle();
        assertEquals("中文", text(R.id.tvLanguage));

        // And back to English
        tap(R.id.rlLanguage);
        languages = view(R.id.rvLanguage);
        languages.getChildAt(0).performClick();
        launch(shadowOf(app).getNextStartedActivity());
        assertEquals("Video call", text(R.id.video_call_btn));
    }

    /**
     * Checks that the terms page loads its URL, the About page shows the version, and the EULA
     * page serves a bundled raw file. Check network opens a browser only once something can handle
     * http.
     */
    @Test
    public void aboutEulaTermsAndCheckNetworkShowWhatTheyHave() throws Exception {
        launch();
        tap(R.id.tvTerms);
        assertEquals("https://www.terms.example/user/termsofUse", shadowOf((WebView) view(R.id.wv_terms)).getLastLoadedUrl());
        back();
        openSettings(R.id.llAbout);
        assertEquals("6.2.0.27", text(R.id.tvVestion));
        back();

        tap(R.id.llEULA);
        WebView eula = view(R.id.wv_eula);
        String url = shadowOf(eula).getLastLoadedUrl();
        assertEquals("file:///android_res/raw/eula.html", url);
        // The proxy answers any call with the parsed EULA address, so the request the
        // WebViewClient gets carries that URL.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        // The intercepted response's stream is read whole to prove the client serves the raw
        // eula.html content itself.
        String page = new String(shadowOf(eula).getWebViewClient().shouldInterceptRequest(eula, request).getData().readAllBytes());
        assertTrue(page.contains("<title>End User License Agreement</title>"));
        back();

        // Nothing here opens web pages, then a browser does
        tap(R.id.check_network_layout);
        // No activity handles an http view yet, so the tap must start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        // The default category is needed because an implicit startActivity only matches filters
        // that declare it.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        tap(R.id.check_network_layout);
        assertEquals(Uri.parse("http://speedtest.example"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void recentCallsListNewestFirstEditDeleteAndCallARow() throws Exception {
        CallsTable.saveCallInDb(null, "bob:11@sip.example.com", false, false, "");
        CallsTable.saveMissedCallIfNotAlready("Carol", "carol@sip.example.com", "c1");
        launch();
        openSettings(R.id.llRecentCall);
        // The list fills after the page opens, so the test waits for the adapter count before
        // reading rows.
        waitFor(() -> ((RecyclerView) view(R.id.rvRecentCalls)).getAdapter().getItemCount() == 2);
        View carol = row(0), bob = row(1);
        assertEquals("carol@sip.example.com", text(carol, R.id.item_url));
        assertEquals(main.getColor(R.color.red), ((TextView) carol.findViewById(R.id.item_url)).getCurrentTextColor());
        assertEquals(View.VISIBLE, carol.findViewById(R.id.item_arrow_in).getVisibility());
        assertEquals("bob@sip.example.com", text(bob, R.id.item_url));
        assertEquals(View.VISIBLE, bob.findViewById(R.id.item_arrow_out).getVisibility());
        assertTrue(text(bob, R.id.item_time).matches("\\d\\d:\\d\\d:\\d\\d"));

        tap(R.id.miEdit);
        tap(R.id.miSelectAll);
        tap(R.id.miUnSelectAll);
        // Unselect all must clear the checks and hide the delete bar again.
        assertFalse(((CheckBox) row(0).findViewById(R.id.cbChecked)).isChecked() || view(R.id.flDelete).isShown());
        tap(R.id.miSelectAll);
        // After select all, clicking Bob's row unchecks it, so only Carol is deleted once the
        // dialog is confirmed.
        row(1).performClick(); // all but Bob
        tap(R.id.flDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((RecyclerView) view(R.id.rvRecentCalls)).getAdapter().getItemCount() == 1);
        assertEquals("bob@sip.example.com", text(row(0), R.id.item_url));

        back();
        assertTrue(front() instanceof SettingsFragment);
        tap(R.id.llRecentCall);
        waitFor(() -> ((RecyclerView) view(R.id.rvRecentCalls)).getAdapter().getItemCount() == 1);
        row(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.video_call_btn).performClick();
        assertEquals("bob@sip.example.com", MainActivityState.getInstance().number.get());
        assertEquals("11", MainActivityState.getInstance().pin.get());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anOldVersionsDatabaseIsUpgradedAndKeepsTheNewCalls() {
        // The databases folder may not exist yet, and openOrCreateDatabase needs its parent
        // directory.
        app.getDatabasePath("androidvideocalling.sqlite").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("androidvideocalling.sqlite"), null);
        // A file marked version 2 is left behind before the app opens it, so the first CallsTable
        // write goes through the upgrade path. A positive return is taken as a stored row.
        old.setVersion(2);
        old.close();

        assertTrue(CallsTable.saveCallInDb("Bob", "bob@sip.example.com", false, false, "b1") > 0);
    }

    @Test
    public void feedbackFieldsShowTheirErrors() {
        launch();
        openSettings(R.id.llFeedback);
        tap(R.id.btn_feedback_send);
        assertEquals(main.getString(R.string.feedback_empty_username_message), text(R.id.username_error_view));
        assertEquals(main.getString(R.string.feedback_empty_email_message), text(R.id.email_error_view));
        assertEquals(main.getString(R.string.feedback_empty_message_message), text(R.id.message_error_view));

        type(R.id.username_view, "Ann");
        type(R.id.email_view, "ann@");
        tap(R.id.btn_feedback_send);
        assertEquals(View.GONE, view(R.id.username_error_view).getVisibility());
        assertEquals(main.getString(R.string.feedback_email_not_valid_message), text(R.id.email_error_view));
        assertEquals(View.VISIBLE, view(R.id.message_error_view).getVisibility());
    }

    @Test
    public void sipSettingsCheckTheFormSaveItAndRegisterAsFarAsTheLicenceLets() {
        app.getContentResolver().acquireContentProviderClient("com.dallezo.conx.firebaseinitprovider").close();
        launch();
        openSettings(R.id.llSIPSrinstration);
        // Each step gives the five fields in the order of fields, plus the name of the string
        // resource expected in tvSubmitResult. A port without a proxy is refused. Ports 70000 and
        // 99999999999 both give the incorrect proxy message, so a value beyond the int range
        // reports instead of failing.
        String[][] steps = {
                {"", "", "", "", "", "sip_registration_error_empty_sip_registrar_uri_message"},
                {"alice", "", "", "", "", "sip_registration_error_incorrect_sip_registrar_uri_message"},
                {"alice@sip.example.com", "", "", "", "", "sip_registration_error_empty_sip_user_name_message"},
                {"alice@sip.example.com", "alice", "bad registrar!", "", "", "sip_registration_error_incorrect_sip_registrar_message"},
                {"alice@sip.example.com", "alice", "registrar.example.com", "", "5060", "sip_registration_error_sip_proxy_should_not_be_empty_message"},
                {"alice@sip.example.com", "alice", "registrar.example.com", "proxy.example.com", "70000", "sip_registration_error_incorrect_sip_proxy_uri_message"},
                {"alice@sip.example.com", "alice", "registrar.example.com", "proxy.example.com", "99999999999", "sip_registration_error_incorrect_sip_proxy_uri_message"},
        };
        int[] fields = {R.id.etSigninAddress, R.id.etUserName, R.id.etRegistrar, R.id.etProxyServer, R.id.etProxyPort};
        for (String[] step : steps) {
            // Every field is retyped at each step, so no value is left over from the step before.
            for (int i = 0; i < fields.length; i++) type(fields[i], step[i]);
            tap(R.id.btnRegister);
            // The resource name is passed as the assertion message, so a failure names the step
            // that broke.
            assertEquals(step[5], main.getString(main.getResources().getIdentifier(step[5], "string", app.getPackageName())), text(R.id.tvSubmitResult));
        }
        type(R.id.etProxyPort, "5060");
        type(R.id.etPassword, "secret");
        tap(R.id.btnRegister);
        // With a valid form and a password, the register attempt ends in the error toast, yet the
        // next checks show the settings were saved as the manual set.
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        ApplicationSettings settings = new ApplicationSettings(app);
        assertTrue(settings.isSipRegistrationEnabled());
        assertEquals("manual", settings.getUsedSipSettingsSet());
        // The four saved values are joined with spaces so one assertion covers them. The proxy URI
        // carries the port, as in proxy.example.com:5060.
        assertEquals("alice@sip.example.com secret proxy.example.com:5060 registrar.example.com", settings.getSipRegistrarURI()
                + " " + settings.getSipRegistrationPassword() + " " + settings.getSipProxyURI() + " " + settings.getSipRegistrar());

        // Reopened, the form comes from the saved manual set; the button now unregisters
        back();
        tap(R.id.llSIPSrinstration);
        assertEquals("proxy.example.com", text(R.id.etProxyServer));
        assertEquals("5060", text(R.id.etProxyPort));
        // With registration enabled, the same button unregisters. The status then reads disabled
        // and the button label goes back to register.
        tap(R.id.btnRegister);
        assertFalse(settings.isSipRegistrationEnabled());
        assertEquals(main.getString(R.string.disabled_label), text(R.id.tvRegistrationStatus));
        assertEquals(main.getString(R.string.register_button), text(R.id.btnRegister));
    }
}
