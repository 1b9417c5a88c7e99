package com.dallezo.androidvideocalling.ui.activity;

import android.os.Bundle;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.androidvideocalling.ui.activity.state.MainActivityState;
import com.dallezo.androidvideocalling.ui.manager.CallStartManager;
import com.dallezo.androidvideocalling.ui.manager.ServiceManager;
import com.dallezo.androidvideocalling.ui.manager.SipRegistrationManager;
import com.dallezo.androidvideocalling.utils.Utils;
import com.dallezo.mediaengine.DVSIPCompatibilityMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This a general Activity class that allows video calling functions.
 */
public abstract class FuncActivity extends BaseActivity
        implements ServiceManager.Callback, CallStartManager.Callback, SipRegistrationManager.Callback {
    private static final Logger LOG = LoggerFactory.getLogger(FuncActivity.class);

    /**
     * This class manages service start/stop and enabling/disabling TCP.
     */
    protected static ServiceManager serviceManager = new ServiceManager();
    /**
     * This class manages starting an active call.
     */
    protected static CallStartManager callStartManager = new CallStartManager();
    /**
     * This class manages registration to SIP account.
     */
    protected static SipRegistrationManager sipRegistrationManager = SipRegistrationManager.getInstance();

    /**
     * This variable represents the call number provided by voice command.
     */
    protected String callNumberFromVoice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Returns whether the service is ready to make a call and SIP registration state.
     *
     * @return true if the call can be started.
     */
    protected boolean isReadyToCall() {
        // Requires both a working service and a SIP registration state that permits calls.
        return serviceManager.isOperational() && sipRegistrationManager.isCallAllowed();
    }

    /**
     * Starts audio-video call using voice control.
     */
    protected void startCallFromVoiceControl() {
        LOG.debug("startCallFromVoiceControl");
        // Voice control always starts an audio-video call, using the same path as the call button.
        startVideoCall();
    }

    /**
     * Starts audio-video call.
     */
    protected void startVideoCall() {
        startCall(CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_VIDEO_PRESENTATION);
    }

    /**
     * Starts audio-only call.
     */
    protected void startAudioCall() {
        startCall(CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_ONLY);
    }

    /**
     * Starts share screen call.
     */
    protected void startShareScreenCall() {
        startCall(CallProperties.CallMediaType.CALL_MEDIA_TYPE_PRESENTATION_ONLY);
    }


    /**
     * Starts an active call with specific call parameters.
     */
    protected void startCall(CallProperties.CallMediaType callMediaType) {
        LOG.trace("startCall(): callMediaType=" + callMediaType.name());
        LOG.info("Trying to start call");

        // Empty call names are repaired before they are read, so a null name or URI means no call
        // can be placed and the method returns silently.
        MainActivityState currentState = MainActivityState.getInstance();
        currentState.repairEmptyCallName();
        String callName = currentState.name.get();
        String callURI = currentState.composeCallUri();

        if (callName == null) {
            return;
        }

        if (callURI == null) {
            return;
        }

        // Warn if the microphone is not available
        if (!Utils.isMicrophoneAvailable(this)) {
            LOG.warn("Failed to start call. Microphone not available");
            VideoCallingApp.showToast(R.string.call_mic_unavailable_message);
        }

        // A toast is shown only when the network is down. If the service is not operational for
        // another reason, the call is dropped with just a log entry.
        if (!VideoCallingService.isOperational()) {
            LOG.warn("Failed to start call. Service is not Operational");

            if (serviceManager.isNetworkDown()) {
                LOG.warn("Failed to start call. Network is Down");
                VideoCallingApp.showToast(R.string.network_down_message);
            }

            return;
        }

        // The compatibility mode is changed only for presentation-only calls. The change happens
        // before the SIP registration check, so it is applied even when that check then refuses
        // the call.
        if (callMediaType == CallProperties.CallMediaType.CALL_MEDIA_TYPE_PRESENTATION_ONLY) {
            VideoCallingService.getEndpointController().setSIPCompatibilityMode(DVSIPCompatibilityMode.DVCM_PresentationOnly);
        }

        LOG.info("Service is Operational");

        // SIP registration state does not allow call
        if (!sipRegistrationManager.isCallAllowed()) {
            LOG.info("Failed to start call. Sip registration state does not allow");
            VideoCallingApp.showToast(R.string.main_sip_not_registered_message);
            return;
        }

        LOG.info("Sip registration state allow");
        try {
            LOG.info("FuncActivity StartCall");
            // The host URI comes from the SIP registration manager when the call starts, not from
            // the activity state.
            callStartManager.startCall(callMediaType, callURI, callName, sipRegistrationManager.getHostUri());
        } catch (IllegalControllerStateException | IllegalHelperStateException e) {
            LOG.error("MA.onSIPSettingsLeave", e);
            // Controller or helper state errors are rethrown unchecked, so they end the caller
            // instead of being reported to the user.
            throw new RuntimeException(e);
        }
    }
}
