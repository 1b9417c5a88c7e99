/*
 * Wraps an EndpointHelper for an Android video-calling service. It gates most calls on its own
 * initialized or not-initialized state, relays endpoint events from the helper to a Callback, and
 * keeps a lock-guarded MediaControlsState mirror of the camera type and the camera, speaker and
 * microphone mutes. Calls that change the endpoint (mutes, camera selection, rotation, SIP
 * settings) are wrapped in AsyncExecutor objects built on the controller's Handler, while the Sync
 * variants act on the calling thread. After each media change the mirror is refreshed by reading
 * the actual values back from the helper, and a copy is handed to
 * Callback.onMediaControlStateChange. initialize must come before the gated methods and terminate
 * after them; detachActivity mutes a live camera and attachActivity restores it. A listener on the
 * current conference drops that conference when it finishes and mutes the local microphone when
 * this participant is muted.
 */
package com.dallezo.androidvideocalling.logic.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.dallezo.androidvideocalling.logic.mediaengine.CallHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.mediaengine.ConferenceHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.MediaEngineConfiguration;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.exceptions.BadSipUriException;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.androidvideocalling.ui.manager.ApplicationSettings;
import com.dallezo.androidvideocalling.utils.SimpleObservable;
import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.Conference;
import com.dallezo.mediaengine.DVConferenceConnectionReasonCode;
import com.dallezo.mediaengine.DVConferenceConnectionState;
import com.dallezo.mediaengine.DVOrientation;
import com.dallezo.mediaengine.DVParticipantReasonCode;
import com.dallezo.mediaengine.DVRSSReasonCode;
import com.dallezo.mediaengine.DVRecordingSessionState;
import com.dallezo.mediaengine.DVSIPCompatibilityMode;
import com.dallezo.mediaengine.Participant;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered with the helper as its EndpointHelper.Callback in initialize, so helper events arrive
 * through the overrides further down and are relayed to the Callback given to the constructor.
 */
public class EndpointController implements EndpointHelper.Callback {

    private static final Logger LOG = LoggerFactory.getLogger(EndpointController.class);


    /**
     * Receiver of everything the controller relays. Endpoint, ICE and SIP registration events pass
     * through unchanged, while media-control changes arrive as a fresh copy of the mirrored state,
     * together with the flags that changed and whether the user should be told.
     */
    public interface Callback {
        void onIncomingCall(CallHelper call, ConferenceHelper conference);
        void onSIPRegistrationState(EndpointHelper.SipRegistrationState State, EndpointHelper.SipRegistrationErrorCode errCode);
        void onCalledIntoConference(ConferenceHelper conference, String userName);
        void onMediaControlStateChange(MediaControlsState state, EnumSet<MediaControlsState.Flag> type, boolean shouldNotifyUser);
        void onIceState(EndpointHelper.IceState iceState);
        void onEndpointState(EndpointHelper.EndpointState endpointState);
        void onMicMutedByHost();
    }

    private Callback callbacks;
    private EndpointHelper endpointHelper;
    /**
     * Thread on which AsyncExecutor work is scheduled. Each executor reads it through getHandler
     * in its constructor, and it is also used to defer the listener cleanup when a conference
     * finishes.
     */
    private Handler handler;


    /**
     * Only stores its collaborators and starts in EPC_STATE_NOT_INITIALIZED; nothing touches the
     * helper until initialize is called.
     */
    public EndpointController(Callback callbacks, Handler handler, EndpointHelper endpointHelper) {
        this.callbacks = callbacks;
        this.endpointHelper = endpointHelper;
        this.handler = handler;
        setEndpointControllerState(EndpointControllerState.EPC_STATE_NOT_INITIALIZED);
    }


    /**
     * Fails if the controller is already initialized, so the second of two calls in a row throws.
     * The helper is first initialized with this object as its callback, then given the preference
     * values and told to apply them, and only then are the devices reset. The state flips to
     * initialized only after all of this succeeds, so a helper exception leaves the controller not
     * initialized.
     */
    void initialize(Context applicationContext) throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("initialize()");

        if (isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        LOG.info("Initializing ME.Endpoint");
        endpointHelper.initialize(this);
        updateApplicationPreferences(applicationContext);
        endpointHelper.updateConfiguration();
        resetMediaState();
        unMuteVideoOnRestore = false;

        setEndpointControllerState(EndpointControllerState.EPC_STATE_INITIALIZED);
    }
    /**
     * Mirror of initialize. It requires the initialized state, terminates the helper, and detaches
     * the conference listener so the old conference no longer drives this controller. It then
     * returns to not initialized, so initialize may run again.
     */
    void terminate() throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("terminate()");

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        LOG.info("Terminating ME.Endpoint");
        endpointHelper.terminate();

        if (conferenceHelper != null) {
            conferenceHelper.unregisterListener(conferenceListener);
            conferenceHelper = null;
        }
        setEndpointControllerState(EndpointControllerState.EPC_STATE_NOT_INITIALIZED);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Reads the state under its lock; this is the gate that nearly every public method checks
     * before it touches the helper.
     */
    boolean isEndpointControllerInitialized() {
        return (getEndpointControllerState() == EndpointControllerState.EPC_STATE_INITIALIZED);
    }

    /**
     * Unmutes all three devices, then reads the helper's actual values back instead of assuming
     * false, so the mirror matches whatever the helper reports. The helper calls run before
     * mediaControlsStateLock is taken, so the lock is held only for the four field writes.
     */
    private void resetMediaState() throws IllegalHelperStateException {
        endpointHelper.muteCamera(false);
        endpointHelper.muteSpeaker(false);
        endpointHelper.muteMicrophone(false);
        EndpointHelper.CameraType  cameraType = endpointHelper.getCameraType();
        boolean isVideoMuted = endpointHelper.isVideoMuted();
        boolean isSpeakerMuted = endpointHelper.isSpeakerMuted();
        boolean isMicrophoneMuted = endpointHelper.isMicrophoneMuted();
        mediaControlsStateLock.lock();
        try {
            mediaControlsState.setCameraType(cameraType);
            mediaControlsState.setCameraMuted(isVideoMuted);
            mediaControlsState.setSpeakerMuted(isSpeakerMuted);
            mediaControlsState.setMicMuted(isMicrophoneMuted);
        }finally {
            mediaControlsStateLock.unlock();
        }
    }

    /**
     * Requires the initialized state; the answer itself comes from the helper.
     */
    public boolean isOperational() throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("isOperational");

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        return endpointHelper.isOperational();
    }

    public boolean isNetworkDown() throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("isNetworkDown");

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        return endpointHelper.isNetworkDown();
    }

    public EndpointHelper.EndpointState getEndpointState() throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("getEndpointState()");

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        return endpointHelper.getEndpointState();
    }

    /**
     * Unlike most methods, this does not check the controller state. It does nothing when the
     * helper is missing or not initialized.
     */
    public void setSIPCompatibilityMode(DVSIPCompatibilityMode sipCompatibilityMode) {
        LOG.trace("setSIPCompatibilityMode(): mode=" + sipCompatibilityMode.name());
        if(endpointHelper != null && endpointHelper.isInitialized()){
            endpointHelper.setSIPCompatibilityMode(sipCompatibilityMode);
        }
    }

    public DVSIPCompatibilityMode getSIPCompatibilityMode() {
        return endpointHelper.getSIPCompatibilityMode();
    }

    /**
     * A helper state exception is printed and reported as false, so callers cannot tell an
     * uninitialized helper from a camera that is not acquired.
     */
    public boolean isCameraAcquired() {
        try {
            return endpointHelper.isCameraAcquired();
        } catch (IllegalHelperStateException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Like the secure variant below and getSIPCompatibilityMode above, this has no controller
     * state check and returns the helper's value as it is.
     */
    public String getContactURI() {
        return endpointHelper.getContactURI();
    }

    public String getSecureContactURI() {
        return endpointHelper.getSecureContactURI();
    }

    public EndpointHelper.SipRegistrationState getSIPRegistrationStatus() throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("getSIPRegistrationStatus()");

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        return endpointHelper.getSIPRegistrationStatus();
    }
    public EndpointHelper.SipRegistrationErrorCode getSIPRegistrationErrorCode() throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("getSIPRegistrationErrorCode()");

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        return endpointHelper.getSIPRegistrationErrorCode();
    }

    public int getSIPFailedRegistrationRetryTimeout() throws IllegalEndpointControllerStateException, IllegalHelperStateException {
        LOG.trace("getSipRegistrationFailedTimeout()");

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        return endpointHelper.getSIPFailedRegistrationRetryTimeout();
    }

    /**
     * Builds a new MediaControlsState from the mirror while the lock is held. The caller gets a
     * consistent snapshot as a separate object rather than the shared mirror.
     */
    public MediaControlsState getMediaControlsState() throws IllegalControllerStateException {
        LOG.trace("getMediaControlsState()");

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        mediaControlsStateLock.lock();
        try {
            return new MediaControlsState(mediaControlsState);
        } finally {
            mediaControlsStateLock.unlock();
        }
    }
    /**
     * Unlike its neighbours, it declares no IllegalHelperStateException, because the helper's
     * getIceState is called without one.
     */
    public EndpointHelper.IceState getIceState() throws IllegalControllerStateException {
        LOG.trace("getIceState()");
        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        return endpointHelper.getIceState();
    }



    // Synchronizable methods (will be called from another threads)

    public void updateEndpointConfiguration(final Context context) throws IllegalControllerStateException {
        // Preferences are read and pushed to the helper on the calling thread, after the state
        // check. Only the SIP re-registration sequence below runs through the executor.
        LOG.trace("updateEndpointConfiguration()");

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }


        // We are updating preferences
        updateApplicationPreferences(context);

        // The four helper steps keep this order: registration is dropped before the user and proxy
        // settings change and is re-applied last. The new registration is therefore built from the
        // settings just written.
        new AsyncExecutor(this, "updateEndpointConfiguration") {

            @Override
            public void execute() throws IllegalHelperStateException {
                // Uses the strong reference resolved by AsyncExecutor.initialize, not the outer
                // instance.
                EndpointHelper eH = endpointController.endpointHelper;
                // Disable any current SIP registration
                eH.disableSipRegistration(false);

                // Set all user settings
                eH.updateSipSettings();

                // Set all SIP Proxy settings
                eH.updateSipProxySettings();

                // re-apply SIP Registration again
                eH.updateSIPRegistrationSettings();
            }
        }.invoke();

    }


    /**
     * Checks the state on the caller's thread, so a controller that is not initialized throws at
     * once instead of failing later on the handler.
     */
    public void suspendSIPWhileDoze(final boolean enable) throws IllegalControllerStateException {
        LOG.trace("suspendSIPWhileDoze()");

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        new AsyncExecutor(this, "suspendSIPWhileDoze") {
            @Override
            public void execute() throws IllegalHelperStateException {
                endpointController.endpointHelper.suspendSIPWhileDoze(enable);
            }
        }.invoke();

    }
    /**
     * Has no controller state check, so it may be called before initialize; the rotation is
     * applied on the handler.
     */
    public void setDeviceRotation(final DVOrientation rotation) {
        LOG.trace("setDeviceRotation(): rotation=" + rotation);
        new AsyncExecutor(this, "setDeviceRotation") {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException {
                endpointController.endpointHelper.setOrientation(rotation);
            }
        }.invoke();

    }


    /**
     * After the helper mutes or unmutes, onMediaControlStateChange re-reads only the microphone
     * flag from the helper and reports it. doMuteNotification becomes the callback's notify flag;
     * the host-mute path sets it to true.
     */
    public void muteMicrophone(final boolean mute, final boolean doMuteNotification) {
        LOG.trace("muteMicrophone(): mute=" + mute);
        new AsyncExecutor(this, "muteMicrophone") {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException {
                endpointController.endpointHelper.muteMicrophone(mute);
                endpointController.onMediaControlStateChange(EnumSet.of(MediaControlsState.Flag.MIC_MUTE), doMuteNotification);
            }
        }.invoke();
    }

    /**
     * Same pattern as muteMicrophone, but it never asks for a user notification.
     */
    public void muteSpeaker(final boolean mute) {
        LOG.trace("muteSpeaker(): mute=" + mute);
        new AsyncExecutor(this, "muteSpeaker") {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException {
                endpointController.endpointHelper.muteSpeaker(mute);
                endpointController.onMediaControlStateChange(EnumSet.of(MediaControlsState.Flag.SPEAKER_MUTE), false);
            }
        }.invoke();
    }


    /**
     * With the prefix added by AsyncExecutor, the task name becomes
     * EndpointController.EC.muteCamera. The camera mute is read back from the helper's
     * isVideoMuted.
     */
    public void muteCamera(final boolean mute) {
        LOG.trace("muteCamera(): mute=" + mute);
        new AsyncExecutor(this, "EC.muteCamera") {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException {
                endpointController.endpointHelper.muteCamera(mute);
                endpointController.onMediaControlStateChange(EnumSet.of(MediaControlsState.Flag.CAMERA_MUTE), false);
            }
        }.invoke();
    }

    /**
     * Selects the given camera, then refreshes only CAMERA_TYPE from getCameraType. If the helper
     * ends up on a different camera, the mirror records the helper's choice.
     */
    public void toggleCamera(final EndpointHelper.CameraType cameraType) {
        LOG.trace("toggleCamera(): cameraType=" + cameraType);
        new AsyncExecutor(this, "toggleCamera") {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException {
                endpointController.endpointHelper.selectCamera(cameraType);
                endpointController.onMediaControlStateChange(EnumSet.of(MediaControlsState.Flag.CAMERA_TYPE), false);
            }
        }.invoke();
    }


    /**
     * The state object is captured by reference, not copied. Any change the caller makes to it
     * before the handler runs the task is what gets applied. Notification is always off on this
     * path.
     */
    public void setMediaControlsState(final MediaControlsState mediaControlsState, final EnumSet<MediaControlsState.Flag> mediaControlType) {
        LOG.trace("setMediaControlsState(): cameraType=" + mediaControlsState.getCameraType() +
                ", isCameraMuted=" + mediaControlsState.isCameraMuted() +
                ", isSpeakerMuted=" + mediaControlsState.isSpeakerMuted() +
                ", isMicMuted=" + mediaControlsState.isMicMuted());
        new AsyncExecutor(this, "setMediaControlsState") {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException {
                endpointController.setMediaControlsStateSync(mediaControlsState, mediaControlType, false);
            }
        }.invoke();
    }
    /**
     * Only the fields named in mediaControlType are pushed to the helper, in the order camera
     * type, camera mute, speaker, microphone; the other fields of mediaControlsState are ignored.
     * For example, flags {CAMERA_MUTE} with a front-camera, all-muted state only calls
     * muteCamera(true). An empty flag set makes no helper calls but still fires the callback with
     * the current mirror.
     */
    public void setMediaControlsStateSync(MediaControlsState mediaControlsState, EnumSet<MediaControlsState.Flag> mediaControlType,
                                          boolean doMediaStateChangeNotification) throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("setMediaControlsStateSync(): cameraType=" + mediaControlsState.getCameraType() +
                ", isCameraMuted=" + mediaControlsState.isCameraMuted() +
                ", isSpeakerMuted=" + mediaControlsState.isSpeakerMuted() +
                ", isMicMuted=" + mediaControlsState.isMicMuted());

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        // Modifies or restore camera

        if(mediaControlType.contains(MediaControlsState.Flag.CAMERA_TYPE))
            endpointHelper.selectCamera(mediaControlsState.getCameraType());

        if(mediaControlType.contains(MediaControlsState.Flag.CAMERA_MUTE))
            endpointHelper.muteCamera(mediaControlsState.isCameraMuted());

        if(mediaControlType.contains(MediaControlsState.Flag.SPEAKER_MUTE))
            endpointHelper.muteSpeaker(mediaControlsState.isSpeakerMuted());

        if(mediaControlType.contains(MediaControlsState.Flag.MIC_MUTE))
            endpointHelper.muteMicrophone(mediaControlsState.isMicMuted());

        // Re-reads the same flags from the helper, so the mirror reflects what the helper accepted
        // rather than what was requested.
        onMediaControlStateChange(mediaControlType, doMediaStateChangeNotification);
    }


    /**
     * The surface is held through a weak reference until the task runs. If it has been collected
     * by then, null is passed to showSelfVideo.
     */
    public void showSelfVideo(final boolean showSelfVideo, Surface previewSurface) {

        LOG.trace("showSelfVideo(): show=" + showSelfVideo);
        final WeakReference<Surface> wrselfKillSurface = new WeakReference<>(previewSurface);
        new AsyncExecutor(this, "showSelfVideo") {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException {
                endpointController.endpointHelper.showSelfVideo(showSelfVideo, wrselfKillSurface.get());
            }
        }.invoke();
    }
    /**
     * Gated variant that hands the surface to the helper directly on the calling thread.
     */
    public void showSelfVideoSync(final boolean showSelfVideo, Surface previewSurface) throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("showSelfVideoSync(): show=" + showSelfVideo);

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        endpointHelper.showSelfVideo(showSelfVideo, previewSurface);
    }



    /**
     * Restores the media state saved by detachActivity. The restore state always has the camera,
     * speaker and mic unmuted, but only CAMERA_MUTE and possibly CAMERA_TYPE are ever flagged, so
     * the speaker and microphone are left as they are.
     */
    public void attachActivity() throws IllegalControllerStateException {
        LOG.trace("attachActivity()");

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

        // cameraTypeToRestore is set by detachActivity and reset to CAMERA_FRONT by onCallCreated.
        // Before either has run it is null, but unMuteVideoOnRestore is then false, so no camera
        // type is applied.
        MediaControlsState restoreMediaControlsState = new MediaControlsState(cameraTypeToRestore, false, false, false);
        EnumSet<MediaControlsState.Flag> restoreMediaControlsFlags = EnumSet.noneOf(MediaControlsState.Flag.class);

        // If the activity was detached while a non-front camera was live, the flags are
        // {CAMERA_MUTE, CAMERA_TYPE}, so that camera is selected and unmuted. If it was detached
        // with the front camera live, the flags are only {CAMERA_MUTE}. If the camera was already
        // muted at detach, the set is empty: the camera stays muted and only the callback fires.
        if(unMuteVideoOnRestore) {
            // Camera was muted on detach, so unmute it again
            restoreMediaControlsFlags.add(MediaControlsState.Flag.CAMERA_MUTE);
            // Cleared at once, so a second attach without a new detach leaves the camera
            // untouched.
            unMuteVideoOnRestore = false;

            // Set only non front camera to suppress camera toggle indication
            if(cameraTypeToRestore != EndpointHelper.CameraType.CAMERA_FRONT)
                restoreMediaControlsFlags.add(MediaControlsState.Flag.CAMERA_TYPE);
        }

        try {
            // Notification is requested here, unlike on the async setter paths.
            setMediaControlsStateSync(restoreMediaControlsState, restoreMediaControlsFlags,
                    true);

            // restoreMediaControlsState.isCameraMuted() is always false, so false is passed to
            // simulateVideoInputDevice whenever a call controller exists that is not
            // presentation-only. Unlike detach, this does not check isCallAlive.
            CallController callController = VideoCallingService.getCallController();
            if (callController != null && !callController.isPresentationOnly()) {
                endpointHelper.simulateVideoInputDevice(restoreMediaControlsState.isCameraMuted());
            }
        }
        catch (IllegalHelperStateException e) {
            // A helper failure is only logged; the state exception from the gate above still
            // propagates to the caller.
            LOG.warn("attachActivity(): setMediaControlsStateSync failed: " + e);
        }
    }

    /**
     * Records the live camera type and mute flag under the lock before muting, because
     * attachActivity needs them to restore the camera.
     */
    public void detachActivity() throws IllegalControllerStateException {
        LOG.trace("detachActivity()");

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }


        //remember which camera was on when we detach activity
        boolean isCameraMuted;
        mediaControlsStateLock.lock();
        try {
            isCameraMuted = mediaControlsState.isCameraMuted();
            cameraTypeToRestore = mediaControlsState.getCameraType();

        } finally {
            mediaControlsStateLock.unlock();
        }

        // Only CAMERA_MUTE can be flagged, so of this all-muted, front-camera state just the
        // camera mute is applied. The camera type and the speaker and mic mutes are not pushed.
        MediaControlsState detachedMediaControlsState = new MediaControlsState(EndpointHelper.CameraType.CAMERA_FRONT, true, true, true);
        EnumSet<MediaControlsState.Flag> detachedMediaControlsFlags = EnumSet.noneOf(MediaControlsState.Flag.class);

        // When the camera is already muted, nothing is flagged and unMuteVideoOnRestore keeps its
        // previous value.
        if(!isCameraMuted){
            // Mute camera while detached and unmute it again on attach
            unMuteVideoOnRestore = true;
            detachedMediaControlsFlags.add(MediaControlsState.Flag.CAMERA_MUTE);
        }
        try {
            setMediaControlsStateSync(detachedMediaControlsState, detachedMediaControlsFlags,
                    true);
            CallController callController = VideoCallingService.getCallController();
            // Here the helper is given true, and only when a call is alive and not
            // presentation-only.
            if (callController != null && callController.isCallAlive() && !callController.isPresentationOnly()) {
                endpointHelper.simulateVideoInputDevice(detachedMediaControlsState.isCameraMuted());
            }
        }
        catch (IllegalHelperStateException e) {
            LOG.warn("detachActivity(): setMediaControlsStateSync failed: " + e);
        }
    }

    /**
     * Called at call setup. The recording observable goes back to DVRSS_Idle and the camera to
     * restore becomes the front one; unMuteVideoOnRestore is not touched.
     */
    public void onCallCreated(CallProperties.CallMediaType mediaType) {
        recordingSessionState.set(DVRecordingSessionState.DVRSS_Idle);
        cameraTypeToRestore = EndpointHelper.CameraType.CAMERA_FRONT;
    }

    /**
     * The display name is stored locally on the calling thread. updateSipSettings then runs on the
     * handler only if the controller reports itself operational at that moment.
     */
    public void setSipDisplayName(final String displayName) throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("setSipDisplayName(): displayName=" + displayName);

        if (!isEndpointControllerInitialized()) {
            throw new IllegalEndpointControllerStateException(getEndpointControllerState());
        }

         // At least local update is done before next request
        endpointHelper.setSipDisplayNameUnregistered(displayName);

        new AsyncExecutor(this, "setSipDisplayName") {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException {
                if(EndpointController.this.isOperational()){
                    endpointController.endpointHelper.updateSipSettings();
                }
            }
        }.invoke();
    }

    /* private methods */

    private void onMediaControlStateChange(EnumSet<MediaControlsState.Flag> type, boolean doMediaStateChangeNotification) throws IllegalHelperStateException {
        // Works on a copy taken under the lock: each flagged field is replaced by the helper's
        // current value, then all four fields are written back, so unflagged fields keep their old
        // mirror values. For example, type {SPEAKER_MUTE} with the helper reporting the speaker
        // muted changes only speakerMuted to true. The callback runs with the copy after the lock
        // is released.
        LOG.debug("onMediaControlStateChange(), type=" + type);

        MediaControlsState mediaControlsStateACopy;
        mediaControlsStateLock.lock();
        try {
            mediaControlsStateACopy = new MediaControlsState(mediaControlsState);

        if (type.contains(MediaControlsState.Flag.CAMERA_TYPE))
            mediaControlsStateACopy.setCameraType(endpointHelper.getCameraType());

        if (type.contains(MediaControlsState.Flag.CAMERA_MUTE))
            mediaControlsStateACopy.setCameraMuted(endpointHelper.isVideoMuted());

        if (type.contains(MediaControlsState.Flag.SPEAKER_MUTE))
            mediaControlsStateACopy.setSpeakerMuted(endpointHelper.isSpeakerMuted());

        if (type.contains(MediaControlsState.Flag.MIC_MUTE))
            mediaControlsStateACopy.setMicMuted(endpointHelper.isMicrophoneMuted());

            mediaControlsState.setCameraType(mediaControlsStateACopy.getCameraType());
            mediaControlsState.setCameraMuted(mediaControlsStateACopy.isCameraMuted());
            mediaControlsState.setSpeakerMuted(mediaControlsStateACopy.isSpeakerMuted());
            mediaControlsState.setMicMuted(mediaControlsStateACopy.isMicMuted());
        }finally {
            mediaControlsStateLock.unlock();
        }

        callbacks.onMediaControlStateChange(mediaControlsStateACopy, type, doMediaStateChangeNotification);
    }

    /**
     * All reads and writes of the state go through endpointControllerStateLock, so a check on one
     * thread sees a change made by initialize or terminate on another.
     */
    private EndpointControllerState getEndpointControllerState() {
        endpointControllerStateLock.lock();
        try {
            return endpointControllerState;
        } finally {
            endpointControllerStateLock.unlock();
        }
    }
    private void setEndpointControllerState(EndpointControllerState endpointControllerState) {
        endpointControllerStateLock.lock();
        try {
            this.endpointControllerState = endpointControllerState;
        } finally {
            endpointControllerStateLock.unlock();
        }
    }


    /**
     * Builds the SIP registration and SIP proxy configuration from ApplicationSettings and passes
     * both to the helper. It does not apply them; initialize and updateEndpointConfiguration do
     * that afterwards.
     */
    private void updateApplicationPreferences(final Context applicationContext) {
        LOG.trace("updateApplicationPreferences()");

        ApplicationSettings applicationSettings = new ApplicationSettings(applicationContext);

        // The flag comes from isSipRegistrationEnabled. When it is false, every registration value
        // below stays empty or false and is still passed to the helper.
        boolean isDisableSipRegistration = applicationSettings.isSipRegistrationEnabled();

        String strlocalUri = "";
        String strSipProxyHost = "";
        String sRegistrarUri = "";
        String sRegistrationLogin = "";
        String sRegistrationPassword = "";
        boolean bSipBypassProxy = false;
        String sipDeviceToken = "";

        if(isDisableSipRegistration){
            strlocalUri = applicationSettings.getSipDisplayName();
            String sRegistrarInput = applicationSettings.getSipRegistrarURI();  // user input used only to build AOR, thus we use different name
            strSipProxyHost = applicationSettings.getSipRegistrar();  // user input used to explicitly set proxy
            sRegistrationLogin = applicationSettings.getSipRegistrationLogin();
            sRegistrationPassword = applicationSettings.getSipRegistrationPassword();
            bSipBypassProxy = applicationSettings.isSipBypassProxy();
            sipDeviceToken = applicationSettings.getSipDeviceToken();

            try {
                // A registrar input that cannot be turned into an AOR is logged and sent as an
                // empty string.
                sRegistrarUri = VideoCallingUtility.aorToSipAOR(sRegistrarInput);
            } catch (BadSipUriException e) {
                sRegistrarUri = "";
                LOG.error("EC.updateApplicationPreferences(): " + e.getMessage());
            }

            // If the registrar setting is already a valid SIP URI, it is only prefixed. Otherwise
            // a host URI is derived from the registrar input, and if that also fails,
            // strSipProxyHost keeps the raw registrar setting.
            if(VideoCallingUtility.isValidSIPUri((strSipProxyHost))){
                // Complete version of SIP proxy URI was provided so set it as user defined
                strSipProxyHost = VideoCallingUtility.addSipPrefix(strSipProxyHost);
            }else{
                try {
                    // Try construct proxy URI from the registrar input
                    strSipProxyHost = VideoCallingUtility.aorToSipHostURI(sRegistrarInput);
                } catch (BadSipUriException e) {
                    LOG.error("EC.updateApplicationPreferences(): " + e.getMessage());
                }
            }
        }

        //
        // Pass user authentication data MSDK
        //
        endpointHelper.setSipRegistrationConfiguration(isDisableSipRegistration, strlocalUri, sRegistrarUri, strSipProxyHost,
                sRegistrationLogin, sRegistrationPassword, bSipBypassProxy, sipDeviceToken);


        // SIP Proxy, used only with SIP Registration
        MediaEngineConfiguration.SIPProxyMode mode;
        String sManualProxyHost = "";
        // Manual proxy mode needs both the registration flag and the manual proxy setting.
        // Otherwise the mode is SIP_PROXY_AUTO with an empty host.
        boolean manualSIPProxy = isDisableSipRegistration && applicationSettings.isManualSIPProxy();
        if (manualSIPProxy) {
            mode = MediaEngineConfiguration.SIPProxyMode.SIP_PROXY_CONFIGURED;
            try {
                sManualProxyHost = applicationSettings.getSipProxyURI();
                sManualProxyHost = VideoCallingUtility.hostToSipHostURI(sManualProxyHost);
            } catch (BadSipUriException e) {
                // A bad manual proxy still leaves the mode as SIP_PROXY_CONFIGURED, just with an
                // empty host.
                sManualProxyHost = "";
                LOG.error("updateApplicationPreferences(): " + e.getMessage());
            }
        } else
            mode = MediaEngineConfiguration.SIPProxyMode.SIP_PROXY_AUTO;


        //
        // Pass SIP proxy data MSDK always, MSDK will decide to use it or not
        //
        endpointHelper.setSipProxyConfiguration(mode, sManualProxyHost, "", "");

    }


    /*
     *  MediaEngine - Endpoint events
     */
    @Override
    public void onIncomingCall(CallHelper call, final ConferenceHelper conference) {
        // A null conference is still passed on to the callback, but no listener is registered. A
        // non-null one replaces any conference stored earlier.
        if(conference != null) {
            this.conferenceHelper = conference;
            conference.registerListener(conferenceListener);
        }
        callbacks.onIncomingCall(call, conference);
    }

    @Override
    public void onEndpointState(EndpointHelper.EndpointState endpointState) {
        callbacks.onEndpointState(endpointState);
    }

    @Override
    public void onIceStateChanged(EndpointHelper.IceState iceState) {
        callbacks.onIceState(iceState);
    }



    @Override
    public void onSIPRegistrationState(EndpointHelper.SipRegistrationState state, EndpointHelper.SipRegistrationErrorCode errCode) {
        callbacks.onSIPRegistrationState(state, errCode);
    }
    @Override
    public void onCalledIntoConference(final ConferenceHelper conference, String conferenceUri) {

        // Unlike onIncomingCall there is no null check here, so a null conference would throw on
        // registerListener.
        this.conferenceHelper = conference;
        conference.registerListener(conferenceListener);

        callbacks.onCalledIntoConference(conference, conferenceUri);

    }
    /**
     * Conference currently observed by conferenceListener. It is set by the two conference
     * callbacks above and cleared when that conference finishes or on terminate.
     */
    private ConferenceHelper conferenceHelper;
    /**
     * A single listener instance is reused for every conference, so the same object is registered
     * and unregistered each time.
     */
    private class ConferenceListener extends ConferenceHelper.ConferenceEventsListenerAdapter {

        @Override
        public void onNewConferenceConnectionState(final Conference conference, DVConferenceConnectionState state, DVConferenceConnectionReasonCode reasonCode) {
            if(state == DVConferenceConnectionState.DVCCS_Finished && conferenceHelper != null) {// this way we also block second attempt to unregister
                // The unregister runs later on the handler. The field is checked again inside the
                // runnable because two Finished events can both pass the outer check before either
                // posted task runs; the second task then finds null and does nothing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (conferenceHelper != null) {
                            conferenceHelper.unregisterListener(conferenceListener);
                            conferenceHelper = null;
                        }
                    }
                });
            }
        }
        @Override
        public void onMuteParticipant(final Conference conference, final Participant participant, boolean audio, boolean video, boolean byTheConferenceHost, DVParticipantReasonCode reasonCode) {
            // Only the local participant matters, and the audio, video and host flags are not
            // consulted, so any mute event for self leads here.
            if (participant.getIsSelf()) {
                LOG.debug("Self participant onMute");

                final boolean isMicMuted;
                mediaControlsStateLock.lock();
                try {
                    // Read under the lock, so the decision uses a consistent mirror value.
                    isMicMuted = mediaControlsState.isMicMuted();
                } finally {
                    mediaControlsStateLock.unlock();
                }
                // When the mic is already muted nothing happens, so repeated host mutes do not
                // repeat the notification. Otherwise the mute goes through muteMicrophone's
                // executor with notification on. onMicMutedByHost is called directly on the
                // listener's thread without waiting for that task.
                if(!isMicMuted) {
                    muteMicrophone(true, true); // whenever Host takes control over microphone, we mute and notify this state
                    callbacks.onMicMutedByHost();
                }
            }
        }

        @Override
        public void onUnmuteParticipant(final Conference conference, final Participant participant, DVParticipantReasonCode reasonCode) {
            if (participant.getIsSelf())
                LOG.debug("Self participant onUnmute");
        }


    }




    /**
     * Public observable of the remote recording state, built with a handler on the main looper.
     * onCallCreated resets it to DVRSS_Idle, and onRemoteEndpointRecordingStateChanged sets it.
     */
    public SimpleObservable<DVRecordingSessionState> recordingSessionState = new SimpleObservable<>(new Handler(Looper.getMainLooper()));
    @Override
    public void onRemoteEndpointRecordingStateChanged(Call appCall, DVRecordingSessionState recordingSessionState, DVRSSReasonCode rssReasonCode) {
        this.recordingSessionState.set(recordingSessionState);
    }




    /*
     * Runs an operation on the controller's handler as long as the controller is still alive
     * (it is only held through a weak reference).
     */
    private abstract class AsyncExecutor extends AbstractAsyncExecutor {
        /**
         * Strong reference filled only by initialize. Until then it is null, and it stays null if
         * the controller was collected, in which case isAllowed reports false.
         */
        EndpointController endpointController;
        /**
         * The constructor is given the controller but keeps only this weak reference, so a pending
         * task does not hold the controller alive.
         */
        WeakReference<EndpointController> weakEndpointController;

        public AsyncExecutor(EndpointController endpointController, String methodName) {
            // The name passed up is prefixed; for example, muteMicrophone becomes
            // EndpointController.muteMicrophone.
            super(endpointController.getHandler(), "EndpointController." + methodName);
            weakEndpointController = new WeakReference<>(endpointController);
        }

        @Override
        public void initialize() {
            endpointController = weakEndpointController.get();
        }

        @Override
        public boolean isAllowed() {
            return (endpointController != null);
        }
    }








    /*
     * Local exception
     */

    private class IllegalEndpointControllerStateException extends IllegalControllerStateException {
        /**
         * The message carries the current state, for example state=EPC_STATE_NOT_INITIALIZED when
         * a gated method is called before initialize.
         */
        public IllegalEndpointControllerStateException(EndpointController.EndpointControllerState state) {
            super("Illegal state of EndpointController object: state=" + state);
        }
    }


    /*
     *   Local enumeration
     */
    public enum EndpointControllerState {
        /**
         * Set to NOT_INITIALIZED by the constructor and by terminate, and to INITIALIZED as the
         * last step of initialize.
         */
        EPC_STATE_NOT_INITIALIZED,
        EPC_STATE_INITIALIZED;
    }
    public enum MuteActionSource {
        LOCAL_SIDE, REMOTE_SIDE;
    }


    /*
     *   Local variables
     */
    private ReentrantLock endpointControllerStateLock = new ReentrantLock();
    /**
     * Guarded by endpointControllerStateLock and read only through getEndpointControllerState.
     */
    private EndpointController.EndpointControllerState endpointControllerState;

    /**
     * Mirror of the helper's camera type and its camera, speaker and microphone mutes; every
     * access within this class holds mediaControlsStateLock.
     */
    MediaControlsState mediaControlsState = new MediaControlsState();
    private ReentrantLock mediaControlsStateLock = new ReentrantLock();

    /**
     * Set by detachActivity when it muted a live camera, and cleared by attachActivity and
     * initialize. Neither this flag nor cameraTypeToRestore is guarded by a lock.
     */
    private boolean unMuteVideoOnRestore;
    private EndpointHelper.CameraType cameraTypeToRestore;

    private EndpointController.ConferenceListener conferenceListener = new EndpointController.ConferenceListener();

}
