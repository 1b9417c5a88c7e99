/*
 * Builds the settings screen as a list of rows, each with a debounced click that either opens
 * another screen through the hosting MainActivity's navigation or calls the activity directly for
 * the network check. The SIP registration row first takes the user through runtime permissions and
 * the draw-over-other-apps permission before it opens its screen. The language row shows the
 * current display language, falling back to the first configured locale when the device language
 * is not listed. A red dot on the recent calls row is refreshed from MissedCallsPrefs on resume
 * and whenever the fragment becomes visible again, because it stays attached while hidden.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.prefs.MissedCallsPrefs;
import com.dallezo.androidvideocalling.ui.activity.MainActivity;
import com.dallezo.androidvideocalling.ui.manager.PermissionsManager;
import com.dallezo.androidvideocalling.ui.navigation.CustomFragmentsNavigation;
import com.dallezo.androidvideocalling.utils.DebouncedClickListener;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsFragment extends BaseFragment implements CustomFragmentsNavigation.BackStackFragment {

    private static final Logger LOG = LoggerFactory.getLogger(SettingsFragment.class);
    private LinearLayout llEULA;
    private LinearLayout llAbout;
    private ViewGroup checkNetworkLayout;
    private RelativeLayout rlLanguage;
    private TextView tvLanguage;
    private LinearLayout llFeedback;
    private LinearLayout llRecentCall;
    private View recentCallsRedDot;
    private LinearLayout llMettingSettings;
    private RelativeLayout tvTerms;
    private LinearLayout llSIPSRegistration;
    private PermissionsManager permissionsManager = PermissionsManager.getInstance();

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * All views are looked up and given listeners here, so the fields are only non-null once the
     * view exists; onResume and onVisibilityChanged rely on recentCallsRedDot being bound by this
     * point.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llEULA = view.findViewById(R.id.llEULA);
        llEULA.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onClickDebounced(View v) {
                LOG.info("☝ EULA clicked");
                navigateTo(new EULAFragment(), null);
            }
        });
        llAbout = view.findViewById(R.id.llAbout);
        llAbout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                LOG.info("☝ about clicked");
                navigateTo(new AboutFragment(), null);
            }
        });
        checkNetworkLayout = view.findViewById(R.id.check_network_layout);
        checkNetworkLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                // The host activity must be a MainActivity, because both this call and navigateTo
                // cast getActivity() to it.
                LOG.info("☝ check network clicked");
                ((MainActivity) getActivity()).onCheckNetwork();
            }
        });
        rlLanguage = view.findViewById(R.id.rlLanguage);
        rlLanguage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                LOG.info("☝ language settings clicked");
                navigateTo(new LanguageFragment(), null);
            }
        });
        tvLanguage = view.findViewById(R.id.tvLanguage);
        // Some display names come back in lower case, such as "français", so the first letter is
        // capitalised to give "Français".
        tvLanguage.setText(StringUtils.capitalize(getLocale()));
        llFeedback = view.findViewById(R.id.llFeedback);
        llFeedback.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                LOG.info("☝ feedback clicked");
                navigateTo(new FeedbackFragment(), null);
            }
        });
        llRecentCall = view.findViewById(R.id.llRecentCall);
        llRecentCall.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                LOG.info("☝ recent calls clicked");
                navigateTo(new RecentCallsFragment(), null);
            }
        });
        llMettingSettings = view.findViewById(R.id.llMettingSettings);
        llMettingSettings.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                LOG.info("☝ meeting settings clicked");
                navigateTo(MeetingSettingsFragment.newInstance(), null);
            }
        });
        llSIPSRegistration = view.findViewById(R.id.llSIPSrinstration);
        llSIPSRegistration.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                LOG.info("☝ sip settings clicked");
                // Each gate returns right after asking, so the user has to tap the row again once
                // the permission is granted; the SIP settings screen opens only when both checks
                // pass.
                if (!(permissionsManager.isAllPermissionsGranted(getActivity()))) {
                    permissionsManager.requestAllPermissions(getActivity(), null);
                    return;
                }
                if (!(permissionsManager.isDrawOverOtherAppsAllowed(getActivity()))) {
                    permissionsManager.askDrawOverOtherAppsPermission(getActivity());
                    return;
                }
                navigateTo(new SIPSettingsFragment(), null);
            }
        });
        tvTerms = view.findViewById(R.id.tvTerms);
        tvTerms.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClickDebounced(View v) {
                LOG.info("☝ terms clicked");
                navigateTo(new TermsOfUseFragment(), null);
            }
        });
        recentCallsRedDot = view.findViewById(R.id.recent_calls_red_dot);
    }

    /**
     * Returns the name of the current language written in that same language, such as "Deutsch"
     * for German, or the name for the first entry of R.array.locales when the device language has
     * no entry there.
     */
    private String getLocale() {
        Locale locale;
        // API 24 and later expose a locale list whose first entry is the primary one; older
        // versions only have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }

        boolean supported = false;
        // Entries are matched by prefix on the language code, so a device language "de" is
        // supported by an entry like "de_DE" whatever its country.
        for (String str : getResources().getStringArray(R.array.locales)) {
            if (str.startsWith(locale.getLanguage())) {
                supported = true;
                break;
            }
        }
        if (!supported) {
            String[] locals = getResources().getStringArray(R.array.locales);
            // The first entry must hold a language and a country separated by an underscore, or
            // index 1 is out of range. Example: a device set to "fr" with entries {"en_US",
            // "de_DE"} matches nothing, becomes Locale("en", "US") and shows "English".
            String[] localeSplit = locals[0].split("_");
            locale = new Locale(localeSplit[0], localeSplit[1]);
        }
        return locale.getDisplayLanguage(locale);
    }

    private void navigateTo(Fragment fragment, Bundle bundle) {
        ((MainActivity) getActivity()).getNavigation().put(fragment, bundle);
    }

    /**
     * Restores the close icon on the inherited toolbar and checks missed calls again each time the
     * screen resumes, for example after coming back from the recent calls screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        LOG.debug("onResume()");
        toolbar.setNavigationIcon(R.drawable.close_up);
        updateRecentCallsRedDotVisibility();
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.settings_text);
    }

    /**
     * The fragment stays attached while hidden, so onViewCreated does not run again on return;
     * onVisibilityChanged does the refresh instead.
     */
    @Override
    public boolean shouldDetachOnHide() {
        return false;
    }

    @Override
    public void onVisibilityChanged(boolean fragmentVisible) {
        LOG.debug("onVisibilityChanged: fragmentVisible=" + fragmentVisible);
        // Does nothing before the fragment is resumed; in that case onResume performs the same
        // refresh.
        if (isResumed()) {
            updateRecentCallsRedDotVisibility();

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            // The toolbar is looked up again in this fragment's view and installed as the
            // activity's support action bar, so this screen's toolbar with its close icon is the
            // active one when the screen reappears; if the layout has no such id, the action bar
            // is left unchanged.
            toolbar = getView().findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.close_up);
                activity.setSupportActionBar(toolbar);
            }
        }
    }

    /**
     * Shows the dot while MissedCallsPrefs reports new missed calls, and uses GONE otherwise so
     * the dot takes no space.
     */
    private void updateRecentCallsRedDotVisibility() {
        int visibility = MissedCallsPrefs.hasNewMissedCalls(getActivity()) ? View.VISIBLE : View.GONE;
        recentCallsRedDot.setVisibility(visibility);
    }
}
