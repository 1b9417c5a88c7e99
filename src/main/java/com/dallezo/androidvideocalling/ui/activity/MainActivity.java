package com.dallezo.androidvideocalling.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.crashreporting.CrashReporter;
import com.dallezo.androidvideocalling.logic.inappupdate.InAppUpdate;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;
import com.dallezo.androidvideocalling.logic.service.MediaEngineController;
import com.dallezo.androidvideocalling.logic.service.Notifications;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.VideoCallingUtility;
import com.dallezo.androidvideocalling.ui.activity.intent.CallActivityHelper;
import com.dallezo.androidvideocalling.ui.activity.intent.MainActivityIntent;
import com.dallezo.androidvideocalling.ui.activity.state.MainActivityState;
import com.dallezo.androidvideocalling.ui.fragment.MainFragment;
import com.dallezo.androidvideocalling.ui.fragment.RecentCallsFragment;
import com.dallezo.androidvideocalling.ui.fragment.SIPSettingsFragment;
import com.dallezo.androidvideocalling.ui.fragment.SettingsFragment;
import com.dallezo.androidvideocalling.ui.fragment.VideoCallFragment;
import com.dallezo.androidvideocalling.ui.manager.PermissionsManager;
import com.dallezo.androidvideocalling.ui.manager.SipRegistrationManager;
import com.dallezo.androidvideocalling.ui.navigation.CustomFragmentsNavigation;
import com.dallezo.androidvideocalling.ui.navigation.NavigationCallbacks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The launcher: hosts MainFragment and the settings screens on one fragment stack, starts the
 * service and starts calls through {@link FuncActivity}.
 */
public class MainActivity extends FuncActivity implements MainFragment.MainFragmentCallbacks,
        SIPSettingsFragment.SettingsFragmentCallbacks, RecentCallsFragment.Callback,
        VideoCallFragment.OnCallListener, NavigationCallbacks {
    private static final Logger LOG = LoggerFactory.getLogger(MainActivity.class);

    /**
     * True from the service start until the service reports its first state, failure or stop. Static
     * like the managers, as the service outlives the activity.
     */
    private static boolean isServiceStarting = false;

    /** The instance that the shared managers are attached to, or null. */
    private static MainActivity attachedInstance = null;

    private CustomFragmentsNavigation navigation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored stack already holds MainFragment, and the fragment manager brings it back.
        navigation = new CustomFragmentsNavigation(this, R.id.flFragmentContainer, savedInstanceState);
        if (navigation.isBackStackEmpty()) {
            navigation.put(new MainFragment(), null);
        }

        // Started only once: a second startForegroundService would wait for a startForeground that
        // a running service does not call again.
        if (!VideoCallingService.isInitializingOrInitialized()) {
            isServiceStarting = true;
            serviceManager.startService(this);
        }

        // The intent was read already before a restore, and reading it again would repeat its action.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The managers are shared by every instance, so only the one in front holds them, as
        // IncomingCallActivity does with its manager: an instance destroyed after its successor
        // was created must not detach that one.
        attachedInstance = this;
        serviceManager.attachActivity(this);
        callStartManager.attachActivity(this);
        sipRegistrationManager.registerCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMainFragment();
        CrashReporter.getInstance(this).checkForCrashes(this);
        InAppUpdate.checkForUpdates(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        navigation.save(outState);
    }

    @Override
    protected void onStop() {
        sipRegistrationManager.unregisterCallback(this);
        if (attachedInstance == this) {
            attachedInstance = null;
            callStartManager.detachActivity();
            serviceManager.detachActivity();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The root fragment stays on the stack, so Back on it leaves the activity.
        if (!navigation.back()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbars' navigation icon
        if (item.getItemId() == android.R.id.home) {
            navigation.back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        MainFragment mainFragment = getMainFragment();
        if (mainFragment != null && mainFragment.isVisible() && mainFragment.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super passes fragments their own results
        super.onActivityResult(requestCode, resultCode, data);
        PermissionsManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public CustomFragmentsNavigation getNavigation() {
        return navigation;
    }

    private void handleIntent(Intent intent) {
        // Read once per delivered intent: MainActivityIntent removes what it reads.
        MainActivityIntent mainActivityIntent = new MainActivityIntent(intent);
        String action = intent.getAction();
        LOG.debug("handleIntent(): action=" + action);

        if (Notifications.ACTION_OPEN_RECENTS.equals(action)) {
            // Back from there leads to the settings, as opening recent calls from them would
            Bundle args = new Bundle();
            args.putBoolean(RecentCallsFragment.KEY_REPLACE_WITH_SETTINGS_FRAGMENT_ON_BACK_PRESS, true);
            navigation.put(new RecentCallsFragment(), args);
        } else if (InAppUpdate.ACTION_INSTALL_UPDATE.equals(action)) {
            InAppUpdate.tryInstallUpdateOrAskUser(this);
        } else if (mainActivityIntent.isViewAction() && mainActivityIntent.getViewUri() != null) {
            Uri uri = mainActivityIntent.getViewUri();
            String connectionString = VideoCallingUtility.uriToConnectionString(uri);
            if (connectionString != null) {
                startNewCall(connectionString);
            } else {
                VideoCallingApp.showToast(R.string.main_warning_incorrect_uri_message);
            }
        }

        if (mainActivityIntent.getNewCallAddress() != null) {
            startNewCall(mainActivityIntent.getNewCallAddress());
        }

        if (mainActivityIntent.getResultMsg() != MainActivityIntent.NO_MESSAGE) {
            LOG.info("handleIntent(): call finished, failure=" + mainActivityIntent.isCallFinishedFailure());
            VideoCallingApp.showToast(mainActivityIntent.getResultMsg());
        }
    }

    /**
     * Puts the address into the call fields and calls it now, or once the service and the SIP
     * registration allow it. During a call the call screen gets it instead.
     */
    private void startNewCall(String connectionString) {
        MainActivityState state = MainActivityState.getInstance();
        state.setCallNumberAndPin(connectionString);
        state.save(this);

        if (serviceManager.isCallExists()) { // the call screen asks whether to end that call and join
            startActivity(new CallActivityHelper.IntentBuilder().setNewCallAddress(connectionString).build(this));
        } else if (isReadyToCall()) {
            startVideoCall();
        } else {
            callStartManager.setPendingCallNumber(connectionString);
        }
    }

    /**
     * @return MainFragment once its views exist, otherwise null
     */
    private MainFragment getMainFragment() {
        MainFragment mainFragment = navigation.findFragment(MainFragment.class, false);
        return mainFragment != null && mainFragment.getView() != null ? mainFragment : null;
    }

    private void updateMainFragment() {
        MainFragment mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.setProgressBarVisibility(isServiceStarting);
            mainFragment.updateSipRegistrationStatus(sipRegistrationManager);
        }
    }

    // MainFragment.MainFragmentCallbacks

    @Override
    public void onAudioOnlyCallClick() {
        startAudioCall();
    }

    @Override
    public void onAudioVideoCallClick() {
        startVideoCall();
    }

    @Override
    public void onRecentCallsClick() {
        navigation.put(new RecentCallsFragment(), null);
    }

    @Override
    public void onSettingsClick() {
        navigation.put(new SettingsFragment(), null);
    }

    @Override
    public void onSipFailedClick() {
        navigation.put(new SIPSettingsFragment(), null);
    }

    @Override
    public SipRegistrationManager getSipRegistrationManager() {
        return sipRegistrationManager;
    }

    // SIPSettingsFragment.SettingsFragmentCallbacks

    @Override
    public void onSIPRegister() {
        LOG.info("onSIPRegister()");
        updateMainFragment();
    }

    @Override
    public void onSIPUnRegister() {
        LOG.info("onSIPUnRegister()");
        updateMainFragment();
    }

    // RecentCallsFragment.Callback

    @Override
    public void onRecentCallClick(String contactUrl, boolean audioOnly) {
        MainActivityState state = MainActivityState.getInstance();
        state.setCallNumberAndPin(contactUrl);
        state.save(this);

        if (audioOnly) {
            startAudioCall();
        } else {
            startVideoCall();
        }
    }

    // VideoCallFragment.OnCallListener

    @Override
    public boolean isNetworkDown() {
        return serviceManager.isNetworkDown();
    }

    @Override
    public void showNetworkWarning() {
        VideoCallingApp.showToast(R.string.network_down_message);
    }

    @Override
    public void onVideoCall(String name, String number, String pin) {
        startVideoCall();
    }

    @Override
    public void onAudioCall(String name, String number, String pin) {
        startAudioCall();
    }

    @Override
    public void onShareScreen(String name, String number, String pin) {
        startShareScreenCall();
    }

    // ServiceManager.Callback

    @Override
    public void onServiceInitializationFailed(MediaEngineController.MECInitializationFailureCode failureCode) {
        // ServiceManager itself shows the message for the licence failures
        LOG.warn("onServiceInitializationFailed(): " + failureCode);
        isServiceStarting = false;
        updateMainFragment();
    }

    @Override
    public void onServiceStateChanged(boolean endpointOperational, boolean networkDown) {
        LOG.info("onServiceStateChanged(): operational=" + endpointOperational + ", networkDown=" + networkDown);
        isServiceStarting = false;
        updateMainFragment();
    }

    @Override
    public void onServiceStop() {
        LOG.info("onServiceStop()");
        isServiceStarting = false;
        updateMainFragment();
    }

    // CallStartManager.Callback

    @Override
    public void onPendingCallReady(String pendingCallNumber) {
        LOG.info("onPendingCallReady(): " + pendingCallNumber);
        startVideoCall();
    }

    @Override
    public void onCallStarted(boolean isAudioCall) {
        LOG.info("onCallStarted(): isAudioCall=" + isAudioCall);
        startActivity(new CallActivityHelper.IntentBuilder()
                .setCallDisplayName(MainActivityState.getInstance().name.get())
                .build(this));
    }

    // SipRegistrationManager.Callback

    @Override
    public void onRegistrationStateChanged(EndpointHelper.SipRegistrationState aSipRegistrationState,
                                           EndpointHelper.SipRegistrationErrorCode aSipRegistrationErrorCode) {
        LOG.info("onRegistrationStateChanged(): " + aSipRegistrationState + ", " + aSipRegistrationErrorCode);
        updateMainFragment();

        SIPSettingsFragment sipSettingsFragment = navigation.findFragment(SIPSettingsFragment.class, false);
        if (sipSettingsFragment != null) {
            sipSettingsFragment.onSIPRegistrationResult();
        }
    }
}
