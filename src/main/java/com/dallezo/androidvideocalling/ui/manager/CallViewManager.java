/*
 * Drives the in-call screen from call state. Each CallStateChanged,
 * IncomingPresentationStateChanged or OutgoingPresentationStateChanged event passes new
 * CallProperties to handleCallProperties. That method stores them, reports a finished call, picks
 * a RootViewType and sets picture-in-picture visibility through the Callback. Recording shows as
 * on when either the endpoint's recording session or any conference participant records, combining
 * an endpoint observer with conference listener events. attachActivity must run first to set the
 * callback, main-thread handler, bus registration and subscriptions; detachActivity removes them.
 * The finished callback is delivered at most once per instance.
 */
package com.dallezo.androidvideocalling.ui.manager;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.mediaengine.ConferenceHelper;
import com.dallezo.androidvideocalling.logic.service.AudioController;
import com.dallezo.androidvideocalling.logic.service.CallController;
import com.dallezo.androidvideocalling.logic.service.EndpointController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.events.CallStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.IncomingPresentationStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.OutgoingPresentationStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.androidvideocalling.utils.SimpleObservable;
import com.dallezo.mediaengine.Conference;
import com.dallezo.mediaengine.DVRSSReasonCode;
import com.dallezo.mediaengine.DVRecordingSessionState;
import com.dallezo.mediaengine.Participant;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles things related with call flow, conference information
 */
public class CallViewManager {
    private static final Logger LOG = LoggerFactory.getLogger(CallViewManager.class);

    public enum RootViewType {
        UNDEFINED,
        CALLING,
        CALL_ON_HOLD,
        INCOMING_VIDEO,
        INCOMING_PRESENTATION,
        INCOMING_VIDEO_AND_INCOMING_PRESENTATION,
        OUTGOING_PRESENTATION,
        AUDIO_ONLY,
        AUDIO_ONLY_POOR_BANDWIDTH,
        SHARE_VIEW,
        SHARE_VIEW_OUTGOING_PRESENTATION,
        CAMERA_IS_OFF,
    }

    public interface Callback {
        void applyRootViewType(RootViewType type);
        void onCallSuccessfullyFinished();
        void onCallFail(CallProperties.CallFinishedErrorCode errorCode, String warning);
        void onRecordingStateChange(boolean isOn);
        void setRemoteDisplayName(CallProperties.RemotePeerType remotePeerType, String displayName, String number);
        void setPIPVisibility(boolean visibility);
        void onHostRequestToUnMuteMicrophone();
    }

    private Callback callback;
    /**
     * Last properties seen: a default object until the first handleCallProperties call.
     * isCallEstablished, isCallAudioOnly and the finished and hold checks read this field.
     */
    private CallProperties callProperties = new CallProperties();
    /**
     * Last recording value sent to the callback, so onRecordingStateChange fires only on a change.
     */
    private boolean recordingState;
    /**
     * Endpoint and conference recording flags, combined with OR in updateRecordingState.
     */
    private boolean endpointRecording;
    private boolean conferenceRecording;
    /**
     * Read from the controller at attach; a presentation-only call takes the share-view branch of
     * chooseRootViewType.
     */
    private boolean isShareScreenOnlyCall;
    /**
     * Latches true the first time properties report an established call and is never reset here,
     * so the view never returns to CALLING once established.
     */
    private boolean isCallFirstTimeEstablished;
    /**
     * Latch that makes sendCallFinishedCallback deliver at most once.
     */
    private boolean isCallFinishedCallbackSent;
    /**
     * Checked only in chooseRootViewType, for the AUDIO_ONLY_POOR_BANDWIDTH case.
     */
    private boolean isPoorBandwidth;
    private AudioController audioController;
    /**
     * Main-thread handler that moves conference listener work onto the UI thread.
     */
    private Handler uiHandler;
    /**
     * Non-null only while subscribed to conference events; startListenToConferenceEvents checks it
     * so the listener is never registered twice.
     */
    private ConferenceHelper confHelper;

    public void attachActivity(Callback callback) {
        LOG.trace("attachActivity()");
        this.callback = callback;

        uiHandler = new Handler(Looper.getMainLooper());

        audioController = AudioController.getInstance(VideoCallingApp.getContext());

        VideoCallingService.registerEventBus(this);

        final CallController callController = VideoCallingService.getCallController();
        if (callController == null) {
            LOG.warn("attachActivity failed: no call controller");
            // Without a controller, the screen is told the call ended successfully and setup
            // stops, so no recording subscription or conference listening starts.
            sendCallFinishedCallback(CallProperties.CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_SUCCESS);
            return;
        }

        isShareScreenOnlyCall = VideoCallingService.getCallController().isPresentationOnly();

        try {
            // Initial properties go through the same path as events, so the screen opens on the
            // correct view.
            CallProperties properties = callController.getCallProperties();

            handleCallProperties(properties);
            updateRemoteDisplayName();
            updatePipVisibility(properties);
        } catch (IllegalControllerStateException e) {
            LOG.warn("attachActivity failed: " + e);
            // If the controller refuses its properties, the call is reported finished with the
            // controller's own error code, and setup continues below.
            sendCallFinishedCallback(callController.getCallFinishedErrorCode());
        }

        final EndpointController endpointController = VideoCallingService.getEndpointController();
        if (endpointController != null) {
            // Subscribes first, then seeds the flag from get(), so both the current state and
            // later changes are seen.
            endpointController.recordingSessionState.subscribe(endpointRecordingStateListener);
            endpointRecording = endpointController.recordingSessionState.get() == DVRecordingSessionState.DVRSS_Recording;
        }

        updateRecordingState();
        startListenToConferenceEvents();
    }

    /**
     * Example: endpoint false and conference true give true; if recordingState was false, it is
     * set to true and the callback gets true. The callback is used without a null check, so one
     * must be attached.
     */
    private void updateRecordingState() {
        boolean isRecording = endpointRecording || conferenceRecording;
        if (isRecording != recordingState) {
            recordingState = isRecording;
            callback.onRecordingStateChange(isRecording);
        }
    }

    /**
     * Leaves callProperties and both latches as they are, so a reattach on the same instance
     * reuses them.
     */
    public void detachActivity() {
        // Unsubscribe from endpoint recording session state
        LOG.trace("detachActivity()");
        final EndpointController endpointController = VideoCallingService.getEndpointController();
        if (endpointController != null) {
            endpointController.recordingSessionState.unsubscribe(endpointRecordingStateListener);
        }

        stopListenToConferenceEvents();

        VideoCallingService.unregisterEventBus(this);

        callback = null;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode     = event.getKeyCode();
        int action      = event.getAction();

        LOG.trace("onKeyCode: " + keyCode + "; action" + action + "; " + event.toString());

        // Both paths return false, so no key event is consumed here.
        if (!VideoCallingService.isOperational()) {
            return false;
        }

        VideoCallingService.getCallController();
        return false;
    }
    /**
     * Recording work is posted to uiHandler so fields and the callback are touched on the main
     * thread. The recheck inside the post covers a detach that happens before the post runs.
     */
    private ConferenceHelper.ConferenceEventsListener conferenceEventsListener = new ConferenceHelper.ConferenceEventsListenerAdapter() {
        @Override
        public void onRecordingStateChanged(Conference conference, Participant participant, DVRecordingSessionState state, DVRSSReasonCode reason) {
            uiHandler.post(() -> {
                if (confHelper == null || callback == null) {
                    return;
                }
                conferenceRecording = confHelper.isAnyParticipantRecording;
                updateRecordingState();
            });
        }

        @Override
        public void onUnmuteParticipantMicrophone(Conference conference, Participant participant) {
            LOG.debug("onUnmuteParticipantMicrophone()");
            // Only a request aimed at this device's own participant reaches the screen.
            if (!participant.getIsSelf()) {
               return;
            }

            uiHandler.post(() -> {
                if (callback != null) {
                    callback.onHostRequestToUnMuteMicrophone();
                }
            });
        }
    };

    /**
     * Does nothing while confHelper is set. It runs at attach and again whenever properties show
     * the call established, so a helper the controller did not yet provide is picked up later.
     */
    private void startListenToConferenceEvents() {
        if (confHelper == null) {
            CallController callController = VideoCallingService.getCallController();
            if (callController == null) {
                return;
            }

            confHelper = callController.getConferenceHelper();

            if (confHelper != null) {
                confHelper.registerListener(conferenceEventsListener);

                // Seeds the conference flag from the helper's current value, so recording already
                // in progress is shown without waiting for an event.
                conferenceRecording = confHelper.isAnyParticipantRecording;

                updateRecordingState();
            }
        }
    }

    private void stopListenToConferenceEvents() {
        if (confHelper != null) {
            confHelper.unregisterListener(conferenceEventsListener);
            confHelper = null;
        }
    }

    /**
     * Any exception, including a missing controller, is printed and ignored, leaving the displayed
     * name unchanged.
     */
    private void updateRemoteDisplayName() {
        LOG.trace("updateRemoteDisplayName()");
        try {
            CallController.CallInfo callInfo = VideoCallingService.getCallController().getCallInfo();

            callback.setRemoteDisplayName(VideoCallingService.getCallController().getCallProperties().getRemotePeerType(), callInfo.getRemoteDisplayName(), callInfo.getRemoteURI());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hangupCall() {
        LOG.trace("hangupCall()");
        CallController callController = VideoCallingService.getCallController();
        if (callController != null) {
            callController.hangup();
        }
    }

    public boolean isCallEstablished() {
        return callProperties.isCallEstablished();
    }

    public boolean isCallAudioOnly() {
        return callProperties.isAudioOnly();
    }

    /**
     * Toggles on the current outgoing video: stops it if present, otherwise starts it; does
     * nothing without a controller.
     */
    public void switchVideoMode() throws IllegalControllerStateException {
        LOG.trace("switchVideoMode()");

        CallController callController = VideoCallingService.getCallController();
        if (callController != null) {

            CallProperties callProperties = callController.getCallProperties();
            LOG.trace("switchVideoMode(): has outgoing video - " + callProperties.hasOutgoingVideo());
            if (callProperties.hasOutgoingVideo()) {
                callController.stopVideo();
            }
            else {
                callController.startVideo();
            }
        }
    }

    /**
     * Finished means either a normal end or a failure, both read from the stored properties.
     */
    private boolean isCallAnyhowFinished() {
        return isCallSuccessfullyFinished() || isCallFailed();
    }

    private boolean isCallSuccessfullyFinished() {
        return callProperties.isCallFinished();
    }

    private boolean isCallFailed() {
        return callProperties.isCallFailed();
    }

    private boolean isCallOnHold() {
        return callProperties.isOnHold();
    }

    private void updateIsCallEstablished(CallProperties callProperties) {
        if (callProperties.isCallEstablished() && !isCallFirstTimeEstablished) {
            isCallFirstTimeEstablished = true;
        }
    }

    /**
     * Properties are stored first, because the finished checks and isCallEstablished read the
     * field rather than the argument. A finished call still gets a root view and a PIP update
     * after the finished callback. Requires an attached callback.
     */
    private void handleCallProperties(CallProperties callProperties) {
        this.callProperties = callProperties;

        updateIsCallEstablished(callProperties);

        if (isCallAnyhowFinished()) {
            sendCallFinishedCallback(callProperties.getCallFinishedErrorCode());
        } else {
            updateRemoteDisplayName();
        }

        RootViewType rootViewType = chooseRootViewType(callProperties);

        LOG.debug("handleCallProperties() - applyRootViewType: " + rootViewType.name());

        callback.applyRootViewType(rootViewType);
        updatePipVisibility(callProperties);

        if (callProperties.isCallEstablished()) {
            startListenToConferenceEvents();
        }
    }

    /**
     * Check order sets priority: CALLING before first establishment; share views for
     * presentation-only calls; outgoing presentation over hold and incoming media; then hold; then
     * incoming video and presentation, poor bandwidth, camera off and audio only. Example:
     * established, not presentation-only, no outgoing presentation, not on hold, incoming video
     * with a mode other than INACTIVE and an active incoming presentation gives
     * INCOMING_VIDEO_AND_INCOMING_PRESENTATION.
     */
    private RootViewType chooseRootViewType(CallProperties callProperties) {

        LOG.debug("chooseRootViewType()");

        if (!isCallFirstTimeEstablished) {
            return RootViewType.CALLING;
        }

        if (isShareScreenOnlyCall) {
            if (callProperties.isIncomingPresentationActive()) {
                return RootViewType.INCOMING_PRESENTATION;
            } else if (callProperties.isOutgoingPresentationActive()) {
                return RootViewType.SHARE_VIEW_OUTGOING_PRESENTATION;
            }
            return RootViewType.SHARE_VIEW;
        }

        if (callProperties.isOutgoingPresentationActive()) {
            if (VideoCallingService.getInstance().isScreenSharingActive()) {
                return RootViewType.SHARE_VIEW_OUTGOING_PRESENTATION;
            } else {
                return RootViewType.OUTGOING_PRESENTATION;
            }
        }

        // isCallEstablished reads the stored field, which handleCallProperties has just set to
        // this same object.
        if (isCallOnHold() && isCallEstablished()) {
            return RootViewType.CALL_ON_HOLD;
        } else {
            // Incoming video counts only when it is present and the video mode is not INACTIVE.
            final boolean isIncomingVideo =
                    callProperties.hasIncomingVideo()
                            && callProperties.getVideoMode() != CallProperties.MediaMode.INACTIVE;

            if (isIncomingVideo && callProperties.isIncomingPresentationActive()) {
                return RootViewType.INCOMING_VIDEO_AND_INCOMING_PRESENTATION;
            } else if (!isIncomingVideo && callProperties.isIncomingPresentationActive()) {
                return RootViewType.INCOMING_PRESENTATION;
            } else if (isIncomingVideo) {
                return RootViewType.INCOMING_VIDEO;
            } else if (isPoorBandwidth && callProperties.isAudioOnly()) {
                return RootViewType.AUDIO_ONLY_POOR_BANDWIDTH;
            } else if (callProperties.isHasVideo() && callProperties.getVideoMode() == CallProperties.MediaMode.SENDONLY) {
                return RootViewType.CAMERA_IS_OFF;
            } else if (callProperties.isAudioOnly() || (callProperties.isHasVideo() && callProperties.getVideoMode() == CallProperties.MediaMode.INACTIVE)) {
                return RootViewType.AUDIO_ONLY;
            }

        }

        // Reached when no branch matches. Example: established, not on hold, no incoming video,
        // not audio-only and no video at all.
        return RootViewType.UNDEFINED;
    }

    /**
     * Nothing is sent before first establishment. After that, PIP shows when the call is not
     * presentation-only (or there is no controller) and either outgoing video exists or incoming
     * video coexists with an outgoing presentation. Because && binds tighter than ||, those last
     * two terms group together.
     */
    private void updatePipVisibility(CallProperties callProperties) {
        if (isCallFirstTimeEstablished) {
            boolean pipVisibility = (VideoCallingService.getCallController() == null || !VideoCallingService.getCallController().isPresentationOnly())
                    && (callProperties.hasOutgoingVideo()
                    || callProperties.hasIncomingVideo() && callProperties.isOutgoingPresentationActive());

            callback.setPIPVisibility(pipVisibility);
        }
    }

    /**
     * The success code maps to onCallSuccessfullyFinished; any other code goes to onCallFail with
     * the SIP INVITE warning from the stored properties. With no callback, nothing is sent and the
     * latch stays false, so a later call can still deliver.
     */
    private void sendCallFinishedCallback(CallProperties.CallFinishedErrorCode errorCode) {
        if (!isCallFinishedCallbackSent && callback != null) {
            LOG.info("Call finished:" + errorCode);
            if (errorCode == CallProperties.CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_SUCCESS) {
                callback.onCallSuccessfullyFinished();
            } else {
                callback.onCallFail(errorCode, callProperties.getSipInviteWarningMessage());
            }
            isCallFinishedCallbackSent = true;
        }
    }

    /**
     * Any state other than DVRSS_Recording counts as not recording.
     */
    private SimpleObservable.Observer<DVRecordingSessionState> endpointRecordingStateListener = new SimpleObservable.Observer<DVRecordingSessionState>() {
        @Override
        public void onChanged(DVRecordingSessionState value) {
            endpointRecording = value == DVRecordingSessionState.DVRSS_Recording;
            updateRecordingState();
        }
    };

    public boolean isRecordingState() {
        return recordingState;
    }

    /**
     * All three call events share handleCallProperties, so the view is recomputed from the full
     * properties each time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallStateChangedEvent ev) {
        LOG.info("onMessageEvent(): CallStateChangedEvent");
        handleCallProperties(ev.getProperties());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IncomingPresentationStateChangedEvent ev) {
        LOG.info("onMessageEvent(): IncomingPresentationStateChangedEvent");
        handleCallProperties(ev.getProperties());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OutgoingPresentationStateChangedEvent ev) {
        LOG.info("onMessageEvent(): OutgoingPresentationStateChangedEvent");
        handleCallProperties(ev.getProperties());
    }
}
