/*
 * Toggles the endpoint's microphone, speaker and camera, and switches between front and back
 * cameras, deriving each new value from a cached MediaControlsState. attachActivity reads the
 * cache from the endpoint controller, and each MediaControlStateChangedEvent replaces it on the
 * main thread. Toggles therefore act on the last reported state rather than querying the endpoint.
 * attachActivity must run before any toggle or getter, because they read the cache without a null
 * check.
 */
package com.dallezo.androidvideocalling.ui.manager;

import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;
import com.dallezo.androidvideocalling.logic.service.MediaControlsState;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.events.MediaControlStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;

import java.util.EnumSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles everything related to endpoint multimedia interaction:
 *  - toggle microphone
 *  - toggle speaker
 *  - toggle camera
 *  - switch camera
 */
public class EndpointMediaManager {
    private static final Logger LOG = LoggerFactory.getLogger(EndpointMediaManager.class);
    /**
     * Snapshot of camera, speaker and mic state; null until attachActivity, then replaced by each
     * event.
     */
    private MediaControlsState mediaControlsState;

    public EndpointMediaManager() {
    }

    public void attachActivity() throws IllegalControllerStateException {
        LOG.trace("attachActivity()");
        // Registering before reading the state means a change reported after this read still
        // updates the cache.
        VideoCallingService.registerEventBus(this);

        mediaControlsState = VideoCallingService.getEndpointController().getMediaControlsState();
        VideoCallingService.getEndpointController().attachActivity();
    }

    /**
     * The cached state is kept after detach.
     */
    public void detachActivity() throws IllegalControllerStateException {
        LOG.trace("detachActivity()");

        VideoCallingService.unregisterEventBus(this);

        VideoCallingService.getEndpointController().detachActivity();
    }

    public void switchCamera() {
        LOG.info("Switching the camera: currentCamera=" + mediaControlsState.getCameraType());

        EndpointHelper.CameraType cameraType = mediaControlsState.getCameraType();
        // Back becomes front; any other current camera type becomes back.
        VideoCallingService.getEndpointController().toggleCamera(cameraType == EndpointHelper.CameraType.CAMERA_BACK ? EndpointHelper.CameraType.CAMERA_FRONT : EndpointHelper.CameraType.CAMERA_BACK);
    }

    public void toggleSpeaker() {
        LOG.info("Speaker toggle, currentState=" + mediaControlsState.isSpeakerMuted());
        // Sends the inverse of the cached value; the cache itself changes only through
        // onMessageEvent.
        VideoCallingService.getEndpointController().muteSpeaker(!mediaControlsState.isSpeakerMuted());
    }

    public void toggleMicrophone() {
        LOG.debug("Microphone toggle, currentState=" + mediaControlsState.isMicMuted());
        VideoCallingService.getEndpointController().muteMicrophone(!mediaControlsState.isMicMuted(), true);
    }

    public void muteMicrophone(boolean mute) {
        LOG.debug("Microphone mute = " + mute + ", currentState=" + mediaControlsState.isMicMuted());

        // Skips the endpoint call when the cached state already matches the request.
        if(mute == mediaControlsState.isMicMuted()) {
            return;
        }

        VideoCallingService.getEndpointController().muteMicrophone(mute, true);
    }

    public void toggleCamera() {
        LOG.debug("Camera toggle, currentState=" + mediaControlsState.isCameraMuted());
        VideoCallingService.getEndpointController().muteCamera(!mediaControlsState.isCameraMuted());
    }

    public boolean isSpeakerMuted() {
        return mediaControlsState.isSpeakerMuted();
    }

    public boolean isMicMuted() {
        return mediaControlsState.isMicMuted();
    }

    public MediaControlsState getMediaControlsState() {
        return mediaControlsState;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaControlStateChangedEvent ev) {
        // The set of changed control types is only logged; the whole snapshot is replaced on every
        // event.
        EnumSet type = ev.getMediaControlType();
        mediaControlsState = ev.getMediaControlsState();

        LOG.info("CA.onMessageEvent(): CallControlStateChangedEvent: type=" + type + ", cameraType=" + mediaControlsState.getCameraType() + ", isCameraMuted=" + mediaControlsState.isCameraMuted() + ", isSpeakerMuted=" + mediaControlsState.isSpeakerMuted() + ", isMicMuted=" + mediaControlsState.isMicMuted());
    }
}
