/*
 * Wraps one media engine Call, gates each operation on a small lifecycle, and mirrors the call's
 * reported state into a CallProperties snapshot. A helper is built by one of three factories.
 * initialize() then registers it as the call's event listener and seeds the snapshot from the
 * call. invite() or answer() marks it connected, and most media operations need it both
 * initialized and connected. Event callbacks copy the current snapshot, update the copy, publish
 * it with setProperties() and pass it to the registered Callback. terminate() or cleanup()
 * unregisters the listener, drops the call, handler, configuration and callback, and returns the
 * helper to the uninitialized state.
 */
package com.dallezo.androidvideocalling.logic.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.mediaengine.statistics.CallStatistics;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.CallEventListener;
import com.dallezo.mediaengine.DTMFDigit;
import com.dallezo.mediaengine.DVCallMode;
import com.dallezo.mediaengine.DVCallReasonCode;
import com.dallezo.mediaengine.DVCallState;
import com.dallezo.mediaengine.DVMediaMode;
import com.dallezo.mediaengine.DVPresentationReasonCode;
import com.dallezo.mediaengine.DVPresentationState;
import com.dallezo.mediaengine.DVRemotePeerType;
import com.dallezo.mediaengine.GeneralException;
import com.dallezo.mediaengine.IncomingPresentation;
import com.dallezo.mediaengine.OutgoingPresentation;

import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the call's event listener: getListenerHandler() reports the handler given at
 * construction, and the activity and view hooks return null.
 */
public class CallHelper implements CallEventListener {

    private final static Logger LOG = LoggerFactory.getLogger(CallHelper.class);
    private final static String TAG = CallHelper.class.getSimpleName();

    // error codes
    private static final int CALL_CODE_DECLINED = 603;

    /**
     * Latest published snapshot; the event handlers replace it with an updated copy instead of
     * mutating it, so an instance already handed out by getProperties() is not changed by them.
     */
    private CallProperties callProperties;
    /**
     * Guards callProperties and callInfo, and is also taken while initialize() writes
     * isPresentationOnly.
     */
    private ReentrantLock callPropertiesLock;
    private CallInfo callInfo;
    private Handler handler;
    private MediaEngineConfiguration configuration;
    private Call call;
    /**
     * Fixed at construction: true only for helpers made by createNewIncomingCall().
     */
    private boolean isIncoming;
    /**
     * Becomes true after invite() or answer() succeeds, or starts true for transferred calls;
     * cleanup() resets it. Read and written under callHelperStateLock.
     */
    private boolean isConnected;

    private CallHelperState callHelperState;
    private ReentrantLock callHelperStateLock;

    /**
     * When true, startVideo() refuses to run and onCallState() does not switch on video
     * acceptance.
     */
    private boolean isPresentationOnly = false;

    private Callback callback;
    private ReentrantLock callbackLock;


    /**
     * Every helper starts NOT_INITIALIZED with a placeholder CallInfo of nulls; real values arrive
     * only in initialize().
     */
    private CallHelper(Handler handler,
                       MediaEngineConfiguration configuration,
                       Call call,
                       boolean isIncoming,
                       boolean isConnected) {

        callHelperStateLock = new ReentrantLock();
        callbackLock = new ReentrantLock();
        callInfo = new CallInfo(null, null, null);
        callProperties = new CallProperties();
        callPropertiesLock = new ReentrantLock();

        this.handler = handler;
        this.call = call;
        this.configuration = configuration;
        this.isIncoming = isIncoming;
        this.isConnected = isConnected;
        callHelperState = CallHelperState.CH_STATE_NOT_INITIALIZED;
    }


    /**
     * Outgoing and not yet connected: the state that invite() requires.
     */
    public static CallHelper createNewOutgoingCall(Handler handler,
                                                   MediaEngineConfiguration configuration,
                                                   Call call) {

        return new CallHelper(handler, configuration, call, false, false);
    }


    /**
     * Incoming and not yet connected: the state that answer() and refuse() require.
     */
    public static CallHelper createNewIncomingCall(Handler handler,
                                                   MediaEngineConfiguration configuration,
                                                   Call call) {

        return new CallHelper(handler, configuration, call, true, false);
    }


    /**
     * Starts already connected, so once initialized it is operational without invite() or
     * answer(); acceptTransfer() uses this for the new call.
     */
    public static CallHelper createNewTransferredCall(Handler handler,
                                                      MediaEngineConfiguration configuration,
                                                      Call call) {

        return new CallHelper(handler, configuration, call, false, true);
    }


    /**
     * Fails if called twice, because an initialized helper throws. The listener is registered
     * first, and the state is set to INITIALIZED only after all call getters have succeeded.
     */
    public synchronized void initialize(boolean isPresentationOnly) throws IllegalHelperStateException {
        LOG.trace("initialize()");
        if (isCallHelperInitialized()) {
            throw new IllegalCallHelperStateException(getCallHelperState());
        }

        // initialize call
        call.addEventListener(this);

        // init all needed properties
        com.dallezo.mediaengine.CallInfo callInfo = call.getCallInfo();
        // Builds the first snapshot directly from the call's getters instead of waiting for an
        // event, so getProperties() reflects the call as soon as initialization completes.
        CallProperties properties = new CallProperties();
        properties.setCallProperties(
                call.getCallInfo(),
                call.getState(),
                call.getMode(),
                call.getReasonCode(),
                call.getSIPResultCode(),
                call.getRemotePeerType(),
                call.getHasVideo(),
                call.getVideoMode(),
                call.getHasAudio()
        );
        // Seeds the incoming and outgoing presentation states and reason codes from the call's two
        // presentation objects.
        IncomingPresentation ip = call.getIncomingPresentation();
        properties.setIncomingPresentationState(ip.getPresentationState(), ip.getReasonCode());
        OutgoingPresentation op = call.getOutgoingPresentation();
        properties.setOutgoingPresentationState(op.getPresentationState(), op.getReasonCode());
        properties.setCallID(call.getCallID());
        setProperties(properties);
        // Copies remote contact, display name and URL into this package's CallInfo; the getRemote
        // accessors read only this copy.
        setCallInfo(new CallInfo(callInfo.getRemoteContact(), callInfo.getRemoteDisplayName(), callInfo.getRemoteURL()));

        callPropertiesLock.lock();
        this.isPresentationOnly = isPresentationOnly;
        callPropertiesLock.unlock();

        // Set last, so any exception thrown above leaves isCallHelperInitialized() false.
        setCallHelperState(CallHelperState.CH_STATE_INITIALIZED);
    }


    /**
     * Unlike cleanup(), this throws when not initialized. It hangs up only if the snapshot says
     * the call has not finished yet, then releases everything through cleanup().
     */
    public synchronized void terminate() throws IllegalHelperStateException {
        LOG.trace("terminate()");
        if (!isCallHelperInitialized()) {
            throw new IllegalCallHelperStateException(getCallHelperState());
        }
        if (!getProperties().isCallFinished())
            hangup();
        cleanup();
    }


    public boolean isIncoming() {
        return isIncoming;
    }


    /**
     * Null is allowed; every event handler checks for null and then simply skips the notification.
     */
    public void setCallback(Callback callback) {
        callbackLock.lock();
        this.callback = callback;
        callbackLock.unlock();
    }


    private Callback getCallback() {
        Callback out = null;

        callbackLock.lock();
        try {
            out = callback;
        } finally {
            callbackLock.unlock();
        }

        return out;
    }


    /**
     * Tracks only whether initialize() has completed; connection is tracked separately by
     * isConnected.
     */
    public enum CallHelperState {
        CH_STATE_NOT_INITIALIZED,
        CH_STATE_INITIALIZED
    }


    private CallHelperState getCallHelperState() {
        CallHelperState out = null;

        callHelperStateLock.lock();
        try {
            out = callHelperState;
        } finally {
            callHelperStateLock.unlock();
        }

        return out;
    }


    private void setCallHelperState(CallHelperState callHelperState) {
        callHelperStateLock.lock();
        this.callHelperState = callHelperState;
        callHelperStateLock.unlock();
    }


    /**
     * Reads isConnected under the same lock that invite(), answer() and cleanup() use to change
     * it.
     */
    private boolean isCallConnected() {
        boolean out = false;

        callHelperStateLock.lock();
        try {
            out = isConnected;
        } finally {
            callHelperStateLock.unlock();
        }

        return out;
    }


    /**
     * Reads state and isConnected in one lock hold, so the two values form a consistent pair.
     * Example: a transferred helper after initialize() gives INITIALIZED && true, which is
     * operational.
     */
    private boolean isCallOperational() {
        boolean out = false;

        callHelperStateLock.lock();
        try {
            out = callHelperState == CallHelperState.CH_STATE_INITIALIZED && isConnected;
        } finally {
            callHelperStateLock.unlock();
        }

        return out;
    }


    public boolean isPresentationOnly() {
        boolean out = false;

        callHelperStateLock.lock();
        try {
            out = isPresentationOnly;
        } finally {
            callHelperStateLock.unlock();
        }

        return out;
    }


    /**
     * Used by the public operations as their basic precondition; it never throws.
     */
    public boolean isCallHelperInitialized() {
        boolean out = false;

        callHelperStateLock.lock();
        try {
            out = callHelperState == CallHelperState.CH_STATE_INITIALIZED;
        } finally {
            callHelperStateLock.unlock();
        }

        return out;
    }


    /**
     * Allowed only for an outgoing helper that is not yet connected. It applies the bitrate
     * limits, sets the media offers, sends the invite and marks the helper connected.
     */
    public synchronized void invite(CallProperties.CallMediaType callMediaType) throws IllegalHelperStateException {
        LOG.trace("invite(), callMediaType=" + callMediaType);

        if (!isCallHelperInitialized()) {
            throw new IllegalCallHelperStateException(getCallHelperState());
        }

        // we expect to receive this before the call is established
        callHelperStateLock.lock();
        // ReentrantLock lets getCallHelperState() inside the throw take this same lock again
        // without deadlock.
        try {
            if (isIncoming || isConnected) {
                throw new IllegalCallHelperStateException(getCallHelperState(), isConnected, isIncoming);
            }
        } finally {
            callHelperStateLock.unlock();
        }

        updateCallConfiguration();

        // Only AUDIO_ONLY touches the presentation offer. Example: AUDIO_VIDEO_PRESENTATION sets
        // the video offer to true and leaves the presentation offer as the call already had it,
        // while PRESENTATION_ONLY only switches video off.
        switch (callMediaType) {
            case CALL_MEDIA_TYPE_AUDIO_ONLY:
                call.setOfferVideo(false);
                call.setOfferPresentation(false);
                break;
            case CALL_MEDIA_TYPE_AUDIO_VIDEO_PRESENTATION:
                call.setOfferVideo(true);
                break;
            case CALL_MEDIA_TYPE_PRESENTATION_ONLY:
                call.setOfferVideo(false);
                break;
        }
        call.invite();

        // Marked connected only after call.invite() returns, so an exception from invite() leaves
        // the helper not connected.
        callHelperStateLock.lock();
        isConnected = true;
        callHelperStateLock.unlock();

        LOG.info("New Outgoing Call ID:" + getProperties().getCallID());
    }


    /**
     * Allowed only for an incoming helper that is not yet connected; it mirrors invite() but ends
     * with call.answer().
     */
    public synchronized void answer(CallProperties.CallMediaType callMediaType) throws IllegalHelperStateException {
        LOG.trace("answer()");

        if (!isCallHelperInitialized()) {
            throw new IllegalCallHelperStateException(getCallHelperState());
        }

        // we expect to receive this before the call is established
        callHelperStateLock.lock();
        try {
            if (!isIncoming || isConnected) {
                throw new IllegalCallHelperStateException(getCallHelperState(),
                        isConnected, isIncoming);
            }
        } finally {
            callHelperStateLock.unlock();
        }

        updateCallConfiguration();

        // Audio-only answering also rejects incoming video through setAcceptVideo(false). Other
        // media types keep the call's existing offer and accept settings.
        if (callMediaType == CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_ONLY) {
            call.setOfferVideo(false);
            call.setOfferPresentation(false);
            call.setAcceptVideo(false);
        }

        call.answer();

        callHelperStateLock.lock();
        isConnected = true;
        callHelperStateLock.unlock();

        LOG.info("New Incoming Call ID:" + getProperties().getCallID());
    }


    /**
     * Needs an initialized, incoming, not-yet-connected helper. It changes neither the connected
     * flag nor the lifecycle state, so cleanup() is still required afterwards.
     */
    public synchronized void refuse() throws IllegalHelperStateException {
        LOG.trace("refuse()");
        if (!isCallHelperInitialized() || isCallConnected() || !isIncoming()) {
            throw new IllegalCallHelperStateException(getCallHelperState(), isCallConnected(), isIncoming());
        }

        call.refuse(CALL_CODE_DECLINED);
        LOG.info("Incoming Call Refused");
    }

    /**
     * Needs an operational helper. It returns a new helper for the transferred call, which starts
     * connected but NOT_INITIALIZED, so the caller must call initialize() on it. This helper keeps
     * its own call.
     */
    public synchronized CallHelper acceptTransfer() throws IllegalHelperStateException {
        LOG.trace("answer()");

        if (!isCallOperational()) {
            throw new IllegalCallHelperStateException(getCallHelperState(), isCallConnected());
        }

        // accept the transfer and wrap the new call in a helper
        Call newTransferredCall = call.acceptTransfer();
        // A null call from the engine is turned into an immediate failure, so no helper is ever
        // built around a null call.
        if (newTransferredCall == null) {
            throw new NullPointerException("CH.acceptTransfer(): call.acceptTransfer() returned null");
        }

        LOG.info("New Transferred Call ID:" + newTransferredCall.getCallID());

        return createNewTransferredCall(handler, configuration, newTransferredCall);
    }


    /**
     * Needs only INITIALIZED, not connected, so it also works on a call that was never invited or
     * answered. Media surfaces are detached and outgoing presentation is stopped before
     * call.hangup().
     */
    public synchronized void hangup() throws IllegalHelperStateException {
        LOG.trace("hangup()");

        if (getCallHelperState() != CallHelperState.CH_STATE_INITIALIZED) {
            throw new IllegalCallHelperStateException(getCallHelperState(), isCallConnected());
        }

        // stop the media operations before hanging up

        if (callProperties.isIncomingPresentationActive()) {
            IncomingPresentation im = call.getIncomingPresentation();
            if (im != null)
                im.setVideoWindowHandle(null);
        }
        // Detaches the main video surface by passing null.
        call.setVideoWindowHandle(null);

        // Stops the outgoing presentation while it is still starting as well as when it is active.
        if (callProperties.isOutgoingPresentationStarting() || callProperties.isOutgoingPresentationActive()) {
            OutgoingPresentation outgoingPresentation = call.getOutgoingPresentation();
            outgoingPresentation.stopPresentation();
        }

        call.hangup();
    }


    /**
     * A no-op with a warning when not initialized, so calling it again after terminate() does not
     * throw.
     */
    public synchronized void cleanup() throws IllegalHelperStateException {
        LOG.trace("cleanup()");

        if (!isCallHelperInitialized()) {
            LOG.warn("unable to cleanup - not initialized");
            return;
        }

        if (callProperties.isIncomingPresentationActive()) {
            IncomingPresentation im = call.getIncomingPresentation();
            if (im != null)
                im.setVideoWindowHandle(null);
        }

        call.setVideoWindowHandle(null);

        // The listener is removed before the call reference is dropped, so no further events reach
        // this helper through that call.
        call.removeEventListener(this);
        call = null;
        handler = null;
        configuration = null;
        setCallback(null);

        // State and connected flag are reset together under one lock, so isCallOperational() never
        // sees a half-reset pair.
        callHelperStateLock.lock();
        isConnected = false;
        callHelperState = CallHelperState.CH_STATE_NOT_INITIALIZED;
        callHelperStateLock.unlock();
    }


    /**
     * Passing null detaches the surface; hangup() and cleanup() rely on this.
     */
    public synchronized void setVideoWindowHandle(Surface videoWindowHandle) throws IllegalHelperStateException {
        LOG.trace("setVideoWindowHandle()");

        if (!isCallOperational()) {
            throw new IllegalCallHelperStateException(getCallHelperState(), isCallConnected());
        }
        call.setVideoWindowHandle(videoWindowHandle);
    }


    public synchronized void setPresentationWindowHandle(Surface videoWindowHandle) throws IllegalHelperStateException {
        LOG.trace("setPresentationWindowHandle()");

        if (!isCallOperational()) {
            throw new IllegalCallHelperStateException(getCallHelperState(), isCallConnected());
        }
        // Has no effect when the call has no incoming presentation object.
        IncomingPresentation im = call.getIncomingPresentation();
        if (im != null)
            im.setVideoWindowHandle(videoWindowHandle);
    }


    public synchronized void sendDTMFTone(DTMFDigit dtmfDigit) throws IllegalHelperStateException {
        LOG.trace("sendDTMFTone()");

        if (!isCallOperational()) {
            throw new IllegalCallHelperStateException(getCallHelperState(), isCallConnected());
        }
        call.sendDTMFTone(dtmfDigit);
    }


    /**
     * Needs an operational helper. Failures from the engine are printed and not rethrown, so the
     * caller gets no exception when the start fails.
     */
    public synchronized void startOutgoingPresentation() throws IllegalHelperStateException {
        LOG.trace("startOutgoingPresentation()");

        if (!isCallOperational()) {
            throw new IllegalCallHelperStateException(getCallHelperState(), isCallConnected());
        }

        try {
            OutgoingPresentation outgoingPresentation = call.getOutgoingPresentation();
            outgoingPresentation.startImagePresentation();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void stopOutgoingPresentation() throws IllegalHelperStateException {
        LOG.trace("stopOutgoingPresentation()");

        if (!isCallOperational()) {
            throw new IllegalCallHelperStateException(getCallHelperState(), isCallConnected());
        }
        OutgoingPresentation outgoingPresentation = call.getOutgoingPresentation();
        outgoingPresentation.stopPresentation();
    }


    /**
     * Renegotiates the media of a live call. PRESENTATION_ONLY is rejected, so only AUDIO_ONLY and
     * AUDIO_VIDEO_PRESENTATION reach updateCall().
     */
    public synchronized void switchCallType(CallProperties.CallMediaType callMediaType)
            throws IllegalHelperStateException, IllegalArgumentException {

        LOG.trace("switchCallType(): callType=" + callMediaType);

        if (!isCallOperational()) {
            throw new IllegalCallHelperStateException(getCallHelperState(), isCallConnected());
        }

        // invalid call type
        if (callMediaType == CallProperties.CallMediaType.CALL_MEDIA_TYPE_PRESENTATION_ONLY) {
            throw new IllegalArgumentException("Invalid call media type " + callMediaType);
        }

        // to switch to Audio Only, we need to stop presentation if there is one
        if (callMediaType == CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_ONLY) {
            // first make sure that presentation is properly stopped
            OutgoingPresentation outgoingPresentation = call.getOutgoingPresentation();
            // Stops the presentation only when it is neither inactive nor already stopping, so no
            // second stop request is sent.
            if (outgoingPresentation != null) {
                DVPresentationState presentationState = outgoingPresentation.getPresentationState();
                if (presentationState != DVPresentationState.DVPS_INACTIVE &&
                        presentationState != DVPresentationState.DVPS_STOPPING) {
                    outgoingPresentation.stopPresentation();
                }
            }
        }

        // Example: AUDIO_ONLY gives video false, mode DVMM_INVALID and presentation false;
        // AUDIO_VIDEO_PRESENTATION gives video true, mode DVMM_ANYMODE and presentation true.
        boolean isPresentationAllowed = (callMediaType != CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_ONLY);
        boolean isVideoEnabled = (callMediaType != CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_ONLY);

        // Audio Only disables video and presentation and invalidates the video mode,
        // otherwise video and presentation are offered with ANY Video Mode.

        int videoMode = (callMediaType == CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_ONLY) ? DVMediaMode.DVMM_INVALID : DVMediaMode.DVMM_ANYMODE;
        updateCall(isVideoEnabled, videoMode, isPresentationAllowed);
    }


    /**
     * Presentation-only helpers are rejected with the base exception type.
     */
    public synchronized void startVideo() throws IllegalHelperStateException, IllegalArgumentException {
        LOG.trace("startVideo()");

        if (!isCallOperational()) {
            throw new IllegalCallHelperStateException(getCallHelperState(), isCallConnected());
        }

        if (isPresentationOnly()) {
            throw new IllegalHelperStateException("Can't start video in presentation only mode");
        }

        CallProperties properties = getProperties();
        // A call without video is escalated to a full AUDIO_VIDEO_PRESENTATION switch. A call that
        // already sends video only logs a warning. Otherwise the call is reinvited with
        // DVMM_ANYMODE.
        if (!properties.isHasVideo()) {
            // we are in audio-only mode
            // need to switch to audio-video for the start video to work
            switchCallType(CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_VIDEO_PRESENTATION);
        } else {
            // we are in correct video mode - set video bit
            if (properties.hasOutgoingVideo()) {
                LOG.warn("startVideo(): outgoing video already started. " + properties.getVideoMode());
            } else {
                int mediaMode = DVMediaMode.DVMM_ANYMODE;
                updateCall(true, mediaMode, true);
            }
        }
    }


    /**
     * Stops only the local video send and keeps the call's video channel. It logs a warning if the
     * call has no video or is not sending any.
     */
    public synchronized void stopVideo() throws IllegalHelperStateException, IllegalArgumentException {
        LOG.trace("stopVideo()");

        if (!isCallOperational()) {
            throw new IllegalCallHelperStateException(getCallHelperState(), isCallConnected());
        }

        CallProperties properties = getProperties();
        if (!properties.isHasVideo()) {
            // we are in audio-only mode
            LOG.warn("stopVideo(): call does not have video!");
        } else {
            if (properties.hasOutgoingVideo()) {
                CallProperties.MediaMode mode = properties.getVideoMode();
                // Builds the new mode as a bit mask. Example: from SENDRECV it becomes
                // DVMM_INACTIVE | DVMM_RECVONLY, so remote video keeps arriving; from any other
                // mode it becomes DVMM_INACTIVE alone.
                int mediaMode = DVMediaMode.DVMM_INACTIVE;
                if (mode == CallProperties.MediaMode.SENDRECV)
                    mediaMode |= DVMediaMode.DVMM_RECVONLY;
                updateCall(true, mediaMode, true);
            } else {
                LOG.warn("startVideo(): outgoing video already stopped. " + properties.getVideoMode());
            }
        }
    }


    /**
     * Applies the three offer settings and then reinvites. A GeneralException is only logged, and
     * the snapshot is not touched here; it changes only when the event handlers report new state.
     */
    private void updateCall(boolean isVideoEnabled, int videoMode, boolean isPresentationAllowed) {
        LOG.trace("updateCall(): enableVideo: " + isVideoEnabled + ", videoMode = " + videoMode + " , enablePresentation = " + isPresentationAllowed);
        call.setOfferVideo(isVideoEnabled);
        call.setAllowedVideoMode(videoMode);
        call.setOfferPresentation(isPresentationAllowed);
        try {
            call.reinvite();
        } catch (GeneralException e) {
            LOG.warn("reinvite(): Failed to update call! " + e.getMessage());
        }
    }


    /**
     * Unlike the other accessors, an uninitialized helper gives false here instead of an
     * exception. The answer comes from the cached snapshot.
     */
    public boolean isCallAlive() {
        LOG.trace("isCallAlive()");

        if (!isCallHelperInitialized()) {
            return false;
        }
        CallProperties properties = getProperties();
        return properties.isCallAlive();
    }


    /**
     * Returns the value captured at initialize(); onUpdatedInfo() does not refresh callInfo.
     */
    public synchronized String getRemoteContact() throws IllegalHelperStateException {
        LOG.trace("getRemoteContact()");

        if (!isCallHelperInitialized()) {
            throw new IllegalCallHelperStateException(getCallHelperState());
        }

        callPropertiesLock.lock();
        try {
            return callInfo.getRemoteContact();
        } finally {
            callPropertiesLock.unlock();
        }
    }


    public synchronized String getCallRemoteDisplayName() throws IllegalHelperStateException {
        LOG.trace("getCallRemoteDisplayName()");
        if (!isCallHelperInitialized()) {
            throw new IllegalCallHelperStateException(getCallHelperState());
        }

        callPropertiesLock.lock();
        try {
            return callInfo.getRemoteDisplayName();
        } finally {
            callPropertiesLock.unlock();
        }
    }


    public synchronized String getCallRemoteURL() throws IllegalHelperStateException {
        LOG.trace("getCallRemoteURI()");
        if (!isCallHelperInitialized()) {
            throw new IllegalCallHelperStateException(getCallHelperState());
        }

        callPropertiesLock.lock();
        try {
            return callInfo.getRemoteURL();
        } finally {
            callPropertiesLock.unlock();
        }
    }


    /**
     * Copies the four bitrate limits from the configuration onto the call. invite() and answer()
     * call it before starting the call.
     */
    private synchronized void updateCallConfiguration() throws IllegalHelperStateException {
        LOG.debug("Applying CallSettings to Call");

        if (getCallHelperState() != CallHelperState.CH_STATE_INITIALIZED) {
            throw new IllegalCallHelperStateException(getCallHelperState(), isCallConnected());
        }

        // Apply settings to call
        call.setMaximumReceiveBitrate(configuration.getMaximumReceiveBitrate());
        call.setPreferredReceiveBitrate(configuration.getPreferredReceiveBitrate());
        call.setMaximumTransmitBitrate(configuration.getMaximumTransmitBitrate());
        call.setMinimumTransmitBitrate(configuration.getMinimumTransmitBitrate());
    }


    /**
     * The previous result is handed to the new CallStatistics before the call's data is loaded and
     * calculate() runs. The returned object can be passed back as lastFetch on the next call.
     */
    public synchronized CallStatistics getStatistics(CallStatistics lastFetch) throws IllegalHelperStateException {
        LOG.trace("getStatistics()");

        if (!isCallHelperInitialized()) {
            throw new IllegalCallHelperStateException(getCallHelperState());
        }

        CallStatistics callStatistics = new CallStatistics(lastFetch);
        callStatistics.setData(call);
        callStatistics.calculate();

        return callStatistics;
    }


    /**
     * Returns the shared snapshot reference itself, not a copy; the event handlers only ever
     * replace it.
     */
    public CallProperties getProperties() {
        CallProperties out = null;

        callPropertiesLock.lock();
        try {
            out = callProperties;
        } finally {
            callPropertiesLock.unlock();
        }

        return out;
    }


    public void setProperties(CallProperties properties) {
        callPropertiesLock.lock();
        callProperties = properties;
        callPropertiesLock.unlock();
    }


    public CallInfo getCallInfo() {
        CallInfo out = null;
        callPropertiesLock.lock();
        try {
            out = callInfo;
        } finally {
            callPropertiesLock.unlock();
        }

        return out;
    }


    public void setCallInfo(CallInfo callInfo) {
        callPropertiesLock.lock();
        this.callInfo = callInfo;
        callPropertiesLock.unlock();
    }


    /**
     * Returns null after cleanup(), because cleanup() clears the handler.
     */
    @Override
    public Handler getListenerHandler() {
        return handler;
    }


    @Override
    public Activity getListenerActivity() {
        return null;
    }


    @Override
    public View getListenerView() {
        return null;
    }


    /**
     * Rebuilds the snapshot from the event and the call's getters, publishes it, adjusts video
     * acceptance and the camera, then notifies the callback.
     */
    @Override
    public void onCallState(Call _call, DVCallState callState, DVCallMode callMode,
                            DVCallMode localCallMode, DVCallReasonCode reasonCode, int errorDescription) {

        LOG.info("onCallState - call_id: " + _call.getCallID() + " state: " + callState + " mode: " + callMode + " reasonCode: " + reasonCode + " sipResultCode: " + errorDescription);
        // Works on a copy so readers holding the old snapshot never see a partial update.
        CallProperties callProperties = new CallProperties(getProperties());
        try {
            com.dallezo.mediaengine.CallInfo callInfo = _call.getCallInfo();
            DVRemotePeerType remotePeerType = _call.getRemotePeerType();
            boolean hasVideo = _call.getHasVideo();
            int videoMode = _call.getVideoMode();
            boolean hasAudio = _call.getHasAudio();
            callProperties.setCallProperties(callInfo, callState, callMode, reasonCode, errorDescription, remotePeerType, hasVideo, videoMode, hasAudio);
        } catch (GeneralException e) {
            e.printStackTrace();
            // Fallback when a getter fails: peer type becomes unknown, video mode becomes 0, and
            // hasVideo and hasAudio keep their previous snapshot values.
            callProperties.setCallProperties(_call.getCallInfo(), callState, callMode, reasonCode, errorDescription, DVRemotePeerType.DV_REMOTE_PEER_UNKNOWN, callProperties.isHasVideo(), 0, callProperties.isHasAudio());
        }

        String sipInviteWarningMessage = null;
        // The SIP warning text is optional; any failure while reading it leaves it null in the
        // snapshot.
        try {
            sipInviteWarningMessage = _call.getCallInfo().getSignalingInfo().getSIPInviteWarningMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        callProperties.setSipInviteWarningMessage(sipInviteWarningMessage);
        // Published before the side effects and the callback, so getProperties() already shows the
        // new state while they run.
        setProperties(callProperties);

        LOG.trace("onCallState(): video mode = " + callProperties.getVideoMode());

        // On local hold in DVCS_MODE_OFFERING, the current camera mute state is applied again
        // through the service's endpoint controller.
        if (callProperties.isOnLocalHold() && callState == DVCallState.DVCS_MODE_OFFERING) {
            try {
                // re-apply the current camera mute state while on local hold
                VideoCallingService.getEndpointController().muteCamera(VideoCallingService.getEndpointController().getMediaControlsState().isCameraMuted());
            } catch (IllegalControllerStateException e) {
                e.printStackTrace();
            }
        }

        // Once the call is established, not presentation-only and not on hold, incoming video is
        // accepted. The allowed mode is DVMM_ANYMODE when video is present and being sent;
        // otherwise it is DVMM_INACTIVE | DVMM_RECVONLY.
        if (callState == DVCallState.DVCS_ESTABLISHED && !isPresentationOnly() && !callProperties.isOnHold()) {
            _call.setAcceptVideo(true);
            if (callProperties.isHasVideo() && callProperties.hasOutgoingVideo())
                _call.setAllowedVideoMode(DVMediaMode.DVMM_ANYMODE);
            else {
                // no outgoing video: allow receiving only
                int mode = DVMediaMode.DVMM_INACTIVE;
                mode |= DVMediaMode.DVMM_RECVONLY;
                _call.setAllowedVideoMode(mode);
            }
        }

        // The callback receives the same snapshot instance that was just published.
        Callback callback = getCallback();
        if (callback != null) {
            callback.onCallStateChanged(callProperties);
        }
    }


    @Override
    public void onIncomingPresentationState(Call _call, DVPresentationState presentationState,
                                            DVPresentationReasonCode presentationReasonCode) {

        LOG.debug("onIncomingPresentationState: presentationState=" + presentationState + ", reasonCode=" + presentationReasonCode);
        // Same copy, update, publish and notify sequence as onCallState(), limited to the incoming
        // presentation state.
        CallProperties callProperties = new CallProperties(getProperties());
        callProperties.setIncomingPresentationState(presentationState, presentationReasonCode);
        setProperties(callProperties);
        Callback callback = getCallback();
        if (callback != null) {
            callback.onIncomingPresentationState(_call, callProperties);
        }
    }


    @Override
    public void onOutgoingPresentationState(Call _call, DVPresentationState presentationState,
                                            DVPresentationReasonCode reasonCode) {

        LOG.debug("onOutgoingPresentationState: presentationState=" + presentationState + ", reasonCode=" + reasonCode);
        // Same sequence for the outgoing presentation state.
        CallProperties callProperties = new CallProperties(getProperties());
        callProperties.setOutgoingPresentationState(presentationState, reasonCode);
        setProperties(callProperties);

        Callback callback = getCallback();
        if (callback != null) {
            callback.onOutgoingPresentationState(_call, callProperties);
        }
    }


    /**
     * Only logs; the stored CallInfo keeps its values from initialize().
     */
    @Override
    public void onUpdatedInfo(Call _call, com.dallezo.mediaengine.CallInfo callInfo) {
        LOG.debug("onUpdatedInfo()");
    }


    @Override
    public void onTransferOffered(Call _call, String targetURL, String targetDisplayName) {
        // The target URL and display name are only logged; the callback receives no arguments and
        // would use acceptTransfer() to proceed.
        LOG.debug("onTransferOffered: targetURL=" + targetURL + ", targetDisplayName=" + targetDisplayName);
        Callback callback = getCallback();
        if (callback != null) {
            callback.onTransferOffered();
        }
    }

    @Override
    public void onUpdatedFECCState(Call call) {
    }

    /**
     * Receives every event after the snapshot has been updated; set through setCallback() and
     * cleared by cleanup().
     */
    public interface Callback {

        void onCallStateChanged(final CallProperties callProperties);

        void onIncomingPresentationState(Call _call, final CallProperties callProperties);

        void onOutgoingPresentationState(Call _call, final CallProperties callProperties);

        void onTransferOffered();
    }


    /**
     * Messages carry the lifecycle state and, depending on the constructor, the connected and
     * incoming flags.
     */
    private class IllegalCallHelperStateException extends IllegalHelperStateException {

        public IllegalCallHelperStateException(CallHelperState callHelperState) {
            super("Illegal state of CallHelper object: state=" + callHelperState);
        }


        public IllegalCallHelperStateException(CallHelperState callHelperState, boolean isConnected) {
            super("Illegal state of CallHelper object: state=" + callHelperState + ", isConnected=" + isConnected);
        }


        public IllegalCallHelperStateException(CallHelperState callHelperState, boolean isConnected, boolean isIncoming) {
            super("Illegal state of CallHelper object: state=" + callHelperState + ", isConnected=" + isConnected + ", isIncoming=" + isIncoming);
        }

    }


    /**
     * Unlike the other operations, hold() and resume() are not synchronized and do no state check;
     * they call the engine directly.
     */
    public void hold() {
        call.hold();
    }


    public void resume() {
        call.resume();
    }

}
