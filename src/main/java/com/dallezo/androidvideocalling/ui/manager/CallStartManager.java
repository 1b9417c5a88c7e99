/*
 * Gates outgoing calls for an attached screen. startCall dials through the service's call
 * controller only when no call is already active. A cached pending number is handed back to the
 * screen once the service is operational and SIP registration allows calling. attachActivity
 * subscribes to the service event bus and to SipRegistrationManager, and detachActivity undoes
 * both; registration changes, endpoint state changes and service initialization then re-run
 * checkPendingCall or clear the in-progress flag. When a call is created, the screen's state is
 * reset, the microphone is muted if the meeting preference asks for it, and the callback is told
 * the call started.
 */
package com.dallezo.androidvideocalling.ui.manager;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.VideoCallingUtility;
import com.dallezo.androidvideocalling.logic.service.events.CallCreatedEvent;
import com.dallezo.androidvideocalling.logic.service.events.EndpointStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.ServiceInitializedEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.BadSipUriException;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.androidvideocalling.prefs.MeetingPrefs;
import com.dallezo.androidvideocalling.ui.activity.state.CallActivityState;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles everything related to start call:
 *  - check of SIP registration state
 *  - check of endpoint ready state
 *  - check pending call
 *  - start call
 */
public class CallStartManager implements SipRegistrationManager.Callback {

    private static final Logger LOG = LoggerFactory.getLogger(CallStartManager.class);

    /**
     * Guards against a second startCall while one is running. It is set after the controller
     * accepts a call, and cleared on detach, on service initialization, on any endpoint state
     * change, or when the controller reports no active call.
     */
    private boolean isCallPerforming = false;
    /**
     * Number held until calling is possible; null means none. checkPendingCall offers it once and
     * then clears it.
     */
    private String pendingCallNumber = null;
    /**
     * Null while no screen is attached; checkPendingCall and the CallCreatedEvent handler skip all
     * callback work then.
     */
    private Callback callback = null;
    private SipRegistrationManager sipRegistrationManager;

    public CallStartManager() {
        sipRegistrationManager = SipRegistrationManager.getInstance();
    }

    public void attachActivity(Callback callback) {
        this.callback = callback;
        VideoCallingService.registerEventBus(this);
        sipRegistrationManager.registerCallback(this);
    }

    public void detachActivity() {
        VideoCallingService.unregisterEventBus(this);
        sipRegistrationManager.unregisterCallback(this);
        callback = null;
        isCallPerforming = false;
    }

    public boolean isCallPerforming() {
        return isCallPerforming;
    }

    public void setPendingCallNumber(String pendingCallNumber) {
        this.pendingCallNumber = pendingCallNumber;
    }

    public String getPendingCallNumber() {
        return pendingCallNumber;
    }

    public boolean hasPendingCallNumber() {
        return pendingCallNumber != null;
    }

    public void startCall(CallProperties.CallMediaType callMediaType, String number, String displayName, String host) throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("startCall(): callMediaType=" + callMediaType.name() + ", number=" + number + ", name=" + displayName + ", host=" + host);

        // Clears a stale flag first: with no controller, or with a controller whose call is not
        // active, the earlier attempt counts as over. The check below therefore blocks only while
        // a call is really active.
        if (VideoCallingService.getCallController() == null || !VideoCallingService.getCallController().isCallActive()) {
            isCallPerforming = false;
        }

        if (isCallPerforming) {
            LOG.warn("Failed to start call. Call is already started");
            return;
        }

        if (VideoCallingService.getCallController() == null) {
            LOG.warn("Failed to start call. Call controller is not available");
            return;
        }

        try {
            // A BadSipUriException from building the URI skips dialing, shows a toast and leaves
            // isCallPerforming unchanged.
            String uri = VideoCallingUtility.dialNumberToSipURI(number, host);

            // The display name is pushed to the endpoint only when SIP registration is disabled.
            if (SipRegistrationManager.getInstance().isDisabled()) {
                VideoCallingService.getEndpointController().setSipDisplayName(displayName);
            }

            LOG.info("Starting the call, callMode=" + callMediaType + " callNumber=" + number + " host=" + host);

            VideoCallingService.getCallController().startCall(callMediaType, uri);
            // Set only after the controller's startCall returns; the declared controller and
            // helper exceptions reach the caller with the flag unchanged.
            isCallPerforming = true;
        } catch (BadSipUriException e) {
            LOG.info("MA.startCall(): Video Number is incorrect");
            VideoCallingApp.showToast(R.string.main_warning_incorrect_uri_message);
        }
    }

    /**
     * Maps true to audio-only and false to audio, video and presentation.
     */
    private static CallProperties.CallMediaType getCallMediaType(boolean audioCallOnly) {
        return audioCallOnly ? CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_ONLY : CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_VIDEO_PRESENTATION;
    }

    /**
     * Check cached pending call and display call request. Has no effect on endpoint yet.
     */
    public void checkPendingCall() {
        LOG.trace("checkPendingCall hasPendingCallNumber=" + hasPendingCallNumber() + " isOperational=" + VideoCallingService.isOperational() + " isCallAllowed=" + sipRegistrationManager.isCallAllowed());
        // All three conditions must hold; otherwise the number stays cached and is retried on the
        // next registration or endpoint state change. Once they hold, the number is cleared
        // whether or not a callback is attached.
        if (hasPendingCallNumber() && VideoCallingService.isOperational() && sipRegistrationManager.isCallAllowed()) {
            if (callback != null) {
                callback.onPendingCallReady(pendingCallNumber);
            }
            pendingCallNumber = null;
        }
    }

    /**
     * Called when SIP registration state may be changed.
     * @param regState registration state
     * @param regErrorCode if state is error state this variable contains error code.
     */
    @Override
    public void onRegistrationStateChanged(EndpointHelper.SipRegistrationState regState, EndpointHelper.SipRegistrationErrorCode regErrorCode) {
        LOG.info("onRegistrationStateChanged(): SIPRegistrationStateChangedEvent state:" + regState + " errorCode:" + regErrorCode);
        // Any registration change may newly allow calls, so the pending number is rechecked; the
        // state and error code are only logged.
        checkPendingCall();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServiceInitializedEvent ignored) {
        // A freshly initialized service has no call from this manager in progress.
        isCallPerforming = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EndpointStateChangedEvent ev) {
        EndpointHelper.EndpointState endpointState = ev.getState();

        LOG.info("onMessageEvent(): EndpointStateChangedEvent, state=" + endpointState);

        // Any endpoint state, whatever its value, clears the in-progress flag and retries the
        // pending call.
        isCallPerforming = false;
        checkPendingCall();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallCreatedEvent ev) {
        LOG.info("onMessageEvent(): CallCreatedEvent");

        // Resets the call screen's shared singleton state before the new call is shown.
        CallActivityState.getInstance().resetState();

        if (callback != null) {
            // Mute-on-join applies only while a screen is attached and the preference is on.
            boolean joinWithMutedMic = MeetingPrefs.isJoinWithMutedMic(VideoCallingApp.getContext());
            if (joinWithMutedMic) {
                VideoCallingService.getEndpointController().muteMicrophone(joinWithMutedMic, true);
            }

            callback.onCallStarted(ev.isAudioOnly());
        }
    }

    /**
     * Implemented by the attaching screen: onPendingCallReady receives the cached number, and
     * onCallStarted receives whether the created call is audio-only.
     */
    public interface Callback {
        void onPendingCallReady(String pendingCallNumber);
        void onCallStarted(boolean isAudioCall);
    }
}
