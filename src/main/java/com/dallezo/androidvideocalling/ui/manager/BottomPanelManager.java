/*
 * Drives the call screen's bottom button bar: it turns the fragment's button clicks into call
 * controller, endpoint media and presentation actions, and keeps the mic, video, share and more
 * buttons in step with call state. attachView stores the fragment, seeds the conference and ICE
 * flags from the controllers, shows the keypad if a user action is pending, paints the buttons
 * once, and only then registers on the service event bus. detachView reverses this. Media control,
 * call state, ICE, outgoing presentation and conference events all feed updateButtonsState with
 * fresh MediaControlsState and CallProperties on the main thread. The keypad events show or hide
 * the keypad directly.
 */
package com.dallezo.androidvideocalling.ui.manager;

import android.view.View;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;
import com.dallezo.androidvideocalling.logic.service.CallController;
import com.dallezo.androidvideocalling.logic.service.EndpointController;
import com.dallezo.androidvideocalling.logic.service.MediaControlsState;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.events.CallStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.ConferenceCallEstablishedEvent;
import com.dallezo.androidvideocalling.logic.service.events.IceStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.MediaControlStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.OutgoingPresentationStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.PendingUserActionEvent;
import com.dallezo.androidvideocalling.logic.service.events.SelfParticipantStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.UserActionCompleteEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.androidvideocalling.ui.activity.CallActivity;
import com.dallezo.androidvideocalling.ui.fragment.BottomPanelFragment;
import com.dallezo.mediaengine.DVConferenceControlReasonCode;
import com.dallezo.mediaengine.DVParticipantState;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BottomPanelManager implements BottomPanelFragment.BottomPanelViewCallbacks {

    private static final Logger LOG = LoggerFactory.getLogger(BottomPanelManager.class);

    private CallActivity callActivity;
    private BottomPanelFragment bottomPanelFragment;
    /**
     * Seeded from the call controller in attachView and set true by
     * ConferenceCallEstablishedEvent; nothing here resets it. For conference calls the share
     * button stays disabled until it is true.
     */
    private boolean isConferenceCallEstablished;
    /**
     * True only while the last known ICE state is ICE_STATE_COMPLETED; it is one of the conditions
     * for enabling the share button.
     */
    private boolean isIceProbingCompeted;
    private EndpointMediaManager endpointMediaManager;
    private OutgoingPresentationManager outgoingPresentationManager;
    /**
     * One-shot latch: it starts true and is cleared the first time updateButtonsState sees an
     * established call with the fragment attached, so the video/mic state dialog appears at most
     * once per manager.
     */
    private boolean canShowVideoMicStateDialog;
    /**
     * When true the mic and video buttons are always disabled, and the share button toggles screen
     * sharing instead of opening the share source picker.
     */
    private boolean isShareScreenOnlyCall;


    public BottomPanelManager(CallActivity callActivity,
                              EndpointMediaManager endpointMediaManager,
                              OutgoingPresentationManager outgoingPresentationManager,
                              boolean isShareScreenOnlyCall) {

        LOG.trace("BottomPanelManager constructor: isShareScreenOnlyCall =" + isShareScreenOnlyCall);

        this.callActivity = callActivity;
        this.endpointMediaManager = endpointMediaManager;
        this.outgoingPresentationManager = outgoingPresentationManager;
        this.isShareScreenOnlyCall = isShareScreenOnlyCall;
        this.canShowVideoMicStateDialog = true;
    }

    /**
     * The fragment must be stored before updateButtonsState runs, because that method returns
     * early while the fragment is null.
     */
    public void attachView(BottomPanelFragment bottomPanelFragment) {
        LOG.debug("attachView");

        this.bottomPanelFragment = bottomPanelFragment;
        CallController callController = VideoCallingService.getCallController();
        if (callController != null) {
            isConferenceCallEstablished = callController.isConferenceCallEstablished();
            if (callController.isUserActionRequired()) {
                bottomPanelFragment.showKeypad();
            }
        }

        // If either controller is null the buttons are not painted here and isIceProbingCompeted
        // keeps its previous value; later events will paint them.
        try {
            EndpointController endpointController = VideoCallingService.getEndpointController();
            if (endpointController != null && callController != null) {
                isIceProbingCompeted = endpointController.getIceState() == EndpointHelper.IceState.ICE_STATE_COMPLETED;
                updateButtonsState(endpointController.getMediaControlsState(),
                        callController.getCallProperties());
            }
        } catch (IllegalControllerStateException e) {

            // The failure is only logged and registration below still happens, so later events can
            // still bring the buttons up to date.
            LOG.error("Failed to init bottom panel buttons: " + e);
        }
        VideoCallingService.registerEventBus(this);
    }

    public void detachView() {
        LOG.debug("detachView");
        // Once the fragment is null, updateButtonsState and the null-checked keypad handlers do
        // nothing for any event still in flight.
        VideoCallingService.unregisterEventBus(this);
        this.bottomPanelFragment = null;
    }


    @Override
    public void onVideoClicked() {
        LOG.info("☝ onVideoClicked()");

        try {
            switchVideoMode();
        } catch (IllegalControllerStateException e) {

            // switchVideoMode lets controller failures propagate to here, so the user sees an
            // error instead of a silent no-op.
            LOG.error("Failed to switch video mode: " + e.getMessage());
            if (bottomPanelFragment != null) {
                bottomPanelFragment.showErrorMessage(R.string.call_error_failed_to_switch_video_message);
            }
        }
    }

    @Override
    public void onMicrophoneClicked() {
        LOG.info("☝ onMicrophoneClicked()");

        this.endpointMediaManager.toggleMicrophone();
    }

    @Override
    public void onShareClicked(View target) {
        LOG.info("☝ onShareClicked()");

        boolean isOutgoingPresentationActive;
        boolean isRemotePresenting;

        try {
            CallController callController = VideoCallingService.getCallController();
            if (callController != null) {
                CallProperties callProperties = callController.getCallProperties();
                isOutgoingPresentationActive = callProperties.isOutgoingPresentationActive();
                // A presentation that is still starting counts as remote presenting, so the user
                // cannot begin sharing during that window.
                isRemotePresenting = callProperties.isIncomingPresentationStarting()
                        || callProperties.isIncomingPresentationActive();
            } else {
                // With no call controller both flags are false, so the click falls through to
                // opening the share UI.
                isOutgoingPresentationActive = false;
                isRemotePresenting = false;
            }

        } catch (IllegalControllerStateException e) {

            LOG.error("Failed to init bottom panel buttons: " + e);
            // If the properties cannot be read, the click does nothing.
            return;
        }


        // A remote presentation takes precedence and only shows a warning. In a share-screen-only
        // call the button starts or stops screen sharing. Otherwise an active presentation is
        // stopped through screen sharing if that is running, or through the presentation manager
        // if not, and an idle one opens source selection.
        if (isRemotePresenting) {
            this.callActivity.showActivePresentationWarning();
        } else {
            if (isShareScreenOnlyCall) {
                if (isOutgoingPresentationActive) {
                    VideoCallingService.getInstance().stopScreenSharing();
                } else {
                    // Init UI for screen sharing
                    this.callActivity.setShareViewVisibility(true);
                }
            } else {
                if (isOutgoingPresentationActive) {
                    if (VideoCallingService.getInstance().isScreenSharingActive()) {
                        VideoCallingService.getInstance().stopScreenSharing();
                    } else {
                        this.outgoingPresentationManager.stopOutgoingPresentation();
                    }
                } else {
                    // Init UI for outgoing presentation
                    this.callActivity.setShareSourceSelectionVisibility(true);
                }
            }
        }
    }

    /**
     * Toggles outgoing video from the current hasOutgoingVideo value. With no call controller it
     * does nothing; controller failures are thrown to onVideoClicked.
     */
    private void switchVideoMode() throws IllegalControllerStateException {
        LOG.trace("switchVideoMode()");

        CallController callController = VideoCallingService.getCallController();
        if (callController != null) {
            CallProperties callProperties = callController.getCallProperties();
            LOG.trace("switchVideoMode(): has outgoing video - " + callProperties.hasOutgoingVideo());

            if (callProperties.hasOutgoingVideo()) {
                callController.stopVideo();
            } else {
                callController.startVideo();
            }
        }
    }

    @Override
    public void onMoreClicked() {
        LOG.info("☝ onMoreClicked()");

        // The more view is opened only while a fragment is attached.
        if (this.bottomPanelFragment != null) {
            this.callActivity.showMoreView();
        }
    }

    @Override
    public void onHangupClicked() {
        LOG.info("☝ onHangupClicked()");

        CallController callController = VideoCallingService.getCallController();
        if (callController != null) {
            // Defaults to false, so if the properties cannot be read the call is still hung up,
            // just without stopping screen sharing first.
            boolean isOutgoingPresentationActive = false;
            try {
                isOutgoingPresentationActive = callController.getCallProperties().isOutgoingPresentationActive();
            } catch (IllegalControllerStateException e) {
                LOG.error("onHangupClicked(): failed to getCallProperties: " + e);
            }
            // Screen sharing is stopped before hangup only when an outgoing presentation is active
            // and either the call is share-screen-only or screen sharing is running; hangup is
            // called in every case once a controller exists.
            if (isShareScreenOnlyCall || VideoCallingService.getInstance().isScreenSharingActive()) {
                if (isOutgoingPresentationActive) {
                    VideoCallingService.getInstance().stopScreenSharing();
                }
            }
            callController.hangup();
        }
    }

    @Override
    public void onKeyboardButton(int key) {
        LOG.info("☝ onKeyboardButton()");

        CallController callController = VideoCallingService.getCallController();
        if (callController != null) {
            // The key code goes straight to the controller as a DTMF signal, with no mapping or
            // checking here.
            callController.sendDTMFSignal(key);
        }
    }

    @Override
    public void onKeyboardClose() {

        LOG.info("☝ onKeyboardClosed");
        if (this.bottomPanelFragment != null) {
            this.bottomPanelFragment.hideKeypad();
        }
    }

    /**
     * Recomputes every button from scratch on each call, so the result depends only on the
     * arguments and the two cached flags, not on earlier button states. For example, an
     * established non-conference call with ICE completed, no outgoing presentation starting or
     * active, an unmuted mic and no local video gives mic ON, video OFF, share OFF and more
     * enabled.
     */
    private void updateButtonsState(MediaControlsState mediaControlsState,
                                    CallProperties callProperties) {

        boolean isMicMuted = mediaControlsState.isMicMuted();
        boolean isLocalVideo = callProperties.hasOutgoingVideo();
        boolean isPresentationStarted = callProperties.isOutgoingPresentationActive();
        boolean isConferenceCall = callProperties.isConferenceCall();

        LOG.debug("updateButtonsState" +
                ": isMicMuted=" + isMicMuted
                + ", hasOutgoingVideo: " + isLocalVideo
                + ", isOutgoingPresentationActive=" + isPresentationStarted
                + ", isConferenceCall=" + isConferenceCall
                + ", isIceProbingCompeted=" + this.isIceProbingCompeted
        );

        // The check comes after the logging but before the dialog latch, so a detached manager
        // does not use up the one-time dialog.
        if (bottomPanelFragment == null) {
            LOG.debug("cancel updateButtonsState: bottomPanelFragment == null");
            return;
        }

        // Show popUp for video mode and mic state
        if (callProperties.isCallEstablished() && canShowVideoMicStateDialog) {
            if (this.callActivity != null) {
                this.callActivity.showVideoMicStateDialog(isLocalVideo, isMicMuted);
            }
            canShowVideoMicStateDialog = false;
        }

        // Update Mic Button state
        if (isShareScreenOnlyCall) {
            // Share-screen-only calls never get a usable mic button, whatever the mute state.
            bottomPanelFragment.setMicButtonState(BottomPanelFragment.ToggleButtonState.DISABLED);
        } else {
            // ON means the microphone is live (not muted).
            BottomPanelFragment.ToggleButtonState micButtonState = isMicMuted ?
                    BottomPanelFragment.ToggleButtonState.OFF
                    : BottomPanelFragment.ToggleButtonState.ON;
            bottomPanelFragment.setMicButtonState(micButtonState);
        }

        // Update Video Button state
        if (callProperties.isCallEstablished() && !isShareScreenOnlyCall) {
            BottomPanelFragment.ToggleButtonState videoButtonState = isLocalVideo ?
                    BottomPanelFragment.ToggleButtonState.ON
                    : BottomPanelFragment.ToggleButtonState.OFF;
            bottomPanelFragment.setVideoButtonState(videoButtonState);
        } else {
            bottomPanelFragment.setVideoButtonState(BottomPanelFragment.ToggleButtonState.DISABLED);
        }

        // Update Share Button state
        boolean isShareButtonNotDisabled = isIceProbingCompeted
                && !callProperties.isOutgoingPresentationStarting()
                && callProperties.isCallEstablished()
                && (!isConferenceCall || this.isConferenceCallEstablished);
        if (isShareButtonNotDisabled) {
            BottomPanelFragment.ToggleButtonState shareButtonState = (isPresentationStarted) ?
                    BottomPanelFragment.ToggleButtonState.ON
                    : BottomPanelFragment.ToggleButtonState.OFF;
            bottomPanelFragment.setShareButtonState(shareButtonState);
        } else {
            bottomPanelFragment.setShareButtonState(BottomPanelFragment.ToggleButtonState.DISABLED);
        }

        // More is enabled exactly when the call is established.
        bottomPanelFragment.setMoreButtonEnabled(callProperties.isCallEstablished());
    }


    /**
     * The event carries only the media state, so the call properties are read fresh from the call
     * controller.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaControlStateChangedEvent event) {
        LOG.trace("onMessageEvent(): OutgoingPresentationStateChangedEvent");

        MediaControlsState mediaControlsState = event.getMediaControlsState();

        try {
            CallController callController = VideoCallingService.getCallController();
            updateButtonsState(mediaControlsState, callController.getCallProperties());

        } catch (IllegalControllerStateException e) {
            LOG.error("Failed to getCallProperties: " + e);
        }
    }

    /**
     * The event carries the call properties, so only the media controls state is fetched from the
     * endpoint controller.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallStateChangedEvent event) {
        LOG.debug("onMessageEvent(): CallStateChangedEvent");

        CallProperties callProperties = event.getProperties();

        try {
            EndpointController endpointController = VideoCallingService.getEndpointController();
            MediaControlsState mediaControlsState = endpointController.getMediaControlsState();

            updateButtonsState(mediaControlsState, callProperties);

        } catch (IllegalControllerStateException e) {
            LOG.error("Failed to getMediaControlsState: " + e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IceStateChangedEvent event) {
        LOG.debug("onMessageEvent(): IceStateChangedEvent");

        // Any state other than completed clears the flag, which disables the share button on the
        // repaint below.
        this.isIceProbingCompeted = event.getState() == EndpointHelper.IceState.ICE_STATE_COMPLETED;
        try {
            EndpointController endpointController = VideoCallingService.getEndpointController();
            CallProperties callProperties = VideoCallingService.getCallController().getCallProperties();
            MediaControlsState controlsState = endpointController.getMediaControlsState();

            updateButtonsState(controlsState, callProperties);

        } catch (IllegalControllerStateException e) {
            LOG.error("Failed to getCallProperties or getMediaControlsState: " + e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OutgoingPresentationStateChangedEvent event) {
        LOG.debug("onMessageEvent(): OutgoingPresentationStateChangedEvent");

        CallProperties callProperties = event.getProperties();

        try {
            EndpointController endpointController = VideoCallingService.getEndpointController();
            MediaControlsState mediaControlsState = endpointController.getMediaControlsState();

            updateButtonsState(mediaControlsState, callProperties);

        } catch (IllegalControllerStateException e) {
            LOG.error("Failed to getMediaControlsState: " + e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceCallEstablishedEvent event) {
        LOG.debug("onMessageEvent(): ConferenceCallEstablishedEvent");
        // The flag is set even if reading state below fails, so the next successful update will
        // enable share for the conference.
        this.isConferenceCallEstablished = true;
        CallProperties callProperties;
        MediaControlsState controlsState;
        try {
            callProperties = VideoCallingService.getCallController().getCallProperties();
            controlsState = VideoCallingService.getEndpointController().getMediaControlsState();
        } catch (IllegalControllerStateException e) {
            LOG.error("Failed to getCallProperties or getMediaControlsState: " + e);
            return;
        }
        updateButtonsState(controlsState, callProperties);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelfParticipantStateChangedEvent event) {
        LOG.debug("onMessageEvent(): SelfParticipantStateChangedEvent");

        final DVParticipantState state = event.getState();
        // The keypad is hidden once the local participant is connected; other participant states
        // leave it unchanged.
        if (state == DVParticipantState.DVPS_Connected) {
            this.bottomPanelFragment.hideKeypad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PendingUserActionEvent event) {
        LOG.debug("onMessageEvent(): PendingUserActionEvent");

        if (this.bottomPanelFragment != null) {
            // A pending user action brings up the keypad so the user can answer with DTMF keys via
            // onKeyboardButton.
            this.bottomPanelFragment.showKeypad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserActionCompleteEvent event) {
        LOG.debug("onMessageEvent(): UserActionCompleteEvent");

        // Only a success reason code closes the keypad; any other code leaves it showing.
        if (event.getReasonCode() == DVConferenceControlReasonCode.DVCCLRC_Success) {
            if (this.bottomPanelFragment != null) {
                this.bottomPanelFragment.hideKeypad();
            }
        }
    }
}
