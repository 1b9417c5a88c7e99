/*
 * CallController sits between a UI-facing Callback and the media-engine helpers (EndpointHelper,
 * CallHelper, ConferenceHelper). Requests such as start, answer, hang up, DTMF and presentation
 * are wrapped in AsyncExecutor tasks, and each task re-checks controller and call state before it
 * calls a helper. Media-engine events come back through the CallHelper.Callback and
 * ConferenceHelper.Callback methods; these update shared fields, promote transferred or pending
 * incoming calls, and forward the result to the Callback. The current, incoming, transferred and
 * conference helpers are swapped as a group under one lock, with separate locks for controller
 * state, call bookkeeping and the presentation image. initialize() must run before any call work
 * and terminate() after it, and each of these throws if called out of order.
 */
package com.dallezo.androidvideocalling.logic.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

import com.dallezo.androidvideocalling.data.CallsTable;
import com.dallezo.androidvideocalling.logic.mediaengine.CallHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.mediaengine.ConferenceHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.events.OutgoingPresentationStartFailedEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.androidvideocalling.logic.service.exceptions.ValidationException;
import com.dallezo.androidvideocalling.prefs.MissedCallsPrefs;
import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.Conference;
import com.dallezo.mediaengine.DTMFDigit;
import com.dallezo.mediaengine.DVConferenceControlReasonCode;
import com.dallezo.mediaengine.DVParticipantReasonCode;
import com.dallezo.mediaengine.DVParticipantState;
import com.dallezo.mediaengine.OutgoingPresentationPicture;
import com.dallezo.mediaengine.Participants;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class serves as the top layer for all actions, made like make call, hang up, etc..
 * It synchronizes all actions and allows to execute them only if they are allowed according
 * to the current state of CallController.
 */
public class CallController implements CallHelper.Callback, ConferenceHelper.Callback
{
    private static final Logger LOG = LoggerFactory.getLogger(CallController.class);

    /**
     * Ring timeout in milliseconds for outgoing calls: 180 * 1000 = 180000 ms, or three minutes,
     * after which startOutgoingCallTimeoutRunnable hangs up a call that has not been established.
     */
    private static final long OUTGOING_CALL_RING_TIMEOUT = 180 * 1000;

    /**
     * Shared display options for loading presentation images: cached on disk, rotated according to
     * EXIF data, and decoded with ImageScaleType.NONE so the full-size bitmap reaches the loading
     * listener, which does its own rescaling.
     */
    private static DisplayImageOptions imageLoaderDisplayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.NONE)
            .build();

    /**
     * Maps dial-pad key indexes to engine DTMF digits; sendDTMFSignal drops any index that is not
     * a key here.
     */
    private static final Map<Integer, DTMFDigit> DTMF_MAP = createDTMFMap();

    /**
     * Builds the table once for the static field: indexes 0 to 9 map to the matching digits, 10 to
     * asterisk and 11 to pound, and the result is wrapped as unmodifiable so it cannot change
     * after class loading.
     */
    private static Map<Integer, DTMFDigit> createDTMFMap()
    {
        Map<Integer, DTMFDigit> dialPadToDTMFMap = new HashMap<Integer, DTMFDigit>();
        dialPadToDTMFMap.put(0,  DTMFDigit.DTMF_ZERO);
        dialPadToDTMFMap.put(1,  DTMFDigit.DTMF_ONE);
        dialPadToDTMFMap.put(2,  DTMFDigit.DTMF_TWO);
        dialPadToDTMFMap.put(3,  DTMFDigit.DTMF_THREE);
        dialPadToDTMFMap.put(4,  DTMFDigit.DTMF_FOUR);
        dialPadToDTMFMap.put(5,  DTMFDigit.DTMF_FIVE);
        dialPadToDTMFMap.put(6,  DTMFDigit.DTMF_SIX);
        dialPadToDTMFMap.put(7,  DTMFDigit.DTMF_SEVEN);
        dialPadToDTMFMap.put(8,  DTMFDigit.DTMF_EIGHT);
        dialPadToDTMFMap.put(9,  DTMFDigit.DTMF_NINE);
        dialPadToDTMFMap.put(10, DTMFDigit.DTMF_ASTERISK);
        dialPadToDTMFMap.put(11, DTMFDigit.DTMF_POUND);
        return Collections.unmodifiableMap(dialPadToDTMFMap);
    }

    /**
     * The reason of having locks for all properties is that all operations with them
     * are done in non-main thread (execute async)
     * and they are also accessed from main thread (for example, in onCallStateChanged).
     */
    private ReentrantLock callControllerStateLock = new ReentrantLock();// Guards controller state
    /**
     * Taken for every read and write of callHelper, incomingCall, transferredCallHelper and
     * conferenceHelper through the getters and setters, so a group of swaps is seen as a whole by
     * other threads.
     */
    private ReentrantLock mediaEngineHelpersLock = new ReentrantLock(); // Guards media engine helper settings
    private ReentrantLock outgoingPresentationImageLock = new ReentrantLock();  // Guards presentation image
    /**
     * Guards the per-call bookkeeping: callStartTime, callDbId, lastCallFinishedErrorCode and
     * isRemoteDisplayNameSavedToDb.
     */
    private ReentrantLock callControllerPropertiesLock = new ReentrantLock();

    /**
     * Wall-clock millis when the current call was first seen established; initializeCall resets it
     * to 0 and onCallStateChanged fills it only while it is still 0, so later state changes do not
     * move it.
     */
    private long callStartTime;
    /**
     * Row id of the current call in CallsTable; startCallSync passes -1 when saving the row threw
     * a ValidationException.
     */
    private long callDbId;
    private Callback callback;
    private Context context;
    private Handler handler;
    private EndpointHelper endpointHelper;
    private CallHelper callHelper;

    /**
     * Created in initialize() and dropped in terminate(); notified with onCallStart when a call or
     * transferred call is set up and with onCallStop on hang-up, cleanup and terminate.
     */
    private CallLifetimeHandler callLifetimeHandler;

    /**
     * Written only through setCallControllerState and read only through getCallControllerState,
     * both under callControllerStateLock.
     */
    private CallControllerState callControllerState;

    // Outgoing presentation is active, as last reported by the call.
    private boolean isOutgoingPresentationActive = false;

    // Outgoing presentation is being started, as last reported by the call.
    private boolean isOutgoingPresentationStarting = false;
    /**
     * Last frame handed to the presentation encoder, kept so getPresentationImage can return it;
     * cleared when a call starts, when presentation stops and on cleanup.
     */
    private Bitmap outgoingPresentationImage;

    /**
     * Set by hold() to record whether an active outgoing presentation was paused for an incoming
     * or an outgoing call; onCallStart clears both flags for the next call.
     */
    public boolean isOutgoingPresentationInterruptedByIncomingCall = false;
    public boolean isOutgoingPresentationInterruptedByOutgoingCall = false;


    /**
     * An offered call that the user has not yet answered, paired with the conference helper that
     * came with it, if any.
     */
    private class IncomingCall
    {
        private CallHelper call;
        private ConferenceHelper conference;
        private boolean isAudioOnly;
        /**
         * True when the user accepted this call while another call was still alive; the current
         * call is then hung up first and onCallStateChanged completes the accept when that call
         * ends.
         */
        private boolean isPendingAccept;

        public IncomingCall(CallHelper call, ConferenceHelper conference)
        {
            this.call = call;
            this.conference = conference;
        }

        public CallHelper getCall()
        {
            return call;
        }

        public ConferenceHelper getConference()
        {
            return conference;
        }

        public boolean isAudioOnly()
        {
            return isAudioOnly;
        }

        public void setAudioOnly(boolean audioOnly)
        {
            isAudioOnly = audioOnly;
        }

        public boolean isPendingAccept()
        {
            return isPendingAccept;
        }

        public void setPendingAccept(boolean pendingAccept)
        {
            isPendingAccept = pendingAccept;
        }
    }
    /**
     * At most one offered call is kept; onIncomingCallSync rejects a second offer while this is
     * set.
     */
    private IncomingCall incomingCall;

    /**
     * Set to true for answered incoming calls, whose row processIncomingCallSync wrote with the
     * remote display name, and false for outgoing calls, whose row startCallSync wrote with a null
     * name.
     */
    private boolean isRemoteDisplayNameSavedToDb;
    /**
     * Set when the current call is attached to a conference, either by invitation or by accepting
     * an incoming conference call; cleared by callCleanup.
     */
    private boolean isCalledIntoConference;
    private boolean isConferenceCallEstablished;
    /**
     * Set while the conference asks for a user action and cleared when the action completes or the
     * call is cleaned up.
     */
    private boolean isUserActionRequired;
    /**
     * Last surface given to attachVideoWindowHandle, held weakly so the controller does not keep a
     * released view alive; it is re-applied when a call becomes established or an incoming call is
     * accepted.
     */
    private WeakReference<Surface> attachedSurface;
    /**
     * Starts as UNKNOWN, is reset to SUCCESS by initializeCall and takes the engine's finished
     * error code when a call ends, so it outlives the call for later queries.
     */
    private CallProperties.CallFinishedErrorCode lastCallFinishedErrorCode =
            CallProperties.CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_UNKNOWN;

    /**
     * Call created by accepting a transfer; it becomes the current call only if it is still alive
     * when the original call ends.
     */
    private CallHelper transferredCallHelper;
    private ConferenceHelper conferenceHelper;

    /**
     * Immutable snapshot of remote URI, display name and audio-only flag for the active or offered
     * call; getCallInfo and getIncomingCallInfo derive the audio-only flag as the inverse of the
     * call's has-video property.
     */
    public static class CallInfo
    {
        private String remoteURI;
        private String remoteDisplayName;
        private boolean isAudioOnly;

        CallInfo(String remoteURI, String remoteDisplayName, boolean isAudioOnly)
        {
            this.remoteURI = remoteURI;
            this.remoteDisplayName = remoteDisplayName;
            this.isAudioOnly = isAudioOnly;
        }

        public String getRemoteURI()
        {
            return remoteURI;
        }

        public String getRemoteDisplayName()
        {
            return remoteDisplayName;
        }

        public boolean isAudioOnly()
        {
            return isAudioOnly;
        }
    }

    /**
     * Events the controller reports upward, plus two methods through which it reads and pushes the
     * media controls state such as mic and camera mute.
     */
    @SuppressWarnings("UnusedParameters")
    public interface Callback
    {
        void onCallCreated(CallProperties.CallMediaType callMediaType);
        void onIncomingCall(String displayName, String remoteUrl, boolean isAudioOnly);
        void onCallDeclined();
        void onCallStateChanged(CallProperties callProperties);

        void onOutgoingPresentationState(CallProperties callProperties);
        void onOutgoingPresentationStarted();
        void onOutgoingPresentationStopped(boolean isStartFailed);

        void onIncomingPresentationState(CallProperties callProperties);
        void onConferenceCallEstablished();
        MediaControlsState getMediaControlsState();
        void setMediaControls(MediaControlsState mediaControlsState, EnumSet<MediaControlsState.Flag> controlsChanged);

        void onSelfParticipantStateChanged(DVParticipantState state, DVParticipantReasonCode participantReason);
        void onPendingUserAction();
        void onUserActionComplete(DVConferenceControlReasonCode reasonCode);

        void onOutgoingPresentationStartFailed(OutgoingPresentationStartFailedEvent.ErrorCode errorCode);
    }

    /**
     * Leaves the controller NOT_INITIALIZED; initialize() must be called before any call can be
     * started or accepted.
     */
    public CallController(Callback callback, Context context, Handler handler, EndpointHelper endpointHelper)
    {
        this.callback = callback;
        this.context = context;
        this.handler = handler;
        this.endpointHelper = endpointHelper;
        setCallControllerState(CallControllerState.CC_STATE_NOT_INITIALIZED);
    }

    /**
     * This method must be called before any communication is taking place
     *
     * @throws IllegalControllerStateException if CallController has already been initialized
     */
    synchronized void initialize() throws IllegalControllerStateException
    {
        LOG.trace("initialize()");
        // A second initialize() without terminate() throws instead of replacing the lifetime
        // handler and helpers.
        if (isCallControllerInitialized())
            throw new IllegalCallControllerStateException(getCallControllerState());

        LOG.info("Initializing CallController");

        // Configures the ImageLoader singleton that startOutgoingPresentationImage later uses to
        // load presentation images from file paths.
        initImageLoader(context);

        callLifetimeHandler = new CallLifetimeHandler(context);

        // Clears every helper slot so that no helper left from an earlier session is treated as
        // active.
        mediaEngineHelpersLock.lock();
        incomingCall = null;
        callHelper = null;
        transferredCallHelper = null;
        conferenceHelper = null;
        mediaEngineHelpersLock.unlock();

        setCallControllerState(CallControllerState.CC_STATE_INITIALIZED);
    }

    /**
     * This method must be called after all communication is finished
     *
     * @throws IllegalControllerStateException if CallController has not been initialized
     */
    synchronized void terminate() throws IllegalControllerStateException, IllegalHelperStateException
    {
        LOG.trace("terminate()");
        if (!isCallControllerInitialized())
            throw new IllegalCallControllerStateException(getCallControllerState());

        LOG.info("Terminating CallController");

        callLifetimeHandler.onCallStop();
        callLifetimeHandler = null;

        // Takes each helper out of its field under the lock, so the getters return null from here
        // on; the helpers themselves are terminated after the lock is released, so the lock is not
        // held across helper calls.
        mediaEngineHelpersLock.lock();
        CallHelper callHelper = this.callHelper;
        this.callHelper = null;
        CallHelper incomingCall = this.incomingCall != null ? this.incomingCall.getCall() : null;
        this.incomingCall = null;
        CallHelper transferredCallHelper = this.transferredCallHelper;
        this.transferredCallHelper = null;
        ConferenceHelper conferenceHelper = this.conferenceHelper;
        this.conferenceHelper = null;
        mediaEngineHelpersLock.unlock();

        // Each helper is terminated independently; if any terminate throws, the remaining ones are
        // skipped and the state stays INITIALIZED.
        if (callHelper != null)
            callHelper.terminate();
        if (incomingCall != null)
            incomingCall.terminate();
        if (transferredCallHelper != null)
            transferredCallHelper.terminate();
        if (conferenceHelper != null)
            conferenceHelper.terminate();
        setCallControllerState(CallControllerState.CC_STATE_NOT_INITIALIZED);
    }

    /**
     * Returns true if initialized, false otherwise.
     * Called internally by other methods to check initialization state.
     *
     * @return true if initialized, false otherwise.
     */
    boolean isCallControllerInitialized()
    {
        return getCallControllerState() == CallControllerState.CC_STATE_INITIALIZED;
    }

    public Handler getHandler()
    {
        return handler;
    }

    /**
     * A call counts as active whenever a current CallHelper is set, even one that has finished and
     * is waiting for cleanup; isCallAlive adds a check of the call's own state.
     */
    public boolean isCallActive()
    {
        return getCallControllerState() == CallControllerState.CC_STATE_INITIALIZED && getCallHelper() != null;
    }

    public boolean isTransferredCallActive()
    {
        return getCallControllerState() == CallControllerState.CC_STATE_INITIALIZED && getTransferredCall() != null;
    }

    public boolean isOutgoingPresentationActive()
    {
        return isOutgoingPresentationActive;
    }

    public boolean isCalledIntoConference()
    {
        return isCalledIntoConference;
    }

    public boolean isConferenceCallEstablished()
    {
        return isConferenceCallEstablished;
    }

    /**
     * Posted by startCall and removed by onCallStateChanged once the call is established, finished
     * or failed; if it still fires, it hangs up a call that is active but not established.
     */
    private final Runnable startOutgoingCallTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // getCallProperties throws when no call is active, so the isCallActive check comes
                // first; any exception is printed rather than propagated to the handler.
                if (isCallActive() && !getCallProperties().isCallEstablished())
                {
                    hangupSync();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts an outgoing call and hangs it up if it is not established in time
     *
     */
    public void startCall(final CallProperties.CallMediaType callMediaType, final String connectionString)
    {
        // Starts the call only if the controller is initialized and no call is active at the
        // moment the task runs; otherwise the request is silently dropped.
        LOG.trace("startCall(), callMediaType=" + callMediaType);
        new AsyncExecutor(this, "startCall")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                if (callController.isCallControllerInitialized() && !callController.isCallActive())
                {
                    callController.startCallSync(callMediaType, connectionString);
                }
            }
        }.invoke();
        // The timeout is posted right after the task is queued, not after it runs, so the 180000
        // ms count starts when startCall is called.
        handler.postDelayed(startOutgoingCallTimeoutRunnable, OUTGOING_CALL_RING_TIMEOUT);
    }

    /**
     * Makes call to current contact in a synchronized way
     *
     * @throws IllegalControllerStateException if call is already active
     */
    private synchronized void startCallSync(final CallProperties.CallMediaType callMediaType, String connectionString)
            throws IllegalControllerStateException, IllegalHelperStateException
    {
        LOG.trace("startCallSync(), callMediaType=" + callMediaType);
        // Re-checks the same conditions as the async wrapper because this method is also reachable
        // after the state could have changed; it throws rather than starting a second call.
        if (!isCallControllerInitialized() || isCallActive())
            throw new IllegalCallControllerStateException(getCallControllerState(), isCallActive());

        // The call is recorded before dialing, with no display name, incoming and missed both
        // false, and an empty call id; on a ValidationException the call still proceeds with id
        // -1.
        long callDbId = -1;
        try
        {
            callDbId = CallsTable.saveCallInDb(null, VideoCallingUtility.removeSipPrefixAndSuffix(connectionString), false, false, "");
        }
        catch (ValidationException e)
        {
            LOG.error("CC.startCallSync(): Validation Exception");
        }

        // The endpoint creates the outgoing CallHelper; initializeCall then invites it and makes
        // it the current call before the UI is told through onCallCreated.
        CallHelper callHelper = endpointHelper.startCall(connectionString);
        initializeCall(callHelper, callMediaType, callDbId);
        callback.onCallCreated(callMediaType);
    }

    /**
     * Shared setup for outgoing and answered calls: resets per-call bookkeeping, registers this
     * controller as the call's callback, initializes the helper if needed, pushes initial media
     * controls, then answers or invites and finally installs the helper as the current call.
     */
    private void initializeCall(CallHelper callHelper, CallProperties.CallMediaType callMediaType, long callDbId)
            throws IllegalHelperStateException
    {
        LOG.trace("initializeCall(), callMediaType=" + callMediaType);

        // Incoming helpers are answered and outgoing ones invited; the same flag marks whether the
        // display name is already in the database.
        boolean isAnswered = callHelper.isIncoming();

        outgoingPresentationImageLock.lock();
        outgoingPresentationImage = null;
        outgoingPresentationImageLock.unlock();

        callControllerPropertiesLock.lock();
        isRemoteDisplayNameSavedToDb = isAnswered;
        this.callDbId = callDbId;
        // Zero means not yet established; the first established state in onCallStateChanged
        // replaces it with the current time.
        callStartTime = 0;
        lastCallFinishedErrorCode = CallProperties.CallFinishedErrorCode.CALL_FINISHED_ERROR_CODE_SUCCESS;

        callControllerPropertiesLock.unlock();

        callHelper.setCallback(this);
        // Incoming calls were already initialized in onIncomingCallSync, so only fresh outgoing
        // helpers are initialized here; presentation-only mode is passed on for a
        // PRESENTATION_ONLY call.
        if (!callHelper.isCallHelperInitialized())
        {
            callHelper.initialize(callMediaType == CallProperties.CallMediaType.CALL_MEDIA_TYPE_PRESENTATION_ONLY);
        }

        // A presentation-only call starts with mic, preview and camera all muted; every other
        // media type starts with all three unmuted on the front camera, and ALL_TYPES marks each
        // control as changed.
        boolean isMicMuted = (callMediaType == CallProperties.CallMediaType.CALL_MEDIA_TYPE_PRESENTATION_ONLY);
        boolean isPreviewMuted = (callMediaType == CallProperties.CallMediaType.CALL_MEDIA_TYPE_PRESENTATION_ONLY);
        boolean isCameraMuted = (callMediaType == CallProperties.CallMediaType.CALL_MEDIA_TYPE_PRESENTATION_ONLY);

        MediaControlsState mediaControlsState = new MediaControlsState(EndpointHelper.CameraType.CAMERA_FRONT,
                isMicMuted, isPreviewMuted, isCameraMuted);

        callback.setMediaControls(mediaControlsState, MediaControlsState.ALL_TYPES);

        // The answer or invite is sent before the helper is stored, so isCallActive stays false
        // until both have succeeded; if answer or invite throws, no current call is set.
        if (isAnswered)
            callHelper.answer(callMediaType);
        else
            callHelper.invite(callMediaType);

        // Becoming the current call discards any pending incoming, transferred or conference
        // helper references in one locked step.
        mediaEngineHelpersLock.lock();
        this.callHelper = callHelper;
        incomingCall = null;
        transferredCallHelper = null;
        conferenceHelper = null;
        mediaEngineHelpersLock.unlock();

        // Clears the presentation-interruption flags and starts lifetime tracking for the new
        // call.
        onCallStart();
        callLifetimeHandler.onCallStart();
    }

    /**
     * Promotes a transferred call to the current call when the original call ends; unlike
     * initializeCall it does not answer, invite or reset the call's bookkeeping, and it leaves
     * transferredCallHelper as it is.
     */
    private void initializeTransferredCall(CallHelper callHelper)
    {
        LOG.trace("initializeTransferredCall()");

        outgoingPresentationImageLock.lock();
        outgoingPresentationImage = null;
        outgoingPresentationImageLock.unlock();

        callHelper.setCallback(this);

        mediaEngineHelpersLock.lock();
        this.callHelper = callHelper;
        incomingCall = null;
        conferenceHelper = null;
        mediaEngineHelpersLock.unlock();

        onCallStart();
        callLifetimeHandler.onCallStart();
    }

    /**
     * Called for each new current call so that interruption flags from a previous call's hold() do
     * not carry over.
     */
    private void onCallStart()
    {
        isOutgoingPresentationInterruptedByOutgoingCall = false;
        isOutgoingPresentationInterruptedByIncomingCall = false;
    }

    /**
     * Drops the call
     */
    public void hangup()
    {
        LOG.trace("hangup()");
        // Hangs up only if a call is active when the task runs; a call that is hung up before it
        // exists is ignored.
        new AsyncExecutor(this, "hangup")
        {
            @Override
            public void execute() throws IllegalHelperStateException
            {
                LOG.trace("hangup() execute async");
                if (callController.isCallActive()) callController.hangupSync();
            }
        }.invoke();
    }

    /**
     * Drops the call in a synchronized way
     */
    private void hangupSync() throws IllegalHelperStateException
    {
        LOG.trace("hangupSync()");

        // Cancel waiting
        callLifetimeHandler.onCallStop();

        // Only sends the hang-up request; the helper swap and the onCallStateChanged to the UI
        // happen later, when the engine reports the call finished and callCleanup runs.
        CallHelper callHelper = getCallHelper();
        if (callHelper != null) callHelper.hangup();
    }

    /**
     * Remembers the surface before queuing the task, so a call established later can still pick it
     * up through onCallStateChanged even if no call exists yet.
     */
    public void attachVideoWindowHandle(Surface surface)
    {
        LOG.trace("attachVideoWindowHandle()");

        if (surface == null)
        {
            LOG.error("attachVideoWindowHandle(): video view can't be null.");
            return;
        }
        // The task receives only the weak reference; if the surface has been collected before the
        // task runs, a null handle is passed to the helper.
        final WeakReference<Surface> weakSurface = attachedSurface = new WeakReference<>(surface);
        new AsyncExecutor(this, "attachVideoWindowHandle")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                CallHelper callHelper = callController.getCallHelper();
                if (callHelper != null && callHelper.isCallHelperInitialized())
                    callHelper.setVideoWindowHandle(weakSurface.get());
            }
        }.invoke();
    }

    /**
     * Runs directly on the caller's thread rather than through AsyncExecutor, so the helper loses
     * the surface before the method returns.
     */
    public void detachVideoWindowHandle(Surface surface)
    {
        LOG.trace("detachVideoWindowHandle()");

        if (surface == null)
        {
            LOG.error("detachVideoWindowHandle(): video view can't be null.");
            return;
        }

        // Only the surface instance that was last attached can be detached; a stale surface from a
        // replaced view is ignored so it does not clear the newer one.
        if (attachedSurface == null || attachedSurface.get() != surface)
        {
            LOG.trace("detachVideoWindowHandle(): video view is not attached to the call.");
            return;
        }

        // Clearing the reference also stops onCallStateChanged and processIncomingCallSync from
        // re-attaching this surface later.
        attachedSurface.clear();

        CallHelper callHelper = getCallHelper();
        if (callHelper != null && callHelper.isCallHelperInitialized())
        {
            try
            {
                callHelper.setVideoWindowHandle(null);
            } catch (IllegalHelperStateException e)
            {
                LOG.error(e.getMessage());
            }
        }
    }

    /**
     * Calls CallHelper to set video window handle
     *
     */
    public void setVideoWindowHandleSync(Surface videoWindowHandle) throws IllegalControllerStateException, IllegalHelperStateException
    {
        // Synchronous counterpart for callers already off the main path; it throws when not
        // initialized and does nothing when no call is set.
        LOG.trace("setVideoWindowHandleSync()");
        if (!isCallControllerInitialized()) throw new IllegalCallControllerStateException(getCallControllerState());
        CallHelper callHelper = getCallHelper();
        if (callHelper != null) callHelper.setVideoWindowHandle(videoWindowHandle);
    }

    /**
     * Sets receive video handle for presentation
     *
     */
    public void setPresentationWindowHandle(final Surface presentationView)
    {
        LOG.trace("setPresentationWindowHandle()");

        // Held weakly like the video surface, so a released presentation view can end up as a null
        // handle if it is collected before the task runs.
        final WeakReference<Surface> weakPresentationView = new WeakReference<Surface>(presentationView);
        new AsyncExecutor(this, "setPresentationWindowHandle")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                CallHelper callHelper = callController.getCallHelper();
                if (callHelper != null && callHelper.isCallHelperInitialized())
                    callHelper.setPresentationWindowHandle(weakPresentationView.get());
            }
        }.invoke();
    }

    /**
     * Calls CallHelper to set receive presentation video window handle
     *
     */
    public void setPresentationWindowHandleSync(Surface presentationWindowHandle) throws IllegalControllerStateException, IllegalHelperStateException
    {
        LOG.trace("setPresentationWindowHandleSync()");
        if (!isCallControllerInitialized()) throw new IllegalCallControllerStateException(getCallControllerState());
        CallHelper callHelper = getCallHelper();
        if (callHelper != null) callHelper.setPresentationWindowHandle(presentationWindowHandle);
    }

    /**
     * Returns active call properties
     *
     */
    public CallProperties getCallProperties() throws IllegalControllerStateException
    {
        LOG.trace("getCallProperties()");
        if (!isCallActive()) throw new IllegalCallControllerStateException(getCallControllerState(), isCallActive());
        // Reads the callHelper field directly rather than through getCallHelper, so the
        // isCallActive check and this read are not one atomic step.
        return callHelper.getProperties();
    }

    /**
     * Get remote contact of the active call.
     *
     */
    public String getRemoteContact() throws IllegalControllerStateException, IllegalHelperStateException
    {
        LOG.trace("getRemoteContact()");
        if (!isCallActive()) throw new IllegalCallControllerStateException(getCallControllerState(), isCallActive());
        return callHelper.getRemoteContact();
    }

    /**
     * Can be read after the call has ended, which is when it carries the engine's finished error
     * code.
     */
    public CallProperties.CallFinishedErrorCode getCallFinishedErrorCode()
    {
        callControllerPropertiesLock.lock();
        CallProperties.CallFinishedErrorCode errorCode = lastCallFinishedErrorCode;
        callControllerPropertiesLock.unlock();
        return errorCode;
    }

    /**
     * Returns 0 while the active call has not yet been established.
     */
    public long getCallStartTime() throws IllegalCallControllerStateException
    {
        LOG.trace("getCallStartTime()");
        if (!isCallActive()) throw new IllegalCallControllerStateException(getCallControllerState(), isCallActive());
        callControllerPropertiesLock.lock();
        try
        {
            return callStartTime;
        } finally
        {
            callControllerPropertiesLock.unlock();
        }
    }

    /**
     * Returns the last frame given to the encoder, or null when no presentation image has been set
     * for this call.
     */
    public Bitmap getPresentationImage() throws IllegalControllerStateException
    {
        LOG.trace("getPresentationImage()");
        if (!isCallActive()) throw new IllegalCallControllerStateException(getCallControllerState(), isCallActive());
        outgoingPresentationImageLock.lock();
        try {
            return outgoingPresentationImage;
        } finally {
            outgoingPresentationImageLock.unlock();
        }
    }

    /**
     * Send DTMF code to remote part
     *
     */
    public void sendDTMFSignal(final int code)
    {
        LOG.trace("sendDTMFSignal(), digit=" + code);
        // Only dial-pad indexes 0 to 11 are valid; for example, 12 or -1 is logged and dropped
        // without queuing a task.
        if (!DTMF_MAP.containsKey(code))
        {
            LOG.error("DTMF code about to be sent not mapped to DTMF digit");
            return;
        }

        final DTMFDigit dtmfDigit = DTMF_MAP.get(code);
        new AsyncExecutor(this, "sendDTMFSignal")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                CallHelper callHelper = callController.getCallHelper();
                if (callHelper != null) callHelper.sendDTMFTone(dtmfDigit);
            }
        }.invoke();
    }

    /**
     * Reads the field without the helper lock; false when no call is set.
     */
    public boolean isPresentationOnly()
    {
        return callHelper != null && callHelper.isPresentationOnly();
    }

    /**
     * Loads the image asynchronously through ImageLoader; the listener rescales it for the AVC
     * encoder and a 1080 limit, then queues the start of presentation, or reports
     * ERROR_CODE_OUT_OF_MEMORY or ERROR_CODE_LOAD_FAILED through
     * onOutgoingPresentationStartFailed.
     */
    public void startOutgoingPresentationImage(String imageFilePath) {
        LOG.trace("startOutgoingPresentationImage(): imageFilePath=" + imageFilePath);

        // Holds the controller only weakly, so a pending image load does not keep the controller
        // alive; every callback checks the reference before use.
        class CustomImageLoadingListener extends SimpleImageLoadingListener {
            WeakReference<CallController> mWeakCallController;

            public CustomImageLoadingListener(CallController callController) {
                mWeakCallController = new WeakReference<>(callController);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                LOG.trace("CustomImageLoadingListener.onLoadingComplete");

                // Target size starts as the decoded size and is reduced in two passes; rescale
                // records whether either pass changed it.
                float newWidth = loadedBitmap.getWidth();
                float newHeight = loadedBitmap.getHeight();
                boolean rescale = false;

                // Fit the image into the widths supported by the AVC encoder
                MediaCodec codec = null;
                // Creating an encoder only to read its capabilities; if creation fails,
                // maxSupportedSize stays 0 and the whole encoder pass is skipped.
                try {
                    codec = MediaCodec.createEncoderByType("video/avc");
                } catch (IOException ignored) {
                }
                // The encoder's largest supported width caps the image's longer side while keeping
                // the aspect ratio; for example, a 1500x3000 portrait image with an upper width of
                // 1920 becomes 3000/1500 = 2, so 1920/2 = 960 wide by 1920 high.
                int maxSupportedSize = 0;
                if (codec != null) {
                    maxSupportedSize = codec.getCodecInfo().getCapabilitiesForType(
                            "video/avc").getVideoCapabilities()
                            .getSupportedWidths().getUpper();
                    // Portrait images are capped on height and landscape or square images on
                    // width; an image already within the cap keeps its size in this pass.
                    if (loadedBitmap.getWidth() < loadedBitmap.getHeight()) {
                        if (maxSupportedSize < newHeight) {
                            newWidth = maxSupportedSize / ((float) loadedBitmap.getHeight() / (float) loadedBitmap.getWidth());
                            newHeight = maxSupportedSize;
                            rescale = true;
                        }
                    } else {
                        if (maxSupportedSize < newWidth) {
                            newHeight = maxSupportedSize / ((float) loadedBitmap.getWidth() / (float) loadedBitmap.getHeight());
                            newWidth = maxSupportedSize;
                            rescale = true;
                        }
                    }
                    // The encoder was only needed for its capabilities and is released right away.
                    codec.release();
                }

                // Limit the shorter side to 1080
                int maxSize = 1080;
                // Second pass caps the shorter side at 1080: a 4000x3000 image becomes
                // 4000*(1080/3000) = 1440 by 1080, a 2000x2000 square becomes 1080x1080, and the
                // 960x1920 result above stays unchanged because its shorter side is already under
                // 1080.
                if (maxSize < newWidth || maxSize < newHeight) {
                    rescale = true;
                    if (loadedBitmap.getWidth() < loadedBitmap.getHeight()) {
                        if (newWidth > maxSize) {
                            newHeight = newHeight * (maxSize / newWidth);
                            newWidth = maxSize;
                        }
                    } else if (loadedBitmap.getWidth() > loadedBitmap.getHeight()) {
                        if (newHeight > maxSize) {
                            newWidth = newWidth * (maxSize / newHeight);
                            newHeight = maxSize;
                        }
                    } else {
                        newWidth = maxSize;
                        newHeight = maxSize;
                    }
                }

                Bitmap newLoadedBitmap = null;
                // Sizes are truncated to int; createScaledBitmap runs without filtering, and an
                // OutOfMemoryError is reported as a start failure and ends the listener.
                if (rescale) {
                    LOG.info("Rescaling presentation image " +
                            "oldW:" + loadedBitmap.getWidth() + " oldH:" + loadedBitmap.getHeight() +
                            " newW:" + (int) newWidth + " newH:" + (int) newHeight);
                    try {
                        newLoadedBitmap =
                            Bitmap.createScaledBitmap(loadedBitmap, (int) newWidth, (int) newHeight, false);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        CallController callController = mWeakCallController.get();
                        if (callController != null) {
                            callController.onOutgoingPresentationStartFailed(OutgoingPresentationStartFailedEvent.ErrorCode.ERROR_CODE_OUT_OF_MEMORY);
                        }
                        return;
                    }
                }

                if (newLoadedBitmap != null) {
                    loadedBitmap = newLoadedBitmap;
                }

                // Stops if the controller is gone; a bitmap that was not rescaled is used as
                // decoded.
                CallController callController = mWeakCallController.get();
                if (callController == null || loadedBitmap == null) {
                    return;
                }

                final Bitmap finalLoadedBitmap = loadedBitmap;
                // The start itself is queued like other controller actions and happens only if a
                // call is still active when the task runs.
                new AsyncExecutor(callController, "startOutgoingPresentationImage.onLoadingComplete")
                {
                    @Override
                    public void execute() throws IllegalControllerStateException,
                                                 IllegalHelperStateException
                    {
                        if (callController.isCallActive()) {
                            callController.startOutgoingPresentationImageSync(finalLoadedBitmap);
                        }
                    }
                }.invoke();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LOG.trace("CustomImageLoadingListener.onLoadingFailed");
                OutgoingPresentationStartFailedEvent.ErrorCode errorCode;
                // ImageLoader's OUT_OF_MEMORY failures map to the out-of-memory code and every
                // other failure type maps to a generic load failure.
                if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                    errorCode = OutgoingPresentationStartFailedEvent.ErrorCode.ERROR_CODE_OUT_OF_MEMORY;
                } else {
                    errorCode = OutgoingPresentationStartFailedEvent.ErrorCode.ERROR_CODE_LOAD_FAILED;
                }

                CallController callController = mWeakCallController.get();
                if (callController != null) {
                    callController.onOutgoingPresentationStartFailed(errorCode);
                }
            }
        }

        // The file path goes straight to ImageLoader, which needs the configuration set up in
        // initialize().
        ImageLoader.getInstance().loadImage(imageFilePath, imageLoaderDisplayOptions,
                new CustomImageLoadingListener(this));
    }

    /**
     * For a bitmap already in memory: skips loading and rescaling and starts presentation with the
     * bitmap as given, if a call is active when the task runs; helper state errors are only
     * logged.
     */
    public void startOutgoingPresentationImage(final Bitmap bitmap) {
        LOG.trace("startOutgoingPresentationImage()");

        new AsyncExecutor(this, "startOutgoingPresentationImage.onLoadingComplete")
        {
            @Override
            public void execute() throws IllegalControllerStateException,
                                         IllegalHelperStateException {
                if (mWeakCallController.get().isCallActive()) {
                    try {
                        mWeakCallController.get().startOutgoingPresentationImageSync(bitmap);
                    } catch (IllegalHelperStateException e) {
                        LOG.trace("failed to startOutgoingPresentationImageSync(): " + e);
                    }
                }
            }
        }.invoke();
    }

    /**
     * Stops outgoing presentation session
     */
    public void stopOutgoingPresentation()
    {
        // Reads isOutgoingPresentationActive when the task runs; that flag follows the engine's
        // last reported presentation state, so a stop requested before the engine has reported the
        // start does nothing.
        LOG.trace("stopOutgoingPresentation()");

        new AsyncExecutor(this, "stopOutgoingPresentation")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException {
                LOG.trace("stopOutgoingPresentation() execute async");
                if (isOutgoingPresentationActive) {
                    stopOutgoingPresentationSync();
                }
            }
        }.invoke();
    }

    /**
     * Stops outgoing presentation session in a synchronized way
     */
    public void stopOutgoingPresentationSync()
    {
        // Does nothing when no call is set; the stored image is cleared only after the helper
        // accepts the stop, and a failed stop is logged with the image kept.
        LOG.trace("stopOutgoingPresentationSync()");

        CallHelper callHelper = getCallHelper();
        if (callHelper == null) {
            return;
        }

        try {
            callHelper.stopOutgoingPresentation();
            setOutgoingPresentationImage(null);
        } catch (IllegalHelperStateException e) {
            e.printStackTrace();
            LOG.error("Failed to stop outgoing presentation. "
                    + e.getMessage());
        }
    }

    /**
     * Starts outgoing presentation session in a synchronized way for a given image.
     *
     * @param pictureImage Contains frame to send.
     * @throws IllegalHelperStateException
     */
    public void startOutgoingPresentationImageSync(Bitmap pictureImage, int width, int height)
            throws IllegalHelperStateException {
        // Hands the frame to the encoder first, then asks the call to start presenting only if the
        // engine has not reported it active, so a repeated call just replaces the frame.
        LOG.debug("startOutgoingPresentationImageSync()");

        updatePresentationFrameSync(pictureImage, width, height);

        LOG.debug("Starting outgoing presentation");
        if (callHelper != null && !isOutgoingPresentationActive) {
            callHelper.startOutgoingPresentation();
        }
    }

    public void startOutgoingPresentationImageSync(Bitmap pictureImage)
            throws IllegalHelperStateException {
        startOutgoingPresentationImageSync(pictureImage, pictureImage.getWidth(), pictureImage.getHeight());
    }

    /**
     * Builds presentation to be sent on the other side.
     *
     * @param pictureImage The picture to build the presentation is represented as Bitmap.
     */
    public void updatePresentationFrame(final Bitmap pictureImage)
    {
        // Replaces the presented frame on the controller's executor if a call is active when the
        // task runs; it does not start presentation itself.
        new AsyncExecutor(this, "updatePresentationFrame")
        {
            @Override
            public void execute()
            {
                if (mWeakCallController.get().isCallActive()) {
                    mWeakCallController.get().updatePresentationFrameSync(pictureImage);
                }
            }
        }.invoke();
    }

    /**
     * Builds presentation to be sent on the other side.
     * The picture is converted to ARGB_8888 if needed.
     *
     * @param pictureImage    The picture to build the presentation is represented as Bitmap.
     */
    public void updatePresentationFrameSync(Bitmap pictureImage, int width, int height)
    {
        // A null bitmap is logged and ignored; the overload without a size would already fail
        // reading the null bitmap's width.
        if (pictureImage == null) {
            LOG.error("Failed to updatePresentationFrameSync: bitmap == null");
            return;
        }

        // Frames in any other config are copied to an immutable ARGB_8888 bitmap; the caller's
        // bitmap is left as it is and the copy becomes the stored image.
        if (pictureImage.getConfig() != Bitmap.Config.ARGB_8888)
        {
            pictureImage = pictureImage.copy(Bitmap.Config.ARGB_8888, false);
        }

        // The stored image is the one passed to setFrame, so getPresentationImage always returns
        // what was last sent.
        setOutgoingPresentationImage(pictureImage);

        OutgoingPresentationPicture.setFrame(pictureImage, width, height);
    }

    public void updatePresentationFrameSync(Bitmap pictureImage) {
        updatePresentationFrameSync(pictureImage, pictureImage.getWidth(), pictureImage.getHeight());
    }

    /**
     * Switches active call to audio only
     *
     */
    public void switchToAudioOnly()
    {
        // Switches only when the current call is not already audio-only; getCallHelper() must not
        // return null here.
        LOG.trace("switchToAudioOnly()");
        if (!getCallHelper().getProperties().isAudioOnly())
            switchCallType(CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_ONLY);
    }

    /**
     * Switches the call type to callMediaType
     *
     */
    public void switchCallType(final CallProperties.CallMediaType callMediaType)
    {
        // After the helper switches, an audio-only target also mutes the camera in the media
        // controls so the UI state matches the call.
        LOG.trace("switchCallType(), callMediaType=" + callMediaType);
        new AsyncExecutor(this, "switchCallType")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                CallHelper callHelper = callController.getCallHelper();
                if (callHelper != null)
                {
                    callHelper.switchCallType(callMediaType);
                    if (callMediaType == CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_ONLY)
                        callController.muteCameraSync(true);
                }
            }
        }.invoke();
    }

    public void startVideo()
    {
        LOG.trace("startVideo()");
        new AsyncExecutor(this, "startVideo")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                CallHelper callHelper = callController.getCallHelper();
                if (callHelper != null)
                {
                    callHelper.startVideo();
                }
            }
        }.invoke();
    }

    public void stopVideo()
    {
        LOG.trace("stopVideo()");
        new AsyncExecutor(this, "stopVideo")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                CallHelper callHelper = callController.getCallHelper();
                if (callHelper != null)
                {
                    callHelper.stopVideo();
                }
            }
        }.invoke();
    }

    /**
     * Forwards the tap position and view size to the conference only while it is active and
     * connected; otherwise the tap is dropped.
     */
    public void onLayoutDoubleClick(final int x, final int y, final int viewWidth, final int viewHeight)
    {
        LOG.trace("onLayoutDoubleClick()");
        new AsyncExecutor(this, "onLayoutDoubleClick")
        {
            @Override
            public void execute() throws IllegalHelperStateException
            {
                ConferenceHelper conferenceHelper = callController.getConferenceHelper();
                if (conferenceHelper != null && conferenceHelper.isActiveAndConnected())
                    conferenceHelper.onLayoutDoubleClick(x, y, viewWidth, viewHeight);
            }
        }.invoke();
    }

    /**
     * Handles incoming call refuse. It is executed in async thread.
     *
     */
    private void incomingCallHangupSync(CallHelper incomingCall, boolean isAudioOnly, boolean isMissedCall) throws IllegalHelperStateException
    {
        // Records the refused or missed call, hangs it up if the engine has not already finished
        // it, and always cleans the helper up afterwards.
        LOG.trace("incomingCallHangupSync()");
        String callId = incomingCall.getProperties().getCallID();
        // Missed calls are stored only once per call id; a notification and the new-missed-calls
        // flag are raised only when this save actually added the row.
        if (isMissedCall)
        {
            if (CallsTable.saveMissedCallIfNotAlready(incomingCall.getCallRemoteDisplayName(),
                    getCallRemoteURL(incomingCall), callId))
            {
                Notifications.showMissedCallNotification(context, incomingCall.getCallRemoteDisplayName(),
                        getCallRemoteURL(incomingCall), isAudioOnly);
                MissedCallsPrefs.setHasNewMissedCalls(context, true);
            }
        }
        else
        {
            // In this branch isMissedCall is always false, so the call is stored as an incoming
            // call that was not missed, with its call id.
            CallsTable.saveCallInDb(incomingCall.getCallRemoteDisplayName(), getCallRemoteURL(incomingCall),
                    true, isMissedCall, callId);
        }

        if (!incomingCall.getProperties().isCallFinished())
            incomingCall.hangup();
        incomingCall.cleanup();
        LOG.info("Incoming call successfully refused");
    }

    /**
     * Stronger than isCallActive: the call must be set and also report itself alive, which
     * excludes a finished call waiting for cleanup.
     */
    public boolean isCallAlive()
    {
        return isCallActive() && callHelper.getProperties().isCallAlive();
    }

    /**
     * Checks if incoming call is available
     * This method can be called in non-main thread
     *
     */
    public boolean isIncomingCallAvailable()
    {
        // True only while an offered call is waiting for the user's answer.
        LOG.trace("isIncomingCallAvailable()");
        return isCallControllerInitialized() && getIncomingCall() != null;
    }

    /**
     * Accepts or declines incoming call
     *
     * @see #processIncomingCallSync(boolean, boolean)
     */
    public void processIncomingCall(final boolean accept, final boolean isAudioOnly)
    {
        // Queues the answer or decline on the controller's executor; the work is in
        // processIncomingCallSync.
        LOG.trace("processIncomingCall(): acceptCall=" + accept + "; audioOnly=" + isAudioOnly);
        new AsyncExecutor(this, "processIncomingCall")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                callController.processIncomingCallSync(accept, isAudioOnly);
            }
        }.invoke();
    }

    /**
     * Accepts or declines incoming call in a synchronized way
     *
     * @throws IllegalHelperStateException when CallHelper is in illegal state
     */
    public void processIncomingCallSync(boolean accept, boolean isAudioOnly) throws IllegalHelperStateException
    {
        LOG.trace("processIncomingCallSync(): acceptCall=" + accept + "; audioOnly=" + isAudioOnly);

        // Ringing stops on every decision, even when the offered call has already gone and nothing
        // else happens.
        CallRing.stopRinging();
        IncomingCall incomingCall = getIncomingCall();
        if (incomingCall == null)
        {
            LOG.trace("processIncomingCallSync(): incomingCall == null, return");
            return;
        }

        // Accepting while another call is alive first hangs up that call: the offer stays stored
        // with pendingAccept and the chosen media type, and onCallStateChanged calls
        // processIncomingCall again once the old call ends.
        if (accept && isCallAlive())
        {
            incomingCall.setPendingAccept(true);
            incomingCall.setAudioOnly(isAudioOnly);

            LOG.trace("processIncomingCallSync(): hangup current call, return");
            hangupSync();
            return;
        }

        // The offer is cleared before the helper is used, so an end-of-offer event for this call
        // finds no incoming call and does nothing.
        setIncomingCall(null);

        CallHelper call = incomingCall.getCall();
        // Every decided offer gets a row, incoming, with missed set to true when it was declined.
        long callDbId = CallsTable.saveCallInDb(call.getCallRemoteDisplayName(), getCallRemoteURL(call),
                true, !accept, call.getProperties().getCallID());

        if (accept)
        {
            // Audio-only accept uses AUDIO_ONLY and otherwise AUDIO_VIDEO_PRESENTATION, no matter
            // what media the caller offered.
            CallProperties.CallMediaType callMediaType = isAudioOnly ?
                    CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_ONLY : CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_VIDEO_PRESENTATION;
            initializeCall(call, callMediaType, callDbId);
            callback.onCallCreated(callMediaType);

            // Applies the last attached surface, if it still exists, right after answering so
            // video can show without a new attach.
            if (attachedSurface != null && attachedSurface.get() != null)
            {
                call.setVideoWindowHandle(attachedSurface.get());
            }

            // A call that arrived with a conference helper joins that conference through the
            // accept path.
            ConferenceHelper conference = incomingCall.getConference();
            if (conference != null)
            {
                LOG.trace("onIncomingCallSync(): accept call from conference");
                onAcceptedIncomingConference(conference);
            }
        }
        else
        {
            // The helper's callback is removed before ending the call so its own end event does
            // not also run the offer's end handling.
            call.setCallback(null);

            // If another call is active the offer is ended with hangup, otherwise with refuse; in
            // both cases it is cleaned up and the UI is told the call was declined.
            if (isCallActive()) call.hangup();
            else call.refuse();

            call.cleanup();
            callback.onCallDeclined();
        }
    }

    /**
     * Returns call info about active call.
     *
     */
    public CallInfo getCallInfo() throws IllegalControllerStateException, IllegalHelperStateException
    {
        LOG.trace("getCallInfo()");

        if (!isCallActive()) throw new IllegalCallControllerStateException(getCallControllerState(), isCallActive());
        CallHelper callHelper = getCallHelper();

        // URI is normalized through getCallRemoteURL; audio-only here means the call currently has
        // no video.
        return new CallInfo(getCallRemoteURL(callHelper),
                callHelper.getCallRemoteDisplayName(),
                !callHelper.getProperties().isHasVideo());
    }

    /**
     * Returns call info about incoming call, or null if there is none.
     *
     */
    public CallInfo getIncomingCallInfo() throws IllegalControllerStateException, IllegalHelperStateException
    {
        LOG.trace("getIncomingCallInfo()");
        if (!isCallControllerInitialized()) throw new IllegalCallControllerStateException(getCallControllerState());
        IncomingCall incomingCall = getIncomingCall();

        // Returns null rather than throwing when nothing is being offered.
        if (incomingCall == null) return null;
        CallHelper call = incomingCall.getCall();

        return new CallInfo(getCallRemoteURL(call),
                call.getCallRemoteDisplayName(),
                !call.getProperties().isHasVideo());
    }

    public boolean isUserActionRequired()
    {
        return isUserActionRequired;
    }

    /**
     * Entry point for a new offered call from the endpoint layer; the decision is made on the
     * controller's executor.
     */
    void onIncomingCall(final CallHelper call, final ConferenceHelper conferenceHelper)
    {
        LOG.trace("onIncomingCall()");
        new AsyncExecutor(this, "onIncomingCall")
        {
            @Override
            public void execute() throws IllegalHelperStateException
            {
                callController.onIncomingCallSync(call, conferenceHelper);
            }
        }.invoke();
    }

    private void onIncomingCallSync(CallHelper call, ConferenceHelper conferenceHelper) throws IllegalHelperStateException
    {
        LOG.trace("onIncomingCallSync()");

        // The offered call is initialized at once, without presentation-only mode, so its
        // properties can be checked before the user sees anything.
        call.initialize(false);

        CallProperties callProperties = call.getProperties();
        // Calls without an audio stream are refused without a database record or UI event.
        if (!callProperties.isHasAudio())
        {
            LOG.warn("onIncomingCallSync(): Incoming call does not have valid audio stream. It will be rejected.");
            call.refuse();
            return;
        }

        // A second offer while one is already pending, or an offer that has already ended, is
        // recorded as a normal, not missed, incoming call and hung up.
        if (isIncomingCallAvailable() || callProperties.isCallFinished() || callProperties.isCallFailed())
        {
            incomingCallHangupSync(call, callProperties.isAudioOnly(), false);
        }
        else if (isCallAlive() && callHelper.isPresentationOnly())
        {
            // While the current call is a live presentation-only call, an offer is not shown; it
            // is recorded as missed with a notification and hung up.
            incomingCallHangupSync(call, callProperties.isAudioOnly(), true);
        }
        else
        {
            // Otherwise the call becomes the pending offer and the UI is asked to ring; the offer
            // keeps its own callback until it is accepted.
            setIncomingCall(new IncomingCall(call, conferenceHelper));
            final boolean isAudioOnly = !call.getProperties().isHasVideo();

            // Temporary callback for the offered call: only its finish or failure matters, and
            // then ringing stops, the offer is cleared, a missed call is recorded and the UI is
            // told it was declined.
            call.setCallback(new CallHelper.Callback()
            {
                @Override
                public void onCallStateChanged(CallProperties properties)
                {
                    if (properties.isCallFinished() || properties.isCallFailed())
                    {
                        // The offer can already have been accepted or declined, in which case it
                        // is no longer stored and the event is ignored.
                        final IncomingCall incomingCall = getIncomingCall();
                        if (incomingCall == null)
                            return;

                        final CallHelper call = incomingCall.getCall();
                        new AsyncExecutor(CallController.this, "IncomingCall.onCallStateChanged")
                        {
                            @Override
                            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
                            {
                                CallRing.stopRinging();
                                callController.setIncomingCall(null);
                                callController.incomingCallHangupSync(call, isAudioOnly, true);
                                callController.callback.onCallDeclined();
                            }
                        }.invoke();
                    }
                }

                @Override
                public void onOutgoingPresentationState(Call call, CallProperties callProperties)
                {
                }

                @Override
                public void onIncomingPresentationState(Call call, CallProperties callProperties)
                {
                }

                @Override
                public void onTransferOffered()
                {
                }
            });

            // With no display name the URI is shown in its place and the URI argument becomes
            // null; for example, an empty name with a URI of 1234 is reported as name 1234 with a
            // null URI.
            String remoteDisplayName = call.getCallRemoteDisplayName();
            String remoteUri = getCallRemoteURL(call);
            if (StringUtils.isEmpty(remoteDisplayName))
            {
                remoteDisplayName = remoteUri;
                remoteUri = null;
            }
            callback.onIncomingCall(remoteDisplayName, remoteUri, isAudioOnly);
        }
    }

    /**
     * Accepts a transfer offered on the current call; the new helper is tracked separately and
     * takes over only when the current call ends, as handled in onCallStateChanged.
     */
    private void onTransferredCallSync() throws IllegalHelperStateException
    {
        LOG.trace("onTransferredCallSync()");

        if (!isCallControllerInitialized())
        {
            LOG.error("CC.onTransferredCallSync: CallController not initialized");
            return;
        }

        CallHelper call = getCallHelper();
        if (call == null)
        {
            LOG.error("CC.onTransferredCallSync: Call is not active");
            return;
        }

        // acceptTransfer returns a new helper for the transferred leg; it is stored before its
        // callback is set or it is initialized.
        call = call.acceptTransfer();

        setTransferredCall(call);

        // Until it is promoted, the transferred call only reacts to its own end, which finalizes
        // it on the executor.
        call.setCallback(new CallHelper.Callback()
        {
            @Override
            public void onCallStateChanged(CallProperties properties)
            {
                if (properties.isCallFinished() || properties.isCallFailed())
                {
                    new AsyncExecutor(CallController.this, "TransferredCall.onCallStateChanged")
                    {
                        @Override
                        public void execute() throws IllegalControllerStateException, IllegalHelperStateException
                        {
                            callController.finalizeTransferredCall();
                        }
                    }.invoke();
                }
            }

            @Override
            public void onOutgoingPresentationState(Call call, CallProperties callProperties)
            {
            }

            @Override
            public void onIncomingPresentationState(Call call, CallProperties callProperties)
            {
            }

            @Override
            public void onTransferOffered()
            {
            }
        });
        // Initializing last lets a leg that is already dead be finalized right away instead of
        // waiting for an event.
        call.initialize(false);
        if (!call.getProperties().isCallAlive()) finalizeTransferredCall();
    }

    /**
     * Clearing the slot before hanging up makes repeated finalization a no-op, since later calls
     * find no transferred call.
     */
    private void finalizeTransferredCall() throws IllegalHelperStateException
    {
        LOG.trace("finalizeTransferredCall()");

        CallHelper call = getTransferredCall();
        if (call != null)
        {
            // A helper that was never initialized is only dropped; one that was is hung up unless
            // already finished, and then cleaned up.
            setTransferredCall(null);
            if (call.isCallHelperInitialized())
            {
                if (!call.getProperties().isCallFinished()) call.hangup();
                call.cleanup();
                LOG.info("Transferred call finished");
            }
        }
    }

    /**
     * Used when the current call is invited into a conference; ignored when not initialized or no
     * call is set.
     */
    void onCalledIntoConference(ConferenceHelper conferenceHelper, String url)
    {
        LOG.debug("onCalledIntoConference()");

        if (!isCallControllerInitialized()) return;
        if (getCallHelper() == null) return;
        // Initialization is queued and itself re-checks that a call is active; the field and flag
        // are set here at once as well.
        conferenceHelperInitialize(conferenceHelper);
        this.conferenceHelper = conferenceHelper;
        isCalledIntoConference = true;
    }

    public void onEndpointState(EndpointHelper.EndpointState state)
    {
        LOG.debug("onEndpointState()");

        EndpointHelper.EndpointState.EP_STATE_OPERATIONAL.equals(state);
    }

    /**
     * Same as onCalledIntoConference, but the conference that came with an accepted incoming call
     * is accepted instead of initialized.
     */
    private void onAcceptedIncomingConference(ConferenceHelper conferenceHelper)
    {
        LOG.debug("onAcceptedIncomingConference()");
        if (!isCallControllerInitialized())
            return;

        if (getCallHelper() == null)
            return;

        conferenceHelperAccept(conferenceHelper);
        this.conferenceHelper = conferenceHelper;
        isCalledIntoConference = true;
    }

    /**
     * Passes mute changes from the media controls to the conference; only the flags listed in
     * controlsChanged are sent, and only while a call is active in a connected conference.
     */
    void doMuteNotificationIfNeeded(MediaControlsState mediaControlsState,
                                    EnumSet<MediaControlsState.Flag> controlsChanged)
    {
        LOG.trace("doMuteNotificationIfNeeded()");

        // Camera and mic are checked independently, so one change can produce zero, one or two
        // notifications.
        if (controlsChanged.contains(MediaControlsState.Flag.CAMERA_MUTE))
        {
            if (isCallActive())
            {
                ConferenceHelper conferenceHelper = getConferenceHelper();
                if (conferenceHelper != null && conferenceHelper.isActiveAndConnected())
                {
                    doVideoMuteNotification(mediaControlsState.isCameraMuted());
                }
            }
        }

        if (controlsChanged.contains(MediaControlsState.Flag.MIC_MUTE))
        {
            if (isCallActive())
            {
                ConferenceHelper conferenceHelper = getConferenceHelper();
                if (conferenceHelper != null && conferenceHelper.isActiveAndConnected())
                {
                    doAudioMuteNotification(mediaControlsState.isMicMuted());
                }
            }
        }
    }

    /**
     * Tears the ended call down on the executor, then reports its final properties to the UI and
     * resets the conference flags; it does nothing if the call has already been cleaned up.
     */
    private void callCleanup(final CallProperties properties)
    {
        LOG.trace("callCleanup()");

        new AsyncExecutor(this, "callCleanup")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                // Guards against a second end event for the same call, because callCleanupSync
                // sets callHelper to null.
                if (callController.isCallActive())
                {
                    callController.callCleanupSync();
                    callController.callback.onCallStateChanged(properties);

                    isCalledIntoConference = false;
                    isConferenceCallEstablished = false;
                }
            }
        }.invoke();
    }

    /**
     * Clears the image, stops lifetime tracking, takes the conference and call helpers out of
     * their fields under the lock, then terminates the conference before cleaning up the call.
     */
    private void callCleanupSync() throws IllegalControllerStateException, IllegalHelperStateException
    {
        LOG.trace("callCleanupSync()");

        outgoingPresentationImageLock.lock();
        outgoingPresentationImage = null;
        outgoingPresentationImageLock.unlock();

        callLifetimeHandler.onCallStop();

        mediaEngineHelpersLock.lock();
        ConferenceHelper conferenceHelper = this.conferenceHelper;
        this.conferenceHelper = null;
        CallHelper callHelper = this.callHelper;
        this.callHelper = null;
        mediaEngineHelpersLock.unlock();

        isUserActionRequired = false;

        // The helpers are shut down after the lock is released, so the getters already return null
        // while this runs.
        if (conferenceHelper != null)
            conferenceHelper.terminate();

        if (callHelper != null)
            callHelper.cleanup();
    }

    /**
     * Queued so the conference starts only if a call is still active when the task runs; the
     * helper is stored under the lock after initialize succeeds.
     */
    private void conferenceHelperInitialize(final ConferenceHelper conferenceHelper)
    {
        LOG.trace("conferenceHelperInitialize()");

        new AsyncExecutor(this, "conferenceHelperInitialize")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                if (callController.isCallActive())
                {
                    conferenceHelper.initialize(callController);
                    callController.mediaEngineHelpersLock.lock();
                    callController.conferenceHelper = conferenceHelper;
                    callController.mediaEngineHelpersLock.unlock();
                }
            }
        }.invoke();
    }

    /**
     * Same as conferenceHelperInitialize but accepts the conference that came with an incoming
     * call.
     */
    private void conferenceHelperAccept(final ConferenceHelper conferenceHelper)
    {
        LOG.trace("conferenceHelperAccept()");

        new AsyncExecutor(this, "conferenceHelperAccept")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                if (callController.isCallActive())
                {
                    conferenceHelper.accept(callController);
                    callController.mediaEngineHelpersLock.lock();
                    callController.conferenceHelper = conferenceHelper;
                    callController.mediaEngineHelpersLock.unlock();
                }
            }
        }.invoke();
    }

    /**
     * The active call and connected conference are checked again when the task runs, because
     * either can change between queuing and execution.
     */
    private void doAudioMuteNotification(final boolean isMicMuted)
    {
        LOG.trace("doAudioMuteNotification():  isMicMuted=" + isMicMuted);
        new AsyncExecutor(this, "doMuteNotification")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                if (callController.isCallActive())
                {
                    ConferenceHelper conferenceHelper = callController.getConferenceHelper();
                    if (conferenceHelper != null && conferenceHelper.isActiveAndConnected())
                    {
                        conferenceHelper.audioMuteNotification(isMicMuted);
                    }
                }
            }
        }.invoke();
    }

    private void doVideoMuteNotification(final boolean isCameraMuted)
    {
        LOG.trace("doVideoMuteNotification(): isCameraMuted=" + isCameraMuted);
        new AsyncExecutor(this, "doMuteNotification")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                if (callController.isCallActive())
                {
                    ConferenceHelper conferenceHelper = callController.getConferenceHelper();
                    if (conferenceHelper != null && conferenceHelper.isActiveAndConnected())
                    {
                        conferenceHelper.videoMuteNotification(isCameraMuted);
                    }
                }
            }
        }.invoke();
    }

    /**
     * Single write path for the stored image, always under outgoingPresentationImageLock.
     */
    private void setOutgoingPresentationImage(Bitmap outgoingPresentationImage)
    {
        LOG.trace("setOutgoingPresentationImage()");
        outgoingPresentationImageLock.lock();
        this.outgoingPresentationImage = outgoingPresentationImage;
        outgoingPresentationImageLock.unlock();
    }

    /**
     * Pushes a camera mute change only when it differs from the current media controls, so
     * repeated requests produce no extra updates.
     */
    private void muteCameraSync(boolean isCameraMuted)
    {
        LOG.trace("muteCameraSync(): muteCamera=" + isCameraMuted);
        MediaControlsState mediaControlsState = callback.getMediaControlsState();
        if (mediaControlsState.isCameraMuted() != isCameraMuted)
        {
            mediaControlsState.setCameraMuted(isCameraMuted);
            callback.setMediaControls(mediaControlsState, EnumSet.of(MediaControlsState.Flag.CAMERA_MUTE));
        }
    }

    /**
     * Lock-guarded accessors so state changes made in initialize() and terminate() are visible to
     * other threads.
     */
    private CallControllerState getCallControllerState()
    {
        callControllerStateLock.lock();
        try
        {
            return callControllerState;
        }
        finally
        {
            callControllerStateLock.unlock();
        }
    }

    private void setCallControllerState(CallControllerState callControllerState)
    {
        callControllerStateLock.lock();
        try
        {
            this.callControllerState = callControllerState;
        }
        finally
        {
            callControllerStateLock.unlock();
        }
    }

    /**
     * Returns the current call helper under the helper lock; it can be null or can be replaced
     * right after return, so callers re-check it.
     */
    public CallHelper getCallHelper()
    {
        mediaEngineHelpersLock.lock();
        try
        {
            return callHelper;
        }
        finally
        {
            mediaEngineHelpersLock.unlock();
        }
    }

    public ConferenceHelper getConferenceHelper()
    {
        mediaEngineHelpersLock.lock();
        try
        {
            return conferenceHelper;
        }
        finally
        {
            mediaEngineHelpersLock.unlock();
        }
    }

    /**
     * Reads the conference field directly; there must be a conference helper set when this is
     * called.
     */
    public Participants getParticipants()
    {
        return conferenceHelper.getParticipants();
    }

    /**
     * Offer accessors share the helper lock so the offer slot changes together with the other
     * helper swaps.
     */
    private void setIncomingCall(IncomingCall incomingCall)
    {
        mediaEngineHelpersLock.lock();
        try
        {
            this.incomingCall = incomingCall;
        }
        finally
        {
            mediaEngineHelpersLock.unlock();
        }
    }

    private IncomingCall getIncomingCall()
    {
        mediaEngineHelpersLock.lock();
        try
        {
            return incomingCall;
        }
        finally
        {
            mediaEngineHelpersLock.unlock();
        }
    }

    private void setTransferredCall(CallHelper call)
    {
        mediaEngineHelpersLock.lock();
        try
        {
            transferredCallHelper = call;
        }
        finally
        {
            mediaEngineHelpersLock.unlock();
        }
    }

    private CallHelper getTransferredCall()
    {
        mediaEngineHelpersLock.lock();
        try
        {
            return transferredCallHelper;
        }
        finally
        {
            mediaEngineHelpersLock.unlock();
        }
    }

    /**
     * Normalizes a call's remote URL for display and storage: SIP prefix and suffix are removed,
     * and for incoming calls the port too; null stays null.
     */
    private static String getCallRemoteURL(CallHelper call) throws IllegalHelperStateException
    {
        LOG.trace("getCallRemoteURL()");

        String url = call.getCallRemoteURL();
        if (url == null) return null;

        try
        {
            // If a step throws ValidationException the error is logged and the value from the last
            // successful step is returned, so a failed port removal still returns the
            // prefix-stripped URL.
            url = VideoCallingUtility.removeSipPrefixAndSuffix(url);
            if (call.isIncoming())
            {
                url = VideoCallingUtility.removeSIPPort(url);
            }
        }
        catch (ValidationException e)
        {
            LOG.error("CC.getCallRemoteURL(): Exception: " + e.getMessage());
        }
        return url;
    }

    /**
     * Runs a task in async thread.
     * If you need to run a task in async thread, create a new instance
     * of {@link AsyncExecutor} and invoke it.
     */
    private abstract class AsyncExecutor extends AbstractAsyncExecutor
    {
        /**
         * The controller is held weakly until the task runs; initialize() copies it into
         * callController, which execute() bodies then use.
         */
        WeakReference<CallController> mWeakCallController;
        CallController callController;

        /**
         * Every task gets the controller's handler and a tag prefixed with CallController. to name
         * it.
         */
        AsyncExecutor(CallController callController, String actionTag)
        {
            super(callController.getHandler(), "CallController." + actionTag);
            mWeakCallController = new WeakReference<>(callController);
        }

        @Override
        public void initialize()
        {
            // callController stays null until this runs, so execute() bodies that use it depend on
            // initialize() being called first.
            callController = mWeakCallController.get();
        }

        @Override
        public boolean isAllowed()
        {
            // A task is allowed only while the controller it was created for is still reachable.
            return callController != null;
        }
    }

    /**
     * Public so the image loading listener can report start failures; the error code goes to the
     * UI unchanged.
     */
    public void onOutgoingPresentationStartFailed(OutgoingPresentationStartFailedEvent.ErrorCode errorCode)
    {
        callback.onOutgoingPresentationStartFailed(errorCode);
    }

    /**
     * Configures the process-wide ImageLoader once per initialize() for presentation image
     * loading.
     */
    private static void initImageLoader(Context context)
    {
        LOG.trace("initImageLoader()");

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY - 2 gives loader threads priority 3, below the default of 5.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 bytes gives a 50 MiB disk cache, with files named by an MD5 hash of the
        // URI.
        builder.diskCacheSize(50 * 1024 * 1024);
        // LIFO processing means the most recently requested image is loaded first when several are
        // queued.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(builder.build());
    }

    /**
     * Carries the controller state, and optionally whether a call is active, in the message so
     * failed preconditions can be told apart in logs.
     */
    private class IllegalCallControllerStateException extends IllegalControllerStateException
    {
        IllegalCallControllerStateException(CallControllerState state)
        {
            super("Illegal state of CallController object: state=" + state);
        }

        IllegalCallControllerStateException(CallControllerState state, boolean isCallActive)
        {
            super("Illegal state of CallController object: state=" + state + ", isCallActive=" + isCallActive);
        }
    }

    /**
     * Two states only: NOT_INITIALIZED after construction and terminate(), INITIALIZED between
     * initialize() and terminate().
     */
    public enum CallControllerState
    {
        CC_STATE_NOT_INITIALIZED,
        CC_STATE_INITIALIZED
    }

    /**
     * Re-sends the current mic and camera mute state to the conference, each as its own queued
     * notification; nothing happens if the UI has no controls state.
     */
    @Override
    public void onMuteNotificationsRequired()
    {
        MediaControlsState mediaControlsState = callback.getMediaControlsState();
        if (mediaControlsState != null)
        {
            doAudioMuteNotification(mediaControlsState.isMicMuted());
            doVideoMuteNotification(mediaControlsState.isCameraMuted());
        }
    }

    @Override
    public void onSelfParticipantStateChanged(DVParticipantState state, DVParticipantReasonCode participantReason)
    {
        callback.onSelfParticipantStateChanged(state, participantReason);
    }

    /**
     * The flag is set before the UI is notified so isUserActionRequired already reads true inside
     * the callback.
     */
    @Override
    public void onPendingUserAction(Conference conference)
    {
        LOG.debug("onPendingUserAction()");
        isUserActionRequired = true;
        callback.onPendingUserAction();
    }

    @Override
    public void onUserActionComplete(Conference conference, DVConferenceControlReasonCode reasonCode)
    {
        LOG.debug("onUserActionComplete()");
        isUserActionRequired = false;
        callback.onUserActionComplete(reasonCode);
    }

    /**
     * The flag is set before the UI callback for the same reason; callCleanup clears it when the
     * call ends.
     */
    @Override
    public void onConferenceCallEstablished()
    {
        LOG.debug("onConferenceCallEstablished()");
        isConferenceCallEstablished = true;
        callback.onConferenceCallEstablished();
    }

    /**
     * Main event handler for the current call: an end either promotes a live transferred call,
     * completes a pending accept, or records the error code and queues cleanup; other states stamp
     * the start time, stop presentation on hold, re-attach video and are forwarded to the UI.
     */
    @Override
    public void onCallStateChanged(final CallProperties properties)
    {
        LOG.debug("onCallStateChanged(): " + properties.printCallProperties());
        if (properties.isCallFinished() || properties.isCallFailed())
        {
            // An ended call no longer needs the ring timeout, whichever way it ended.
            handler.removeCallbacks(startOutgoingCallTimeoutRunnable);
            CallHelper transferredCall = getTransferredCall();
            if (transferredCall != null)
            {
                // If the transferred leg is alive it becomes the current call and the UI gets that
                // leg's state instead of the old call's end; the old call's cleanup is skipped.
                if (transferredCall.getProperties().isCallAlive())
                {
                    initializeTransferredCall(transferredCall);
                    callback.onCallStateChanged(transferredCall.getProperties());
                    return;
                }
                else
                {
                    new AsyncExecutor(this, "onCallStateChanged.finalizeTransferredCall")
                    {
                        @Override
                        public void execute() throws IllegalHelperStateException
                        {
                            callController.finalizeTransferredCall();
                        }
                    }.invoke();
                }
            }

            // A pending accept from processIncomingCallSync is completed here: the old call has
            // ended, so the offer is processed again and takes over as the current call.
            IncomingCall incomingCall = getIncomingCall();
            if (incomingCall != null && incomingCall.getCall().isCallAlive() && incomingCall.isPendingAccept())
            {
                processIncomingCall(true, incomingCall.isAudioOnly());
                return;
            }

            // The error code is stored before cleanup so getCallFinishedErrorCode keeps it after
            // the call is gone.
            callControllerPropertiesLock.lock();
            lastCallFinishedErrorCode = properties.getCallFinishedErrorCode();
            callControllerPropertiesLock.unlock();
            callCleanup(properties);
        }
        else
        {
            // Each established event re-runs these steps; the start time is set only on the first,
            // while the hold check and surface re-attach repeat.
            if (properties.isCallEstablished())
            {
                callControllerPropertiesLock.lock();
                try
                {
                    if (callStartTime == 0) callStartTime = System.currentTimeMillis();
                } finally
                {
                    callControllerPropertiesLock.unlock();
                }
                // An outgoing presentation is stopped when the call goes on hold.
                if (properties.isOnHold() && properties.isOutgoingPresentationActive())
                {
                    stopOutgoingPresentation();
                }

                // Takes a local copy of the weak reference so a later attach or detach does not
                // change which surface this task uses.
                final WeakReference<Surface> weakSurface = attachedSurface;
                if (weakSurface != null && weakSurface.get() != null)
                {
                    new AsyncExecutor(this, "attachVideoWindowHandle")
                    {
                        @Override
                        public void execute() throws IllegalControllerStateException, IllegalHelperStateException
                        {
                            CallHelper callHelper = callController.getCallHelper();
                            if (callHelper != null && callHelper.isCallHelperInitialized())
                                callHelper.setVideoWindowHandle(weakSurface.get());
                        }
                    }.invoke();
                }
            }

            // Only the not-ended path reaches here, so in practice an established state is what
            // cancels the ring timeout; earlier states such as ringing leave it running.
            if (properties.isCallEstablished() || properties.isCallFailed() || properties.isCallFinished())
            {
                handler.removeCallbacks(startOutgoingCallTimeoutRunnable);
            }
            callback.onCallStateChanged(properties);
        }
    }

    /**
     * Presentation updates that arrive after the call has finished or failed are dropped.
     */
    @Override
    public void onIncomingPresentationState(Call call, CallProperties callProperties)
    {
        CallProperties.CallState callState = CallProperties.translateCallState(call.getState());
        if (callState == CallProperties.CallState.CALL_STATE_FINISHED || callState == CallProperties.CallState.CALL_STATE_FAILURE)
        {
            LOG.debug("onIncomingPresentationState() - call is finished or failed, return");
            return;
        }

        callback.onIncomingPresentationState(callProperties);
    }

    /**
     * Tracks the engine's outgoing presentation flags and turns changes into started and stopped
     * events for the UI, after forwarding the raw state.
     */
    @Override
    public void onOutgoingPresentationState(Call call, CallProperties callProperties)
    {
        LOG.trace(String.format("CC.onOutgoingPresentationState(): isActive = %s",
                callProperties.isOutgoingPresentationActive()));

        // On a finished or failed call the active flag is cleared without any stop event; the
        // starting flag is left as it was.
        CallProperties.CallState callState = CallProperties.translateCallState(call.getState());
        if (callState == CallProperties.CallState.CALL_STATE_FINISHED || callState == CallProperties.CallState.CALL_STATE_FAILURE)
        {
            LOG.debug("onOutgoingPresentationState() - call is finished or failed, return");
            isOutgoingPresentationActive = false;
            return;
        }

        // A stop is reported when presentation was active and now is not; for example, active true
        // then false gives onOutgoingPresentationStopped(false).
        boolean notifyPresentationPlayStopped = isOutgoingPresentationActive && !callProperties.isOutgoingPresentationActive();
        boolean isStartCancelled = false;

        // A start that ends without becoming active is reported as a stop with isStartFailed true;
        // for example, starting true and then active false.
        if (isOutgoingPresentationStarting && !callProperties.isOutgoingPresentationActive()) {
            notifyPresentationPlayStopped = true;
            isStartCancelled = true;
        }

        // A start is reported only on the change from starting to active while the call is alive;
        // an update that keeps it active reports nothing new.
        boolean notifyPresentationPlayStarted = isOutgoingPresentationStarting
                && callProperties.isOutgoingPresentationActive()
                && callProperties.isCallAlive();

        // Both flags are replaced only after the comparisons above, since those compare the new
        // values with the previous report.
        isOutgoingPresentationActive = callProperties.isOutgoingPresentationActive();
        isOutgoingPresentationStarting = callProperties.isOutgoingPresentationStarting();

        callback.onOutgoingPresentationState(callProperties);

        if (notifyPresentationPlayStopped) {
            callback.onOutgoingPresentationStopped(isStartCancelled);
        }

        if (notifyPresentationPlayStarted) {
            callback.onOutgoingPresentationStarted();
        }
    }

    /**
     * The transfer is accepted on the controller's executor; the current call keeps running until
     * it ends.
     */
    @Override
    public void onTransferOffered()
    {
        LOG.trace("onTransferOffered()");
        new AsyncExecutor(this, "onTransferOffered")
        {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException
            {
                callController.onTransferredCallSync();
            }
        }.invoke();
    }

    /**
     * Puts the current call on hold and, if a presentation is active, records which kind of call
     * caused the interruption; byIncomingCall true sets the incoming flag and clears the outgoing
     * one, and false does the reverse.
     */
    public void hold(boolean byIncomingCall)
    {
        if (isOutgoingPresentationActive) {
            isOutgoingPresentationInterruptedByIncomingCall = byIncomingCall;
            isOutgoingPresentationInterruptedByOutgoingCall = !byIncomingCall;
        }

        getCallHelper().hold();
    }

    /**
     * Resumes the current call; getCallHelper() must not return null here.
     */
    public void unhold()
    {
        getCallHelper().resume();
    }
}
