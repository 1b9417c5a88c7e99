/*
 * Owns the media engine lifecycle and connects its endpoint and call controllers to one listener.
 * initialize, terminate and restart queue work on the given Handler through AsyncExecutor, which
 * runs the synchronized initializeSync and terminateSync. These build or tear down, in order, the
 * MediaEngineHelper, the EndpointController and the CallController. They hold a Wi-Fi lock while
 * the engine is up and report each lifecycle result through onMediaEngineControllerStateChange.
 * The lifecycle state has its own lock, so isInitialized can be read without waiting on the
 * synchronized methods, while events from both controllers are forwarded to the listener and a few
 * are also passed to the other controller.
 */
package com.dallezo.androidvideocalling.logic.service;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.mediaengine.CallHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.mediaengine.ConferenceHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.MediaEngineConfiguration;
import com.dallezo.androidvideocalling.logic.mediaengine.MediaEngineHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.MEInitializationException;
import com.dallezo.androidvideocalling.logic.service.events.OutgoingPresentationStartFailedEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.mediaengine.DVConferenceControlReasonCode;
import com.dallezo.mediaengine.DVParticipantReasonCode;
import com.dallezo.mediaengine.DVParticipantState;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the Endpoint and Call controllers on top of the MediaEngine
 */

public class MediaEngineController implements EndpointController.Callback, CallController.Callback {

    private static final Logger LOG = LoggerFactory.getLogger(MediaEngineController.class);

    /**
     * Intent action that is broadcast when the media engine fails to initialize; the error text
     * goes in the "message" extra.
     */
    public static final String ERR_ME_INIT = "ME_INITIALIZATION_ERROR";

    /**
     * terminateSync returns the controller to MEC_STATE_NOT_INITIALIZED, and that is the only
     * state initializeSync accepts.
     */
    public enum MediaEngineControllerState {
        MEC_STATE_NOT_INITIALIZED,      // not yet loaded/initialized/failed 
        MEC_STATE_INITIALIZED,          // initialized successfully
        MEC_STATE_FAILURE,              // initialization failed
    }

    /**
     * Sent with every state change; MEC_FAILURE_SUCCESS is also sent after a normal terminate, and
     * engine failure codes other than the two license ones map to MEC_FAILURE_UNKNOWN.
     */
    public enum MECInitializationFailureCode {
        MEC_FAILURE_SUCCESS,           	// initialization successful
        MEC_FAILURE_LICENSE_EXPIRED,    // license expired
        MEC_FAILURE_LICENSE_INVALID,    // license invalid
        MEC_FAILURE_UNKNOWN,            // unknown reason
    }

    /**
     * Serves for asynchronous notification
     */
    public interface Callback {

        /**
         * Called as a result of initialization completion (successfully or with failure code).
         * Specifies latest state of controller and failure code (with success code for successful initialization)
         *
         * @param code
         */
        void onMediaEngineControllerStateChange(MediaEngineControllerState state, MECInitializationFailureCode code);

        /**
         * Called when remote end ask us for mic mute.
         */
        void onMicMutedByHost();

        /**
         * Called when we receive a call from the remote end.
         *
         * @param sourceURI
         * @param sourceDisplayName
         * @param audioOnly
         */
        void onIncomingCall(String sourceURI, String sourceDisplayName, boolean audioOnly);

        /**
         * Called as a result of failure of outgoing presentation start request
         *
         * @param errCode
         */
        void onOutgoingPresentationStartFailed(OutgoingPresentationStartFailedEvent.ErrorCode errCode);

        /**
         * Called as a result of successful creation of the call object.
         */
        void onCallCreated(CallProperties.CallMediaType callMediaType);

        /**
         * Called as a result of rejection call control command
         */
        void onCallDeclined();

        /**
         * Called when new properties of the incoming media stream that contains presentation information are available
         *
         * @param properties
         */
        void onIncomingPresentationState(CallProperties properties);

        /**
         * Called when new properties of the outgoing media stream that contains presentation information are available
         *
         * @param properties
         */
        void onOutgoingPresentationState(CallProperties properties);

        /**
         * Called when call state is changed
         *
         * @param properties
         */
        void onCallStateChanged(CallProperties properties);

        /**
         * Called when we successfully registered with SIP server  or failed to do so.
         *
         * @param state
         */
        void onSIPRegistrationState(EndpointHelper.SipRegistrationState state, EndpointHelper.SipRegistrationErrorCode errorCode);

        /**
         * Called when we receive endpoint state notifications
         *
         * @param state
         */
        void onEndpointState(EndpointHelper.EndpointState state);

        /**
         * Called when we receive ICE state notifications
         *
         * @param state
         */
        void onIceState(EndpointHelper.IceState state);

        /**
         * Called as a result of media controls state change
         *
         * @param state
         * @param stateFlags
         */
        void onMediaControlStateChange(MediaControlsState state, EnumSet<MediaControlsState.Flag> stateFlags);

        /**
         * Called as a result of successful establishment of the call created by incoming callOnConference request
         *
         * @param conferenceURI
         */
        void onCalledIntoConference(String conferenceURI);

        /**
         * Called as a result of Outgoing presentation stopped event
         *
         * @param errorOccured
         */
        void onOutgoingPresentationStopped(boolean errorOccured);

        /**
         * Called as a result of Presentation started successfully
         */
        void onOutgoingPresentationStarted();

        /**
         * Called when participant state changes
         *
         * @param state
         */
        public void onSelfParticipantStateChanged(DVParticipantState state, DVParticipantReasonCode code);
        
        /**
         * Called when pending user action is requested
         */
        public void onPendingUserAction();
        
        /**
         * Called when conference control user action is completed
         * @param code 
         */
        public void onUserActionComplete(DVConferenceControlReasonCode code);

        /**
         * Called when the conference call is established
         */
		public void onConferenceCallEstablished();

    }

    /**
     * Single listener for all forwarded events and lifecycle changes, set in the constructor.
     */
    private Callback callback;

    /**
     * Created anew by each initializeSync and never cleared, so after terminate the getters below
     * still query the last helper.
     */
    private MediaEngineHelper mediaEngineHelper;

    private CallController callController;

    private EndpointController endpointController;

    /**
     * Runs the queued initialize, terminate and restart tasks; it is also handed to the helper and
     * to both controllers.
     */
    private Handler handler;

    /**
     * Created by each initializeSync; acquired only after a successful initialization and released
     * on failure or terminate.
     */
    private WifiManager.WifiLock wifiLock;
    
    /**
     * Guards only mediaEngineControllerState and is separate from the object monitor, so
     * isInitialized, which is not synchronized, does not block while initializeSync or
     * terminateSync runs.
     */
    private ReentrantLock mediaEngineControllerStateLock = new ReentrantLock();
  
    private MediaEngineControllerState mediaEngineControllerState;

    // Constructor
    public MediaEngineController(Callback cb, Handler handler) {
        this.callback = cb;
        this.handler = handler;
        mediaEngineControllerState = MediaEngineControllerState.MEC_STATE_NOT_INITIALIZED;
    }

    public Handler getHandler() {
        return handler;
    }

    
    /**
     * Runs initializeSync() asynchronously on the handler
     * 
     * @param context
     * @param configuration
     */
    public void initialize(final Context context, final MediaEngineConfiguration configuration) {
        LOG.trace("initialize()");
        
		// Only a weak reference is captured, so the queued task does not keep the Context alive;
		// if the Context has been collected when the task runs, initialization is skipped and no
		// state change is reported.
		final WeakReference<Context> weakContext = new WeakReference<Context>(context);
		
        new AsyncExecutor(this, "initialize") {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException {
            	Context context = weakContext.get();
            	if (context != null) {
					mediaEngineController.initializeSync(context, configuration);
				}
            }	
        }.invoke();
    }
    
    
    
 
    /**
     * This method can be run from any thread. Refer to the HandlerThread instance when this class is instantiated.
     */
    public synchronized void initializeSync(Context context, MediaEngineConfiguration configuration) throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("initializeSync()");
        
        // Only a fresh or terminated controller may be initialized; a second call throws instead
        // of rebuilding the engine.
        if (getMediaEngineControllerState() != MediaEngineControllerState.MEC_STATE_NOT_INITIALIZED) {
            throw new IllegalMediaEngineControllerStateException(getMediaEngineControllerState());
        }
        
        LOG.info("Performing WiFi lock");
        
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        //create WifiLock
        wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, context.getPackageName() + "-wifi-call-lock");
        // With reference counting off, one release frees the lock however many times it was
        // acquired.
        wifiLock.setReferenceCounted(false);
        
        // Starts by assuming success; the catch blocks below change these to MEC_STATE_FAILURE
        // with a failure code.
        MediaEngineControllerState state = MediaEngineControllerState.MEC_STATE_INITIALIZED;
        MECInitializationFailureCode failureCode = MECInitializationFailureCode.MEC_FAILURE_SUCCESS;
        try {
            // Initialize MediaEngine
            LOG.info("Initializing MediaEngine");
            mediaEngineHelper = new MediaEngineHelper();
            mediaEngineHelper.initialize(context, handler, configuration);

            // Order matters: both controllers take the EndpointHelper from the helper initialized
            // just above, and the endpoint controller exists before callController is assigned,
            // which is why onEndpointState checks callController for null.
            endpointController = new EndpointController(this, handler, mediaEngineHelper.getEndpointHelper());
            endpointController.initialize(context);

            callController = new CallController(this, context, handler, mediaEngineHelper.getEndpointHelper());
            callController.initialize();
            
            // Acquired last, so the lock is held only once every step above has succeeded.
            wifiLock.acquire();
        } catch (MEInitializationException e) {
            LOG.error("initializeSync() MEInitializationException: " + e);
            // Besides the callback, the failure is broadcast through the application context, with
            // the engine's message as the extra.
            Intent i = new Intent(ERR_ME_INIT);
            i.putExtra("message", e.getMessage());
            VideoCallingApp.getContext().sendBroadcast(i);
            state = MediaEngineControllerState.MEC_STATE_FAILURE;
            // Example: a license-expired engine failure gives MEC_STATE_FAILURE with
            // MEC_FAILURE_LICENSE_EXPIRED; any other engine code becomes MEC_FAILURE_UNKNOWN.
            switch (e.getMediaEngineFailureCode()) {
                case ME_FAILURE_LICENSE_EXPIRED: failureCode = MECInitializationFailureCode.MEC_FAILURE_LICENSE_EXPIRED; break;
                case ME_FAILURE_LICENSE_INVALID: failureCode = MECInitializationFailureCode.MEC_FAILURE_LICENSE_INVALID; break;
                default: failureCode = MECInitializationFailureCode.MEC_FAILURE_UNKNOWN;
            }
        } catch (IllegalHelperStateException e) {
        	// A helper state error carries no failure code, so it is reported as
        	// MEC_FAILURE_UNKNOWN.
        	LOG.error("initializeSync() error: " + e);
        	state = MediaEngineControllerState.MEC_STATE_FAILURE;
        	failureCode = MECInitializationFailureCode.MEC_FAILURE_UNKNOWN;
        } finally {
        	// state differs from MEC_STATE_INITIALIZED only after one of the two catches above, so
        	// the lock is released on those failures; on success it stays held until
        	// terminateSync.
        	if (state != MediaEngineControllerState.MEC_STATE_INITIALIZED) {
        		wifiLock.release();
        	}
		}
        
        LOG.info("Initialization completed, notifying.");

        // The state is set before the callback, so a listener that calls isInitialized() or the
        // getters from inside the callback sees the new state: MEC_STATE_INITIALIZED, or
        // MEC_STATE_FAILURE with the failure code when the Media Engine initialization failed.
        setMediaEngineControllerState(state);
        // Inform Middleware that media engine is initialized, or why it is not.
        callback.onMediaEngineControllerStateChange(state, failureCode);
    }

    public void terminate() {
        LOG.trace("terminate()");  
        // The queued terminateSync throws unless the controller is initialized when the task runs.
        new AsyncExecutor(this, "terminate") {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException {
                mediaEngineController.terminateSync();
            }
        }.invoke();
    }
    
    public void restart(final Context context, final MediaEngineConfiguration configuration) {
        LOG.trace("restart()");
        
		final WeakReference<Context> weakContext = new WeakReference<Context>(context);
		
        // Both steps run in one handler task, so no other task on this handler runs between them;
        // if terminateSync throws because the controller is not initialized, initializeSync is
        // never reached.
        new AsyncExecutor(this, "restart") {
            @Override
            public void execute() throws IllegalControllerStateException, IllegalHelperStateException {
            	mediaEngineController.terminateSync();
            	
            	Context context = weakContext.get();
            	if (context != null) {
					mediaEngineController.initializeSync(context, configuration);
				}
            }
        }.invoke();
    }

    public synchronized void terminateSync() throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("terminateSync()");  
        
        // Only an initialized controller can be terminated; a failed or never-initialized one
        // throws here.
        if (!isInitialized()) {
            throw new IllegalMediaEngineControllerStateException(getMediaEngineControllerState());
        }

        // Teardown runs in reverse order of creation: first the call controller, then the endpoint
        // controller, then the helper. The Wi-Fi lock is released on every path below.
        try {
        	callController.terminate();
        } catch(NullPointerException e) {
        	endpointController.terminate();
        	mediaEngineHelper.terminate();
			
            wifiLock.release();
            
            setMediaEngineControllerState(MediaEngineControllerState.MEC_STATE_NOT_INITIALIZED);
            callback.onMediaEngineControllerStateChange(MediaEngineControllerState.MEC_STATE_NOT_INITIALIZED,
            		MECInitializationFailureCode.MEC_FAILURE_SUCCESS);
			
			return;
        } catch (Throwable e) {
        	endpointController.terminate();
        	mediaEngineHelper.terminate();
			
			wifiLock.release();
			throw e;
		}

        endpointController.terminate();
        mediaEngineHelper.terminate();
        
        wifiLock.release();
        
        // A normal terminate is reported as MEC_STATE_NOT_INITIALIZED with MEC_FAILURE_SUCCESS.
        setMediaEngineControllerState(MediaEngineControllerState.MEC_STATE_NOT_INITIALIZED);
        callback.onMediaEngineControllerStateChange(MediaEngineControllerState.MEC_STATE_NOT_INITIALIZED, 
        		MECInitializationFailureCode.MEC_FAILURE_SUCCESS);
    }

    public synchronized EndpointController getEndpointController() throws IllegalControllerStateException {
        LOG.trace("getEndpointController()");  
        // Both controller getters throw unless initialized, so callers never get a controller that
        // was torn down or never built.
        if (!isInitialized()) {
            throw new IllegalMediaEngineControllerStateException(getMediaEngineControllerState());
        }
        return endpointController;
    }

    public synchronized CallController getCallController()  throws IllegalControllerStateException{
        LOG.trace("getCallController()");
        if (!isInitialized()) {
            throw new IllegalMediaEngineControllerStateException(getMediaEngineControllerState());
        }
        return callController;
    }

    public synchronized MediaEngineHelper.MediaEngineState getState() throws IllegalControllerStateException {
        LOG.trace("getState()");
        // Before the first initializeSync there is no helper, so the default
        // ME_STATE_NOT_INITIALIZED is returned.
        if (mediaEngineHelper != null) {
            return mediaEngineHelper.getState();
        }
        return MediaEngineHelper.MediaEngineState.ME_STATE_NOT_INITIALIZED;
    }

    public synchronized MediaEngineHelper.MediaEngineFailureCode getFailureCode() throws IllegalControllerStateException{
        LOG.trace("getFailureCode()");
        // Same fallback as getState: ME_FAILURE_SUCCESS when no helper has been created yet.
        if (mediaEngineHelper != null) {
            return mediaEngineHelper.getFailureCode();
        }
        return MediaEngineHelper.MediaEngineFailureCode.ME_FAILURE_SUCCESS;
    }

    public boolean isInitialized() {
        return (getMediaEngineControllerState() == MediaEngineControllerState.MEC_STATE_INITIALIZED);
    }

    public synchronized String getMediaEngineID() {
        LOG.trace("getMediaEngineID()");
        // Empty string when no helper has been created yet.
        if (mediaEngineHelper != null) {
            return mediaEngineHelper.getMediaEngineID();
        }
        return "";
    }

    public synchronized String getMediaEngineVersion() {
        LOG.trace("getMediaEngineVersion()");
        // Empty string when no helper has been created yet.
        if (mediaEngineHelper != null) {
            return mediaEngineHelper.getMediaEngineVersion();
        }
        return "";
    }

	/**
	 * Read under the state lock so a value written by another thread in
	 * setMediaEngineControllerState is seen here.
	 */
	private MediaEngineControllerState getMediaEngineControllerState() {
		mediaEngineControllerStateLock.lock();
		try {
			return mediaEngineControllerState;
		} finally {
			mediaEngineControllerStateLock.unlock();
		}
	}

	private void setMediaEngineControllerState(MediaEngineControllerState mediaEngineControllerState) {
		mediaEngineControllerStateLock.lock();
		try {
			this.mediaEngineControllerState = mediaEngineControllerState;
		} finally {
			mediaEngineControllerStateLock.unlock();
		}
	}
    
    /**
     * Forwards calls to CallInfo / MediaControls / ContactInfo
     */

    @Override
    public void onMediaControlStateChange(MediaControlsState newMediaControlsState, EnumSet<MediaControlsState.Flag> mediaControlType, boolean makeNotification) {
        LOG.trace("onMediaControlStateChange(): mediaControlType=" + mediaControlType);
        // The mute notification is raised only when the caller asks for it, but the listener is
        // told of every change either way.
        if (makeNotification) {
        	callController.doMuteNotificationIfNeeded(newMediaControlsState, mediaControlType);
		}
        callback.onMediaControlStateChange(newMediaControlsState, mediaControlType);   
    }

    @Override
    public void onMicMutedByHost() {
        LOG.trace("onMicMutedByHost()");
        callback.onMicMutedByHost();
    }

    /**
     * Endpoint Controller callbacks
     */

    @Override
    public void onIncomingCall(CallHelper call, ConferenceHelper conference) {
        LOG.trace("onIncomingCall()");  
        // Routed to the call controller rather than straight to the listener.
        callController.onIncomingCall(call, conference);
    }

    @Override
    public void onEndpointState(EndpointHelper.EndpointState state) {
        LOG.trace("onEndpointState(): state=" + state);
        callback.onEndpointState(state);
        // callController is assigned only after the endpoint controller is created and
        // initialized, so it may still be null here.
        if (callController != null) {
        	callController.onEndpointState(state);
		}
    }

    @Override
    public void onIceState(EndpointHelper.IceState state) {
        LOG.trace("onIceState(): state=" + state);
        callback.onIceState(state);
    }

    @Override
    public void onSIPRegistrationState(EndpointHelper.SipRegistrationState state, EndpointHelper.SipRegistrationErrorCode errorCode) {
        LOG.trace("onSIPRegistrationState(): state=" + state + ", errorCode=" + errorCode);
        callback.onSIPRegistrationState(state, errorCode);
    }
    
    
	/**
     * Call Controller callbacks
     */
   
    @Override
    public void onCalledIntoConference(ConferenceHelper conference, String calledNumber) {
        LOG.trace("onCalledIntoConference()");
        // The call controller handles the conference first. The listener then gets the remote URI,
        // or an empty string if reading it throws either of the two exceptions, so it is notified
        // in both cases.
        callController.onCalledIntoConference(conference, calledNumber);
        try {
            callback.onCalledIntoConference(callController.getCallInfo().getRemoteURI());
        } catch (IllegalControllerStateException e) {
            LOG.error("onCalledIntoConference - getRemoteURI() failed: " + e);
            callback.onCalledIntoConference("");
        } catch (IllegalHelperStateException e) {
            LOG.error("onCalledIntoConference - getRemoteURI() failed: " + e);
            callback.onCalledIntoConference("");
        }
    }

    @Override
    public void setMediaControls(MediaControlsState state, EnumSet<MediaControlsState.Flag> stateFlags) {
        LOG.trace("setMediaControls()");     
        // Applied through the endpoint controller.
        endpointController.setMediaControlsState(state, stateFlags);
    }

    @Override
    public MediaControlsState getMediaControlsState() {
        LOG.trace("getMediaControlsState()");
        try {
            return endpointController.getMediaControlsState();
        } catch (IllegalControllerStateException e) {
            // On a state error the message is logged and null is returned, so callers must handle
            // a null state.
            LOG.error("MEC.getMediaControls(): " + e.getMessage());
        }
        return null;
    }

    @Override
    public void onIncomingCall(String callingNumber, String callName, boolean isAudioCall) {
        LOG.trace("onIncomingCall()");  
        callback.onIncomingCall(callingNumber, callName, isAudioCall);  
    }

    @Override
    public void onOutgoingPresentationStartFailed(OutgoingPresentationStartFailedEvent.ErrorCode errCode) {
        LOG.trace("onOutgoingPresentationStartFailed()");    
        callback.onOutgoingPresentationStartFailed(errCode);
    }

    @Override
    public void onCallCreated(CallProperties.CallMediaType callMediaType) {
        LOG.trace("onCallCreated()");           
        callback.onCallCreated(callMediaType);
        // The listener hears of the new call before the endpoint controller is told its media
        // type.
        endpointController.onCallCreated(callMediaType);
    }

    @Override
    public void onCallDeclined() {
        LOG.trace("onCallDeclined()");    
        callback.onCallDeclined();
    }

    @Override
    public void onIncomingPresentationState(CallProperties properties) {
        LOG.trace("onIncomingPresentationState()");    
        callback.onIncomingPresentationState(properties);
    }

    @Override
    public void onOutgoingPresentationState(CallProperties properties) {
        LOG.trace("onOutgoingPresentationState()");
        callback.onOutgoingPresentationState(properties);
    }

    @Override
    public void onCallStateChanged(CallProperties properties) {
        LOG.trace("onCallStateChanged()");                  
        callback.onCallStateChanged(properties);
    }

    @Override
    public void onOutgoingPresentationStopped(boolean errorOccured) {
      callback.onOutgoingPresentationStopped(errorOccured);      
    }

    @Override
    public void onOutgoingPresentationStarted() {
      callback.onOutgoingPresentationStarted();
    }

    @Override
    public void onSelfParticipantStateChanged(DVParticipantState state, DVParticipantReasonCode code) {
        callback.onSelfParticipantStateChanged(state, code);
    }

    @Override
    public void onPendingUserAction() {
        callback.onPendingUserAction();
    }

    @Override
    public void onUserActionComplete(DVConferenceControlReasonCode code) {
        callback.onUserActionComplete(code); 
    }
    
    @Override
    public void onConferenceCallEstablished() {
        callback.onConferenceCallEstablished();
    }
    
    
    /**
     * Abstract Async Executor
     */
    private abstract class AsyncExecutor extends AbstractAsyncExecutor {
        /**
         * Strong reference filled by initialize() from the weak one; it is null until then, or
         * once the controller has been collected.
         */
        MediaEngineController mediaEngineController;
        WeakReference<MediaEngineController> mWeakMediaEngineController;
        
        /**
         * The task name gets the class prefix, for example "MediaEngineController.initialize".
         */
        public AsyncExecutor(MediaEngineController mediaEngineController, String methodName) {
            super(mediaEngineController.getHandler(), "MediaEngineController." + methodName);
            mWeakMediaEngineController = new WeakReference<MediaEngineController>(mediaEngineController);
        }

        @Override
        public void initialize() {
            // Resolves the weak reference; isAllowed then reports false if the controller is gone.
            mediaEngineController = mWeakMediaEngineController.get();
        }

        @Override
        public boolean isAllowed() {
            return mediaEngineController != null;
        }
    }
    
    /**
     * The message includes the current state, for example "state=MEC_STATE_FAILURE", to show why a
     * lifecycle call or getter was refused.
     */
    private class IllegalMediaEngineControllerStateException extends IllegalControllerStateException {
        public IllegalMediaEngineControllerStateException(MediaEngineControllerState state) {
            super("Illegal state of MediaEngineController object: state=" + state);
        }
    }
    
}
