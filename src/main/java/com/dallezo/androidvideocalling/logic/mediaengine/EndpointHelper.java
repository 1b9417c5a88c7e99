/*
 * Wraps a media-engine Endpoint for the app. It binds to the endpoint's sub-objects, caches the
 * endpoint's call-allowed, networking and SIP registration state, and translates those engine
 * enums into the simpler states that a client Callback receives. Work must start with initialize,
 * which registers this object as endpoint and recording listener and takes a first snapshot of
 * state; many operations throw IllegalHelperStateException until then, and terminate undoes the
 * listener registration. Engine events arrive through the listener methods, update the cached
 * fields under endpointPropertiesLock and are forwarded, translated, to the callback. Settings
 * flow the other way: setters write into the shared MediaEngineConfiguration under
 * configurationLock, and updateConfiguration later reads it and pushes to the engine only the
 * values that differ from the engine's current ones.
 */
package com.dallezo.androidvideocalling.logic.mediaengine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Surface;
import android.view.View;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.prefs.MeetingPrefs;
import com.dallezo.mediaengine.CSTASession;
import com.dallezo.mediaengine.CSTASessions;
import com.dallezo.mediaengine.Calls;
import com.dallezo.mediaengine.Certificate;
import com.dallezo.mediaengine.CodecSettings;
import com.dallezo.mediaengine.Conference;
import com.dallezo.mediaengine.ConferenceService;
import com.dallezo.mediaengine.DVCertificateRetrievalReasonCode;
import com.dallezo.mediaengine.DVCertificateRetrievalState;
import com.dallezo.mediaengine.DVH323RegistrationReasonCode;
import com.dallezo.mediaengine.DVH323RegistrationState;
import com.dallezo.mediaengine.DVIceState;
import com.dallezo.mediaengine.DVMailboxState;
import com.dallezo.mediaengine.DVMailboxStateReason;
import com.dallezo.mediaengine.DVMediaMode;
import com.dallezo.mediaengine.DVMessageType;
import com.dallezo.mediaengine.DVNetworkingReasonCode;
import com.dallezo.mediaengine.DVNetworkingState;
import com.dallezo.mediaengine.DVNewCallAllowedReasonCode;
import com.dallezo.mediaengine.DVNewConferenceAllowedReasonCode;
import com.dallezo.mediaengine.DVOrientation;
import com.dallezo.mediaengine.DVRSSReasonCode;
import com.dallezo.mediaengine.DVRecordingSessionState;
import com.dallezo.mediaengine.DVSIPCompatibilityMode;
import com.dallezo.mediaengine.DVSIPProxyMode;
import com.dallezo.mediaengine.DVSIPRegistrationReasonCode;
import com.dallezo.mediaengine.DVSIPRegistrationState;
import com.dallezo.mediaengine.DVSIPSecureTransport;
import com.dallezo.mediaengine.DVSIPTransport;
import com.dallezo.mediaengine.Endpoint;
import com.dallezo.mediaengine.EndpointEventListener;
import com.dallezo.mediaengine.IceFirewallTraversal;
import com.dallezo.mediaengine.MediaControls;
import com.dallezo.mediaengine.MessagesSummary;
import com.dallezo.mediaengine.Networking;
import com.dallezo.mediaengine.Participant;
import com.dallezo.mediaengine.RecordingNotificationService;
import com.dallezo.mediaengine.RecordingNotificationServiceEventListener;
import com.dallezo.mediaengine.SIPRegistration;
import com.dallezo.mediaengine.WindowHandles;

import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as both the endpoint event listener and the recording-notification listener, so engine
 * events of both kinds reach this one object. Every method that forwards an event to the client
 * first copies the callback and skips the notification when none is set.
 */
public class EndpointHelper implements EndpointEventListener, RecordingNotificationServiceEventListener
{
	
    /**
     * Thrown by the state checks below. The message carries the helper state current at the moment
     * of the check, e.g. EPH_STATE_NOT_INITIALIZED when a media call is made before initialize, or
     * EPH_STATE_INITIALIZED when initialize is called twice.
     */
    private class IllegalEndpointHelperStateException extends IllegalHelperStateException
    {
        public IllegalEndpointHelperStateException(EndpointHelperState state)
        {
            super("Illegal state of EndpointHelper object: state=" + state);
        }
    }

    /**
     * Lifecycle of the helper itself, separate from the engine's state. The constructor and
     * terminate set NOT_INITIALIZED; INITIALIZED is set only as the last step of an initialize
     * that passed every null check.
     */
    public enum EndpointHelperState
    {
        EPH_STATE_NOT_INITIALIZED,
        EPH_STATE_INITIALIZED
    }

    public enum CameraType
    {
        CAMERA_FRONT,   // Front camera 
        CAMERA_BACK     // Back camera
    }

    /**
     * Simplified endpoint condition that translateEndpointState derives from three cached engine
     * values. Any call-allowed reason other than the network-down one counts as operational.
     */
    public enum EndpointState
    {
        EP_STATE_NOT_OPERATIONAL,

        // Network is up and functional
        EP_STATE_OPERATIONAL,

        // It is special state when network is down.
        EP_STATE_NETWORK_DOWN
    }

    /**
     * Client-facing registration state derived by translateSIPRegistrationState. REGISTERING also
     * covers an engine NotRegistered state whose reason is success or network reset.
     */
    public enum SipRegistrationState
    {
        SIP_REG_STATE_DISABLED,         // Registration is in disabled state (we don't want to register)
        SIP_REG_STATE_NOT_REGISTERED,   // Registration failed
        SIP_REG_STATE_REGISTERING,      // Registration request is sent, but the response is not received yet
        SIP_REG_STATE_REGISTERED        // Registration made successfully
    }

    /**
     * Client-facing failure category derived by translateSIPRegistrationErrorCode. Several engine
     * reason codes collapse into one value here, and SUCCESS is reported for every engine state
     * other than NotRegistered.
     */
    public enum SipRegistrationErrorCode
    {
        SIP_REG_ERROR_SUCCESS,
        SIP_REG_ERROR_TIMEOUT,
        SIP_REG_ERROR_AUTHENTICATION_FAILED,
        SIP_REG_ERROR_DNS_LOOKUP,
        SIP_REG_ERROR_NETWORK_PROBLEM,
        SIP_REG_ERROR_SERVICE_UNAVAILABLE,
        SIP_REG_ERROR_UNSUPPORTED_URI_SCHEME,
        SIP_REG_ERROR_UNKNOWN
    }
    
 	/** ICE session states. **/
    public enum IceState
    {
    	/**
    	 * Initial value of the cached iceState, and the fallback that translateIceState uses for
    	 * any engine state it does not map explicitly.
    	 */
    	ICE_STATE_IDLE,
    	ICE_STATE_QUERYING,
    	ICE_STATE_QUERIED,
    	ICE_STATE_PROVISIONAL_RUNNING,
    	ICE_STATE_FINAL_RUNNING,
    	ICE_STATE_COMPLETED,
    	ICE_STATE_FAILED
    }
    

    /**
     * Notifications delivered to the client from the listener methods below. They are sent only
     * while a callback is stored, that is between initialize and terminate.
     */
    public interface Callback
    {
        /**
         * conferenceHelper is null when the engine reports the incoming call without a conference.
         */
        void onIncomingCall(CallHelper callHelper, ConferenceHelper conferenceHelper);

        void onSIPRegistrationState(SipRegistrationState newState, SipRegistrationErrorCode errorCode);

        /**
         * startedByCallID is the call ID of the engine call that started the conference.
         */
        void onCalledIntoConference(ConferenceHelper conferenceHelper, String startedByCallID);

        /**
         * Sent with a freshly translated EndpointState after every networking change, and after a
         * new-call-allowed change only when new calls became allowed.
         */
        void onEndpointState(EndpointState endpointState);
        
        void onIceStateChanged(IceState newState);
        
        /**
         * Passes the raw engine call, recording state and reason through without translation.
         */
        void onRemoteEndpointRecordingStateChanged(com.dallezo.mediaengine.Call call, DVRecordingSessionState state, DVRSSReasonCode reasonCode);
        
    }

	private static final Logger LOG = LoggerFactory.getLogger(EndpointHelper.class);

    /**
     * Engine endpoint supplied at construction. initialize fetches the sub-objects below from it
     * and registers this helper as its listener.
     */
    private Endpoint endpoint;
    /**
     * Handler given to every CallHelper and ConferenceHelper created here, and returned to the
     * engine by getListenerHandler.
     */
    private Handler handler;
    /**
     * Shared settings object. The setters write into it and the update methods read it, both under
     * configurationLock; the update methods then push the values that differ to the engine.
     */
    private MediaEngineConfiguration configuration;

    // Configuration lock to protect 'configuration' object
    private ReentrantLock configurationLock = new ReentrantLock();

    // Callback
    private Callback callback;  // Client's(adapter's) callback
    /**
     * Guards only the callback reference. Callers copy it with getCallback and invoke the copy
     * after the lock is released, so client code never runs while this lock is held.
     */
    private ReentrantLock callbackLock = new ReentrantLock();

    // EndpointHelper current state
    private EndpointHelperState endpointHelperState;
    /**
     * Guards endpointHelperState, so isInitialized can be checked from unsynchronized methods and
     * from engine event threads.
     */
    private ReentrantLock endpointHelperStateLock = new ReentrantLock();

    // Endpoint state variables
    private DVNewCallAllowedReasonCode newCallAllowedReasonCode;
    /**
     * Together with the call-allowed reason above, these two values are read and written as a
     * group under endpointPropertiesLock, so translateEndpointState always sees one consistent
     * snapshot.
     */
    private DVNetworkingState networkingState;
    private DVNetworkingReasonCode networkingReasonCode;
    private String contactURL;
    /**
     * Protects every cached endpoint and SIP registration field. It is held only while values are
     * copied in or out, never across an engine call or a callback.
     */
    private ReentrantLock endpointPropertiesLock = new ReentrantLock();

    // SIP registration
    private DVSIPRegistrationState sipRegistrationState;
    private DVSIPRegistrationReasonCode sipRegistrationReasonCode;
    /**
     * SIP response code from the last registration event, cached with the state and reason so that
     * the three are read as a set.
     */
    private int sipResponseCode;
    /**
     * Captured only in initialize; registration events do not refresh it, so
     * getSIPFailedRegistrationRetryTimeout reports the value present at initialization.
     */
    private int sipFailedRegistrationRetryTimeout;

    /**
     * True only while suspendSIPWhileDoze has disabled a registration that had been enabled, so
     * resuming re-enables registration only when this helper was the one that turned it off.
     */
    private boolean sipRegistrationIsSuspended = false;
	
    // ICE state
    private IceState iceState;
    
    // Communication SDK objects
    private MediaControls mediaControls;
    /**
     * Engine sub-objects fetched and null-checked by initialize; they stay null until that has
     * run.
     */
    private Networking networking;
    private Calls calls;
    private SIPRegistration sipRegistration;
    /**
     * Preview (self-view) surfaces taken from MediaControls; showSelfVideo adds to this collection
     * or clears it.
     */
    private WindowHandles windowHandles;
    /**
     * Set to null by terminate after the service is stopped, so a later initialize fetches and
     * starts it again.
     */
    private RecordingNotificationService recordingNotificationService;

    /**
     * Only stores its arguments and makes no engine call, so a newly constructed helper is in the
     * not-initialized state until initialize runs.
     */
    public EndpointHelper(Endpoint endpoint, Handler handler, MediaEngineConfiguration configuration)
    {
        // The ICE state starts idle; only onIceStateChanged changes it afterward.
        iceState = IceState.ICE_STATE_IDLE;
        
        this.endpoint = endpoint;
        this.handler = handler;
        this.configuration = configuration;
        setEndpointHelperState(EndpointHelperState.EPH_STATE_NOT_INITIALIZED);
    }

    /**
     * Binds to the engine in a fixed order: store the callback, register as endpoint listener,
     * fetch and null-check each sub-object, start recording notifications, then snapshot the
     * current state. Any null from the engine throws NullPointerException before the state change
     * at the end, so the helper stays NOT_INITIALIZED. Synchronized with terminate and the other
     * engine operations so that two threads cannot interleave setup and teardown.
     */
    public synchronized void initialize(Callback callback) throws IllegalHelperStateException
    {
        LOG.trace("initialize()");

        // A second call while initialized throws before anything changes, so the helper is never
        // added twice as an endpoint listener.
        if (isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        // Store client's callback
        setCallback(callback);

        // Add itself to endpoint listeners list
        endpoint.addEventListener(this);
       
		// Each sub-object is required; a null here aborts initialization before the state becomes
		// INITIALIZED.
		mediaControls = endpoint.getMediaControls();
        if (mediaControls == null)
        {
            throw new NullPointerException("EH.initialize(): endpoint.getMediaControls() returned null");
        }

        networking = endpoint.getNetworking();
        if (networking == null)
        {
            throw new NullPointerException("EH.initialize(): endpoint.getNetworking() returned null");
        }

        calls = endpoint.getCalls();
        if (calls == null)
        {
            throw new NullPointerException("EH.initialize(): endpoint.getCalls() returned null");
        }

        sipRegistration = endpoint.getSIPRegistration();
        if (sipRegistration == null)
        {
            throw new NullPointerException("EH.initialize(): endpoint.getSIPRegistration() returned null");
        }

        // Preview handles come from MediaControls rather than from the endpoint, so this check
        // depends on mediaControls having passed its own check above.
        windowHandles = mediaControls.getPreviewWindowHandles();
        if (windowHandles == null)
        {
            throw new NullPointerException("EH.initialize(): mediaControls.getPreviewWindowHandles() returned null");
        }

        // The recording service is fetched and checked like the other sub-objects, but unlike them
        // it is also started here.
        recordingNotificationService = endpoint.getRecordingNotificationService();
        if (recordingNotificationService == null)
        {
    		throw new NullPointerException(
    				"EH.initialize(): endpoint.getRecordingNotificationService() returned null");
        } else {
        	// The listener is added before start, so notifications sent while the service starts
        	// already reach this object. A failure inside start is only printed, and
        	// initialization continues.
        	recordingNotificationService.addEventListener(this);
        	try {
				recordingNotificationService.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        // Get initial state, causes of state, and information of contact URL
        DVNewCallAllowedReasonCode newCallAllowedReasonCode = calls.getReasonCode();
        // The snapshot values are read into locals first and copied into the fields in one locked
        // block below, so a reader never sees a mix of old and new values.
        if (newCallAllowedReasonCode == null)
        {
            throw new NullPointerException("EH.initialize(): calls.getReasonCode() returned null");
        }

        DVNetworkingState networkingState = networking.getState();
        if (networkingState == null)
        {
            throw new NullPointerException("EH.initialize(): networking.getState() returned null");
        }

        DVNetworkingReasonCode networkingReasonCode = networking.getReasonCode();
        if (networkingReasonCode == null)
        {
            throw new NullPointerException("EH.initialize(): networking.getReasonCode() returned null");
        }

        String contactURL = networking.getContactURL();
        if (contactURL == null)
        {
            throw new NullPointerException(
                    "EH.initialize(): networking.getContactURL() returned null");
        }

        DVSIPRegistrationState sipRegistrationState = sipRegistration.getState();
        if (sipRegistrationState == null)
        {
            throw new NullPointerException(
                    "EH.initialize(): sipRegistration.getState() returned null");
        }

        DVSIPRegistrationReasonCode sipRegistrationReasonCode =
                sipRegistration.getReasonCode();
        if (sipRegistrationReasonCode == null)
        {
            throw new NullPointerException(
                    "EH.initialize(): sipRegistration.getReasonCode() returned null");
        }

        // These two ints need no null check; they are stored alongside the enum values in the same
        // locked block.
        int sipResponseCode = sipRegistration.getSIPResponseCode();
        int sipFailedRegistrationRetryTimeout = sipRegistration.getFailedRegistrationRetryTimeout();

        // The initialization initialized object successfully.
        // Update endpointHelper parameters and set state to initialized

        endpointPropertiesLock.lock();
        // All cached fields are written in one critical section, so getters and listener methods
        // see the full initial snapshot at once.
        try
        {
            this.newCallAllowedReasonCode = newCallAllowedReasonCode;
            this.networkingState = networkingState;
            this.networkingReasonCode = networkingReasonCode;
            this.contactURL = contactURL;
            this.sipRegistrationState = sipRegistrationState;
            this.sipRegistrationReasonCode = sipRegistrationReasonCode;
            this.sipResponseCode = sipResponseCode;
            this.sipFailedRegistrationRetryTimeout = sipFailedRegistrationRetryTimeout;
        }
        finally
        {
            endpointPropertiesLock.unlock();
        }

        // Update helper state
        setEndpointHelperState(EndpointHelperState.EPH_STATE_INITIALIZED);
    }

    /**
     * Reverses initialize. It detaches from recording notifications and stops that service if it
     * is running, removes the endpoint listener, drops the callback, then marks the helper
     * NOT_INITIALIZED. The cached state fields and the other engine sub-objects keep their values.
     */
    public synchronized void terminate() throws IllegalHelperStateException
    {
        LOG.trace("terminate()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        // The null check lets terminate work even if the recording service was already cleared.
        if (recordingNotificationService != null) {
        	recordingNotificationService.removeEventListener(this);
        	try {
        		// stop is called only when the service reports itself started. Any exception from
        		// it is printed and does not halt the rest of the teardown.
        		if (recordingNotificationService.getIsStarted()) {
					recordingNotificationService.stop();
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        	// Cleared so that the next initialize must fetch and start the service again.
        	recordingNotificationService = null;
        }
        
        // Remove itself from the list of endpoint listeners
        endpoint.removeEventListener(this);

        // Set Callback to null
        setCallback(null);

        // Update helper's state
        setEndpointHelperState(EndpointHelperState.EPH_STATE_NOT_INITIALIZED);
    }

    /**
     * Writes under callbackLock. terminate passes null, after which every forwarding listener
     * method skips its notification.
     */
    private void setCallback(Callback callback)
    {
        callbackLock.lock();
        try
        {
            this.callback = callback;
        }
        finally
        {
            callbackLock.unlock();
        }
    }

    /**
     * Returns the reference under the lock; callers invoke the returned copy outside it.
     */
    private Callback getCallback()
    {
        callbackLock.lock();
        try
        {
            return this.callback;
        }
        finally
        {
            callbackLock.unlock();
        }
    }

    /**
     * Reads the state through the lock-guarded getter, so it can be called from any thread without
     * holding the object monitor.
     */
    public boolean isInitialized()
    {
        boolean isInitialized = getEndpointHelperState() == EndpointHelperState.EPH_STATE_INITIALIZED;
        return isInitialized;
    }

    /**
     * Used both by isInitialized and to build exception messages that show the current state.
     */
    private EndpointHelperState getEndpointHelperState()
    {
        endpointHelperStateLock.lock();
        try
        {
            return this.endpointHelperState;
        }
        finally
        {
            endpointHelperStateLock.unlock();
        }
    }

    /**
     * Called from the constructor, from initialize after every check has passed, and from
     * terminate.
     */
    private void setEndpointHelperState(EndpointHelperState endpointHelperState)
    {
        endpointHelperStateLock.lock();
        try
        {
            this.endpointHelperState = endpointHelperState;
        }
        finally
        {
            endpointHelperStateLock.unlock();
        }
    }

    /**
     * Copies state and reason together under the lock and translates them outside it; see
     * translateSIPRegistrationState for the mapping.
     */
    public SipRegistrationState getSIPRegistrationStatus() throws IllegalHelperStateException
    {
        LOG.trace("getSIPRegistrationStatus()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        DVSIPRegistrationState sipRegistrationStateCopy;
        DVSIPRegistrationReasonCode sipRegistrationReasonCodeCopy;

        endpointPropertiesLock.lock();
        try
        {
            sipRegistrationStateCopy = sipRegistrationState;
            sipRegistrationReasonCodeCopy = sipRegistrationReasonCode;
        }
        finally
        {
            endpointPropertiesLock.unlock();
        }

        return translateSIPRegistrationState(sipRegistrationStateCopy, sipRegistrationReasonCodeCopy);
    }

    /**
     * Uses the same locked snapshot as getSIPRegistrationStatus plus the cached SIP response code,
     * then translates the three values outside the lock.
     */
    public SipRegistrationErrorCode getSIPRegistrationErrorCode() throws IllegalHelperStateException
    {
        LOG.trace("getSIPRegistrationErrorCode()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        DVSIPRegistrationState sipRegistrationStateCopy;
        DVSIPRegistrationReasonCode sipRegistrationReasonCodeCopy;
        int sipResponseCodeCopy;

        endpointPropertiesLock.lock();
        try
        {
            sipRegistrationStateCopy = sipRegistrationState;
            sipRegistrationReasonCodeCopy = sipRegistrationReasonCode;
            sipResponseCodeCopy = sipResponseCode;
        }
        finally
        {
            endpointPropertiesLock.unlock();
        }

        return translateSIPRegistrationErrorCode(sipRegistrationStateCopy, sipRegistrationReasonCodeCopy, sipResponseCodeCopy);
    }

    /**
     * Maps engine registration state to client state. Example: DV_NotRegistered with DVSR_Timeout
     * gives SIP_REG_STATE_NOT_REGISTERED, while DV_NotRegistered with DVSR_NetworkReset gives
     * SIP_REG_STATE_REGISTERING. A null state throws NullPointerException from the switch.
     */
    private static SipRegistrationState translateSIPRegistrationState(DVSIPRegistrationState sipRegistrationState, DVSIPRegistrationReasonCode sipRegistrationReasonCode) {
        switch (sipRegistrationState)
        {
            case DV_Registered:
                return SipRegistrationState.SIP_REG_STATE_REGISTERED;

            case DV_Registering:
                return SipRegistrationState.SIP_REG_STATE_REGISTERING;

            // Example: after a network reset the engine reports NotRegistered with
            // DVSR_NetworkReset, and the client is told REGISTERING rather than NOT_REGISTERED.
            case DV_NotRegistered:
                // Not registered with a success or network reset reason is still treated as registering
                if (sipRegistrationReasonCode == DVSIPRegistrationReasonCode.DVSR_Success ||
                	sipRegistrationReasonCode == DVSIPRegistrationReasonCode.DVSR_NetworkReset) {
                    return SipRegistrationState.SIP_REG_STATE_REGISTERING;
                }
                else {
                    return SipRegistrationState.SIP_REG_STATE_NOT_REGISTERED;
                }

            // Every engine state not listed above is reported as SIP_REG_STATE_DISABLED.
            default:
                return SipRegistrationState.SIP_REG_STATE_DISABLED;
        }
    }

    /**
     * Failure category for the client. Any state other than DV_NotRegistered yields SUCCESS
     * whatever the reason is; only NotRegistered looks at the reason code. Example:
     * DV_NotRegistered with DVSR_AORNotDefined gives SIP_REG_ERROR_UNSUPPORTED_URI_SCHEME.
     */
    private SipRegistrationErrorCode translateSIPRegistrationErrorCode(
            DVSIPRegistrationState sipRegistrationState,
            DVSIPRegistrationReasonCode sipRegistrationReasonCode,
            int sipResponseCode)
    {
        SipRegistrationErrorCode sipRegistrationErrorCode;

        // Registered or registering means there is no error to show, whatever reason code
        // accompanies the state.
        if (sipRegistrationState != DVSIPRegistrationState.DV_NotRegistered)
        {
            sipRegistrationErrorCode = SipRegistrationErrorCode.SIP_REG_ERROR_SUCCESS;
        }
        else
        {
            switch (sipRegistrationReasonCode)
            {
                case DVSR_Success:
                    sipRegistrationErrorCode = SipRegistrationErrorCode.SIP_REG_ERROR_SUCCESS;
                    break;

                case DVSR_Timeout:
                    sipRegistrationErrorCode = SipRegistrationErrorCode.SIP_REG_ERROR_TIMEOUT;
                    break;

                // Address-of-record problems are grouped with an unsupported scheme, so the user
                // sees the registrar-URI message from translateSIPRegistrationReasonCode.
                case DVSR_InvalidAOR:
                case DVSR_AORNotDefined:
                case DVSR_UnsupportedURIScheme:
                    sipRegistrationErrorCode = SipRegistrationErrorCode.SIP_REG_ERROR_UNSUPPORTED_URI_SCHEME;
                    break;

                case DVSR_AuthenticationFailed:
                    sipRegistrationErrorCode = SipRegistrationErrorCode.SIP_REG_ERROR_AUTHENTICATION_FAILED;
                    break;

                case DVSR_DnsLookupFailure:
                    sipRegistrationErrorCode = SipRegistrationErrorCode.SIP_REG_ERROR_DNS_LOOKUP;
                    break;

                // Transport, secure-connection, firewall and network-reset reasons all collapse
                // into one network-problem category.
                case DVSR_NetworkDown:
                case DVSR_FirewallTraversalDown:
                case DVSR_InvalidTransportType:
                case DVSR_SecureConnectionIsNotAllowed:
                case DVSR_SecureConnectionDisabled:
                case DVSR_ProxyConnectionIsNotSecure:
                case DVSR_NetworkReset:
                    sipRegistrationErrorCode = SipRegistrationErrorCode.SIP_REG_ERROR_NETWORK_PROBLEM;
                    break;

                case DVSR_ServiceUnavailable:
                    sipRegistrationErrorCode = SipRegistrationErrorCode.SIP_REG_ERROR_SERVICE_UNAVAILABLE;
                    break;

                // Reason codes not listed fall back to UNKNOWN, which is shown as the generic
                // unknown-error string.
                default:
                    sipRegistrationErrorCode = SipRegistrationErrorCode.SIP_REG_ERROR_UNKNOWN;
                    break;
            }
        }

        return sipRegistrationErrorCode;
    }

    /**
     * Turns an error category into a localized message from the app resources. A null category
     * throws NullPointerException from the switch.
     */
    public static String translateSIPRegistrationReasonCode(Context context, SipRegistrationErrorCode reasonCode)
    {
        switch (reasonCode)
        {
            case SIP_REG_ERROR_TIMEOUT:
                return context.getString(R.string.request_timeout_message);

            case SIP_REG_ERROR_AUTHENTICATION_FAILED:
                return context.getString(R.string.authentication_failed_message);

            case SIP_REG_ERROR_DNS_LOOKUP:
                return context.getString(R.string.dns_lookup_failure_message);

            case SIP_REG_ERROR_NETWORK_PROBLEM:
                return context.getString(R.string.network_problem_message);

            case SIP_REG_ERROR_SERVICE_UNAVAILABLE:
                return context.getString(R.string.service_unavailable_message);

            case SIP_REG_ERROR_UNSUPPORTED_URI_SCHEME:
                return context.getString(R.string.sip_registration_error_incorrect_sip_registrar_uri_message);

            // Every category without its own case, such as UNKNOWN, lands here and gets the
            // generic unknown-error string.
            default:
                return context.getString(R.string.unknown_error_message);
        }
    }

    /**
     * Returns the value cached at initialize. It still requires the helper to be initialized even
     * though it makes no engine call.
     */
    public int getSIPFailedRegistrationRetryTimeout() throws IllegalHelperStateException
    {
        LOG.trace("getSIPFailedRegistrationRetryTimeout()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        int sipFailedRegistrationRetryTimeoutCopy;

        endpointPropertiesLock.lock();
        try
        {
            sipFailedRegistrationRetryTimeoutCopy = sipFailedRegistrationRetryTimeout;
        }
        finally
        {
            endpointPropertiesLock.unlock();
        }

        return sipFailedRegistrationRetryTimeoutCopy;
    }

    /**
     * Copies the three inputs under the lock and translates them outside it, so translation never
     * runs while the lock is held.
     */
    public EndpointState getEndpointState() throws IllegalHelperStateException
    {
        LOG.trace("getEndpointState()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }
        
        DVNewCallAllowedReasonCode nwCAReasonCode;
        DVNetworkingState nwState;
        DVNetworkingReasonCode nwReasonCode;

        endpointPropertiesLock.lock();
        try
        {
        	nwCAReasonCode = newCallAllowedReasonCode;
        	nwState = networkingState;
        	nwReasonCode = networkingReasonCode;

        }
        finally
        {
            endpointPropertiesLock.unlock();
        }
        
        return translateEndpointState(nwCAReasonCode, nwState, nwReasonCode);
    }
    
    /**
     * Only a DVNCA_NetworkDown call-allowed reason makes the endpoint non-operational. Example:
     * DVNCA_NetworkDown with state NetworkDown and reason DVN_NoNetworkConnections gives
     * EP_STATE_NETWORK_DOWN; the same call-allowed reason with any other networking state or
     * reason gives EP_STATE_NOT_OPERATIONAL; any other call-allowed reason gives
     * EP_STATE_OPERATIONAL, whatever the networking values are.
     */
    private static EndpointState translateEndpointState(DVNewCallAllowedReasonCode nwCAReasonCode, 
    		DVNetworkingState nwState, DVNetworkingReasonCode nwReasonCode) {
        EndpointState endpointState;

        if (nwCAReasonCode == DVNewCallAllowedReasonCode.DVNCA_NetworkDown)
        {
            // Both conditions are needed: a NetworkDown state whose reason is neither of these two
            // is reported as not operational rather than as network down.
            if (nwState == DVNetworkingState.NetworkDown &&
                    (nwReasonCode == DVNetworkingReasonCode.DVN_NoNetworkConnections ||
                            nwReasonCode == DVNetworkingReasonCode.DVN_PreferredInterfaceNotAvailable))
            {
                endpointState = EndpointState.EP_STATE_NETWORK_DOWN;
            }
            else
            {
                endpointState = EndpointState.EP_STATE_NOT_OPERATIONAL;
            }
        }
        else
        {
            endpointState = EndpointState.EP_STATE_OPERATIONAL;
        }
    	
        return endpointState;
    }
    
    /**
     * Queries the engine live instead of the cached contactURL and skips the initialization check.
     * It returns the empty string only while networking has not been fetched yet; otherwise it
     * returns whatever the engine gives.
     */
    public String getContactURI()
    {
        String res = "";

		if (networking != null)
			res = networking.getContactURL();
        return res;
        
    }
    
    /**
     * Same pattern as getContactURI, but for the secure contact address.
     */
    public String getSecureContactURI()
    {
        String res = "";

		if (networking != null)
			res = networking.getSecureContactURL();

		return res;
    }

    /**
     * Goes through getEndpointState, so it throws when the helper is not initialized rather than
     * returning false.
     */
    public boolean isOperational() throws IllegalHelperStateException
    {
        LOG.trace("isOperational()");

        return getEndpointState() == EndpointState.EP_STATE_OPERATIONAL;
    }

    /**
     * Goes through getEndpointState, like isOperational, and throws in the same case.
     */
    public boolean isNetworkDown() throws IllegalHelperStateException
    {
        LOG.trace("isNetworkDown()");

        return getEndpointState() == EndpointState.EP_STATE_NETWORK_DOWN;
    }

    /**
     * Creates the engine call, applies the muted-camera preference to it, and returns a CallHelper
     * built as outgoing with this helper's handler and configuration. Synchronized with the other
     * call and media operations.
     */
    public synchronized CallHelper startCall(String sipDestination) throws IllegalHelperStateException
    {
        LOG.trace("startCall()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        // Outgoing calls are always created with an empty subject.
        String subject = "";
        com.dallezo.mediaengine.Call call = calls.createNewCall(sipDestination, subject);
        // Applied to the raw engine call before it is wrapped in a CallHelper.
        checkJoinWithMutedCamera(call);

        return CallHelper.createNewOutgoingCall(handler, configuration, call);
    }

    /**
     * Removes all terminated calls from the SDK call list and logs an error if any calls remain.
     */
    public synchronized void callCleanUp() throws IllegalHelperStateException
    {
        LOG.trace("callCleanUp()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        // Fetches Calls again from the endpoint instead of using the cached field, and null-checks
        // it the same way initialize does.
        Calls calls = endpoint.getCalls();
        if (calls == null)
        {
            throw new NullPointerException("EH.callCleanUp(): endpoint.getCalls() returned null");
        }

        // Only calls the engine considers terminated are removed; any call still in the list is
        // counted next.
        calls.removeTerminatedCalls();
        int numCalls = calls.numCalls();
        // After cleanup the list is expected to be empty. Any remaining call is only logged as an
        // error and does not make the method fail.
        if (numCalls != 0)
        {
            LOG.error("EH.callCleanUp(): calls.numCalls() returns " + numCalls + " after calls.removeTerminatedCalls()");
        }
    }

    /**
     * Reads the join-with-muted-camera preference through the running service instance. When it is
     * set, the call's allowed video mode becomes the receive-only and inactive modes only, so no
     * sending mode is permitted. Used for both outgoing and incoming calls.
     */
    private void checkJoinWithMutedCamera(com.dallezo.mediaengine.Call call) {
        if (MeetingPrefs.isJoinWithMutedCamera(VideoCallingService.getInstance())) {
            // The two mode flags are combined with bitwise OR into one allowed-mode mask.
            call.setAllowedVideoMode(DVMediaMode.DVMM_RECVONLY | DVMediaMode.DVMM_INACTIVE);
        }
    }

    /**
     * The media setters below share one pattern: they are synchronized, they reject use before
     * initialize, and they forward the value to MediaControls unchanged.
     */
    public synchronized void muteMicrophone(boolean mute) throws IllegalHelperStateException
    {
        LOG.trace("muteMicrophone(), mute=" + mute);

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

    	// Mutes or unmutes audio input in the engine; isMicrophoneMuted reads the value back from
    	// the engine.
    	mediaControls.setAudioInputMute(mute);
    }

    public synchronized void muteSpeaker(boolean mute) throws IllegalHelperStateException
    {
        LOG.trace("muteSpeaker(), mute=" + mute);

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

    	// Mutes or unmutes audio output; isSpeakerMuted reads the value back from the engine.
    	mediaControls.setAudioOutputMute(mute);
    }

	public synchronized void setOrientation(DVOrientation orientation) throws IllegalHelperStateException {
        LOG.trace("setOrientation(), orientation: " + orientation);

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        // The orientation enum is passed to the engine as given.
        mediaControls.setOrientation(orientation);
	}

    public synchronized void muteCamera(boolean mute) throws IllegalHelperStateException
    {
        LOG.trace("muteCamera(), mute=" + mute);

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

    	// Video mute is set on MediaControls; isVideoMuted reads it back.
    	mediaControls.setVideoMute(mute);
    }

	public synchronized void simulateVideoInputDevice(boolean videoInput) throws IllegalHelperStateException
	{
        LOG.trace("simulateVideoInputDevice(), videoInput=" + videoInput);

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }
		
		// The flag is forwarded directly to the engine's simulated video input.
		mediaControls.simulateVideoInputDevice(videoInput);
	}

    public synchronized void selectCamera(CameraType cameraType) throws IllegalHelperStateException
    {
        LOG.trace("selectCamera(), cameraType=" + cameraType);

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

    	// Maps the client camera enum to the engine one; anything other than CAMERA_BACK,
    	// including null, selects the front camera.
    	mediaControls.selectCamera((cameraType == CameraType.CAMERA_BACK) ? com.dallezo.mediaengine.CameraType.BACK : com.dallezo.mediaengine.CameraType.FRONT);
    }

    /**
     * Unlike the other media methods, this one returns silently when the helper is not
     * initialized. Showing adds the given surface to the preview handles; hiding ignores selfVideo
     * and removes every preview handle, not just that one.
     */
    public synchronized void showSelfVideo(boolean show, Surface selfVideo) throws IllegalHelperStateException
    {
        LOG.trace("showSelfVideo(), show=" + show);

        if (!isInitialized())
        {
            return;
        }

        if (show) {
            // Each call with show true adds the surface again; nothing here checks whether it is
            // already present.
            windowHandles.add(selfVideo);
        }
        else {
            windowHandles.removeAll();
        }
    }

    /**
     * The getters follow the same check-then-forward pattern and report the engine's current
     * value, not a cached one.
     */
    public synchronized boolean isMicrophoneMuted() throws IllegalHelperStateException
    {
        LOG.trace("isMicrophoneMuted()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        return mediaControls.getAudioInputMute();
    }

    public synchronized boolean isSpeakerMuted() throws IllegalHelperStateException
    {
        LOG.trace("isSpeakerMuted()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        return mediaControls.getAudioOutputMute();
    }

    public synchronized boolean isCameraAcquired() throws IllegalHelperStateException
    {
        LOG.trace("isCameraAcquired()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        return mediaControls.getCameraAcquired();
    }

    public synchronized boolean isVideoMuted() throws IllegalHelperStateException
    {
        LOG.trace("isVideoMuted()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        return mediaControls.getVideoMute();
    }

    public synchronized CameraType getCameraType() throws IllegalHelperStateException
    {
        LOG.trace("getCameraType()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        // Any engine camera other than BACK is reported as CAMERA_FRONT.
        return (mediaControls.getCurrentCamera() == com.dallezo.mediaengine.CameraType.BACK) ? CameraType.CAMERA_BACK : CameraType.CAMERA_FRONT;
    }
    
    
    /**
     * Disables SIP registration while the device is idle and restores it afterward. Suspending
     * disables only an enabled registration and records that it did so; resuming re-enables only
     * when that record is set and registration is still disabled. Example: with registration
     * enabled, a call with true then a call with false re-enables it, while a registration that
     * was already disabled stays disabled through both calls.
     */
    public void suspendSIPWhileDoze(boolean suspend) throws IllegalHelperStateException {

		if (!isInitialized()) {
			throw new IllegalEndpointHelperStateException(getEndpointHelperState());
		}

		if (suspend) {
			if (sipRegistration.getIsEnabled()) {
				LOG.debug("sipRegistration.disable()");
				// The argument true matches updateSIPRegistrationSettings, which passes whether
				// doze mode is active to disable.
				sipRegistration.disable(true);
				sipRegistrationIsSuspended = true;
			}

		} else if (sipRegistrationIsSuspended && !sipRegistration.getIsEnabled()) {
			// Re-enabling clears the flag, so a second resume without a new suspend does nothing.
			LOG.debug("sipRegistration.enable()");
			sipRegistration.enable();
			sipRegistrationIsSuspended = false;
		}
    }
    

    /**
     * Stores registration settings in the shared configuration only; nothing reaches the engine
     * until updateSIPRegistrationSettings or updateConfiguration runs. It does not require
     * initialization.
     */
    public void setSipRegistrationConfiguration(boolean isSipRegistrationEnabled,
                                                String sipDisplayName,
                                                String sipAor,
                                                String sipRegistrarUri,
                                                String sipRegistrarUserName,
                                                String sipRegistrarPassword,
                                                boolean sipRegistrationBypassProxyForRegistration,
                                                String sipDeviceToken)
    {
        configurationLock.lock();
        try
        {
            configuration.setIsSIPRegistrationEnabled(isSipRegistrationEnabled);
            configuration.setSIPDisplayName(sipDisplayName);
            configuration.setSIPRegistrationAOR(sipAor);
            configuration.setSIPRegistrationURL(sipRegistrarUri);
            configuration.setSIPRegistrationLogin(sipRegistrarUserName);
            configuration.setSIPRegistrationPassword(sipRegistrarPassword);
            configuration.setSIPRegistrationBypassProxyForRegistration(sipRegistrationBypassProxyForRegistration);
            configuration.setSipDeviceToken(sipDeviceToken);
        }
        finally
        {
            configurationLock.unlock();
        }
    }

    /**
     * Changes only the display name in the configuration; updateSipSettings later pushes it to the
     * engine if it differs from the engine's current one.
     */
    public void setSipDisplayNameUnregistered(String sipDisplayName)
    {
        configurationLock.lock();
        try
        {
            configuration.setSIPDisplayName(sipDisplayName);
        }
        finally
        {
            configurationLock.unlock();
        }
    }

    /**
     * Applies straight to the engine without touching the configuration, so a later
     * updateNetworkingSettings sets the mode back to the configured value if the two differ.
     */
    public void setSIPCompatibilityMode(DVSIPCompatibilityMode SIPCompatibilityMode) {
		networking.setSIPCompatibilityMode(SIPCompatibilityMode);
	}

	/**
	 * Reads the mode live from the engine, not from the configuration.
	 */
	public DVSIPCompatibilityMode getSIPCompatibilityMode() {
		return networking.getSIPCompatibilityMode();
	}

	/**
	 * Writes proxy settings into the configuration under the lock; updateSipProxySettings pushes
	 * them later.
	 */
	public void setSipProxyConfiguration(MediaEngineConfiguration.SIPProxyMode sipProxyMode,
                                         String sipProxyUri,
                                         String sipProxyUserName,
                                         String sipProxyPassword)
    {
        configurationLock.lock();
        try
        {
            configuration.setSIPProxyMode(sipProxyMode);
            configuration.setSIPProxyHost(sipProxyUri);
            configuration.setSIPProxyUser(sipProxyUserName);
            configuration.setSIPProxyPassword(sipProxyPassword);
        }
        finally
        {
            configurationLock.unlock();
        }
    }

    /**
     * Update ME object with information from 'configuration' object
     */
    public synchronized void updateConfiguration() throws IllegalHelperStateException
    {
        LOG.trace("updateConfiguration()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        LOG.debug("Applying configuration to ME Endpoint");

        // Pushes settings in a fixed order: networking, SIP, secure SIP, proxy, registration,
        // codecs. Each step reads its own configuration snapshot and writes only values that
        // differ. An exception in one step stops the later ones.
        updateNetworkingSettings();
        updateSipSettings();
        updateSipsSettings();
        updateSipProxySettings();
        updateSIPRegistrationSettings();
        updateCodecSettings();
    }

    /**
     * Update NetworkingSettings in ME object with information from 'configuration' object
     */
    private synchronized void updateNetworkingSettings() throws IllegalHelperStateException
    {
        // Reads every networking value from the configuration in one locked block, then compares
        // each group with the engine's current values and applies a group only when something in
        // it changed. Dual video, SIP compatibility mode, H.323, RTP defaults and encryption
        // policy are set only on change; CSTA control, ICE enablement and firewall traversal are
        // set on every run.
        LOG.trace("updateNetworkingSettings()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        boolean enableLifeSizeDualVideo;
        boolean favorPrimaryVideo;
        DVSIPCompatibilityMode compatibilityModePolycom;
        boolean enableH323;

        int rtpFirstPort;
        int rtpLastPort;

        int rtpAudioTOS;
        int rtpVideoTOS;
        int rtpRtcpTOS;
        int rtpMaximumPacketSize;
        int mediaEncryptionPolicy;
		boolean isEnabled;

        // Values are copied into locals under the lock so that the engine calls below run without
        // holding configurationLock.
        configurationLock.lock();
        try {
            enableLifeSizeDualVideo = configuration.getEnableDualVideo();
            favorPrimaryVideo = configuration.getFavorPrimaryVideo();
            compatibilityModePolycom = configuration.getMECompatibilityMode();
            enableH323 = configuration.getH323Enabled();

            rtpFirstPort = configuration.getFirstRTPPort();
            rtpLastPort = configuration.getLastRTPPort();
            rtpAudioTOS = configuration.getRTPAudioTOS();
            rtpVideoTOS = configuration.getRTPVideoTOS();
            rtpRtcpTOS = configuration.getRTPRtcpTOS();
            rtpMaximumPacketSize = configuration.getRTPMaximumPacketSize();
            mediaEncryptionPolicy = configuration.getMediaEncryptionPolicy();
            isEnabled = configuration.getEnableIceFirewallTraversal();
        }
        finally {
            configurationLock.unlock();
        }

        boolean currentEnableLifeSizeDualVideo = networking.getEnableLifeSizeDualVideo();
        boolean currentFavorPrimaryVideo = networking.getFavorPrimaryVideo();

        // Both dual-video flags go through one setDualVideo call, so a difference in either flag
        // resends both.
        if ((currentEnableLifeSizeDualVideo != enableLifeSizeDualVideo ||
                currentFavorPrimaryVideo != favorPrimaryVideo)) {
            boolean restartCall = false;
            networking.setDualVideo(enableLifeSizeDualVideo, favorPrimaryVideo, restartCall);
        }
        
        // The user agent is set on every update without a comparison.
        networking.setSIPUserAgent(configuration.getSIPUserAgent());
        
        // A null current mode throws before the compatibility mode, H.323, RTP, encryption, CSTA
        // and ICE settings are reached.
        DVSIPCompatibilityMode currentSIPCompatibilityMode = networking.getSIPCompatibilityMode();
        if (currentSIPCompatibilityMode == null) {
            throw new NullPointerException("EH.updateConfiguration(): networking.getSIPCompatibilityMode() returned null");
        }
        
        // Enum constants compare by reference, so != detects any change of mode.
        if (currentSIPCompatibilityMode != compatibilityModePolycom)	{
        	LOG.trace("updateNetworkingSettings: setSIPCompatibilityMode(), mode=" + compatibilityModePolycom);
        	networking.setSIPCompatibilityMode(compatibilityModePolycom);
        }

		// Set H323 mode
		if (networking.getH323Enabled() != enableH323) {
			networking.setH323Enabled(enableH323);
		}

        // Set RTP settings
        int currentRtpFirstPort = networking.getRTPFirstPort();
        int currentRtpLastPort = networking.getRTPLastPort();
        byte currentRTPAudioTOS = networking.getAudioTOS();
        byte currentRTPVideoTOS = networking.getVideoTOS();
        byte currentRTPRtcpTOS = networking.getRtcpTOS();
        int currentRTPMaximumPacketSize = networking.getMaximumRTPPacketSize();
		// All six RTP values go through one setRTPDefaults call, so a change in any of them
		// resends all six.
		if ((currentRtpFirstPort != rtpFirstPort ||
				currentRtpLastPort != rtpLastPort ||
				currentRTPAudioTOS != rtpAudioTOS ||
				currentRTPVideoTOS != rtpVideoTOS ||
				currentRTPRtcpTOS != rtpRtcpTOS ||
                currentRTPMaximumPacketSize != rtpMaximumPacketSize)) {
			// The argument order differs from the comparison order: the maximum packet size comes
			// before the three TOS values.
			networking.setRTPDefaults(rtpFirstPort, rtpLastPort, rtpMaximumPacketSize, rtpAudioTOS, rtpVideoTOS, rtpRtcpTOS);
		}

		// Set MediaEncryptionPolicy
		int currentMediaEncryptionPolicy = networking.getMediaEncryptionPolicy();
		// The encryption policy is an int compared directly with the engine's current value.
		if (currentMediaEncryptionPolicy != mediaEncryptionPolicy) {
			networking.setMediaEncryptionPolicy(mediaEncryptionPolicy);
		}

		// Enable CSTA control
		CSTASessions csta = endpoint.getCSTASessions();
		if (csta == null) {
			throw new NullPointerException(
					"endpoint.getCSTASessions() returned null");
		}
		// CSTA settings are enabled on every update; a null CSTASessions throws and skips the ICE
		// setup below.
		csta.setCSTASettings(true);

        IceFirewallTraversal iceController = endpoint.getIceFirewallTraversal();

        // ICE enablement comes from the configuration snapshot taken above.
        iceController.enableICE(isEnabled);

        // Firewall traversal is configured with a null host, server and credentials and a fixed
        // connection-type value of 8 every time this runs.
        String preferredRequestHost = null;
        String firewallRoutingServerIP = null;
        String firewallUsername = null;
        String firewallPassword = null;
        int tcpConnectionType = 8;

        iceController.setFirewallTraversal(preferredRequestHost,
        		firewallRoutingServerIP,
        		firewallUsername,
        		firewallPassword,
        		tcpConnectionType
        		);
    }

    /**
     * Update SIP registration settings in ME object with information from 'configuration' object
     */
	public synchronized void updateSIPRegistrationSettings() throws IllegalHelperStateException {
		// Reads the registration settings under configurationLock, compares them with the engine's
		// values, then either disables registration or re-enables it. Parameters are resent only
		// when they differ, and both resends pass false and two empty strings for the three
		// arguments after bypassProxy.
		LOG.trace("updateSIPRegistrationSettings()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

		String aor;
		String regUri;
		String regUser;
		String regPwd;
		int regTimeOut;
		int failedRegRetryInterval;
		int refreshInterval;
		boolean bypassProxy;
		boolean enableRegistration;
		String sipDeviceToken;

        configurationLock.lock();
        try {
            aor = configuration.getSIPRegistrationAOR();
            regUri = configuration.getSIPRegistrationURL();
            regUser = configuration.getSIPRegistrationLogin();
            regPwd = configuration.getSIPRegistrationPassword();
            regTimeOut = configuration.getSIPRegistrationTimeout();
            failedRegRetryInterval = configuration.getSIPRegistrationFailedRegistrationRetryTimeout();
            refreshInterval = configuration.getSIPRegistrationRefreshPeriod();
            bypassProxy = configuration.getSIPRegistrationBypassProxyForRegistration();
            sipDeviceToken = configuration.getSipDeviceToken();
            enableRegistration = configuration.getIsSIPRegistrationEnabled();
        }
        finally {
            configurationLock.unlock();
        }

		// Retrieve SIP Registration
		String currentAor = sipRegistration.getSIPAddressOfRecord();
		// The engine's current string values must be non-null; a null throws before any
		// registration change is made.
		if (currentAor == null) {
			throw new NullPointerException(
					"sipRegistration.getSIPAddressOfRecord() returned null");
		}
		String currentRegURL = sipRegistration.getSIPRegistrarURL();
		if (currentRegURL == null) {
			throw new NullPointerException(
					"sipRegistration.getSIPRegistrarURL() returned null");
		}
		String currentRegUser = sipRegistration.getSIPRegistrarUser();
		if (currentRegUser == null) {
			throw new NullPointerException(
					"sipRegistration.getSIPRegistrarUser() returned null");
		}
		String currentRegPassword = sipRegistration.getSIPRegistrarPassword();
		if (currentRegPassword == null) {
			throw new NullPointerException(
					"sipRegistration.getSIPRegistrarPassword() returned null");
		}

		// The numeric and boolean current values are read without null checks and take part in the
		// comparison below.
		int currentRegTimeOut = sipRegistration.getRegistrationTimeout();
		int currentFailedRegRetryInterval = sipRegistration.getFailedRegistrationRetryTimeout();
		int currentRefreshInterval = sipRegistration.getRefreshPeriod();
		boolean currentBypassProxy = sipRegistration.getBypassProxyForRegistration();

		// Example: if only the password in the configuration differs, the comparison below is true
		// and the new parameters are resent; if every value matches, setSIPRegistration is
		// skipped.
		boolean sipRegistrationParametersChanged = false;

		// Compare any of current SIP Registration setting
		// with intended correspondents
		boolean sipRegistrationNotTheSame = 
				!StringUtils.equals(currentAor, aor) ||
				!StringUtils.equals(currentRegURL, regUri) ||
				!StringUtils.equals(currentRegUser, regUser) ||
				!StringUtils.equals(currentRegPassword, regPwd) ||
				currentRegTimeOut != regTimeOut ||
				currentFailedRegRetryInterval != failedRegRetryInterval ||
				currentRefreshInterval != refreshInterval ||
				currentBypassProxy != bypassProxy;

		// if current settings differ from intended settings - apply new setting to ME
		if (sipRegistrationNotTheSame) {
			// Some SIP registration parameters are changed
			sipRegistrationParametersChanged = true;
		}

        // Device idle (doze) mode is read from the platform; a missing PowerManager counts as not
        // idle.
        PowerManager powerManager = (PowerManager) VideoCallingApp.getContext().getSystemService(Context.POWER_SERVICE);
        boolean isDozeEnabled = (powerManager != null && powerManager.isDeviceIdleMode());

		// Registration is turned off when the device is idle or when registration is disabled in
		// the configuration. Changed parameters are still handed to the engine while it stays
		// disabled.
		if (isDozeEnabled || !enableRegistration) {
			// Disable SIP Registration
			sipRegistration.disable(isDozeEnabled);
			// Same change test as in the enabled branch, so parameters are stored even when
			// registration stays off.
			if (sipRegistrationParametersChanged) {
				sipRegistration.setSIPRegistration(aor, regUri, regUser,
						regPwd, regTimeOut, failedRegRetryInterval,
						refreshInterval, bypassProxy, false, "", "", sipDeviceToken);
			}

		} else {
			// Re-enable SIP Registration
			if (sipRegistration.getIsEnabled()) {
				// An active registration is disabled first, so that the enable below restarts
				// registration with the parameters set in between.
				sipRegistration.disable(false);
			}

			if (sipRegistrationParametersChanged) {
				sipRegistration.setSIPRegistration(aor, regUri, regUser,
						regPwd, regTimeOut, failedRegRetryInterval,
						refreshInterval, bypassProxy, false, "", "", sipDeviceToken);
			}
			// Runs whether or not any parameter changed, so every call in this branch leaves
			// registration enabled.
			sipRegistration.enable();
		}
	}

    /**
     * Direct pass-through to the engine's disable, bypassing the configuration and the suspension
     * flag used by suspendSIPWhileDoze.
     */
    public synchronized void disableSipRegistration(boolean disable) throws IllegalEndpointHelperStateException {
        LOG.trace("disableSipRegistration()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        sipRegistration.disable(disable);
    }

    /**
     * Update SipSettings in ME object with information from 'configuration' object
     */
    public synchronized void updateSipSettings() throws IllegalHelperStateException
    {
        // Compares the display name, preferred port, transport and maximum UDP request size with
        // the engine and, if any differ, resends all four in one setSIPSettings call; the
        // transport is sent as its numeric value from GetValue.
        LOG.trace("updateSipSettings()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        LOG.debug("Applying SipSettings to ME");

        int sipPort;
        DVSIPTransport mesipTransport;
        int maximumSipRequestSizeForUDP;
        String sipDisplayName;

        configurationLock.lock();
        try
        {
            sipPort = configuration.getSIPPort();
            mesipTransport = configuration.getMESIPTransport();
            maximumSipRequestSizeForUDP = configuration.getMaximumSipRequestSizeForUDP();
            sipDisplayName = configuration.getSIPDisplayName();
        }
        finally
        {
            configurationLock.unlock();
        }

        String currentSipDisplayName = networking.getSIPDisplayName();
        if (currentSipDisplayName == null)
        {
            throw new NullPointerException("networking.getSIPDisplayName() returned null");
        }
		int currentSipPort = networking.getPreferredSIPPort();
        DVSIPTransport currentMESIPTransport = networking.getSIPTransport();
        // A null current transport throws before any comparison is made, so no SIP setting
        // changes.
        if (currentMESIPTransport == null) {
            throw new NullPointerException("networking.getSIPTransport() returned null");
        }
        int currentMaximumSipRequestSizeForUDP = networking.getMaximumSIPRequestSizeForUDP();

		// Compare any of current SIP settings
		// with intended correspondents
		boolean sipSettingsChanged =
				!StringUtils.equals(currentSipDisplayName, sipDisplayName) ||
				currentSipPort != sipPort ||
				currentMESIPTransport != mesipTransport ||
                currentMaximumSipRequestSizeForUDP != maximumSipRequestSizeForUDP;

		// if current settings differ from intended settings - apply new setting to ME
		if (sipSettingsChanged) {
			networking.setSIPSettings(sipDisplayName, sipPort, mesipTransport.GetValue(), maximumSipRequestSizeForUDP);
		}
    }

    /**
     * Update SipsSettings in ME object with information from 'configuration' object
     */
    private synchronized void updateSipsSettings() throws IllegalHelperStateException
    {
        // Same compare-then-set pattern for secure SIP: the port, secure transport and the two
        // best-effort TLS flags are resent together when any one of them differs.
        LOG.trace("updateSipsSettings()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        LOG.debug("Applying SipsSettings to ME");

        int sipsPort;
        DVSIPSecureTransport mesipsTransport;
        boolean enableTLSIncomingConnection;
        boolean enableTLSOutgoingConnection;

        configurationLock.lock();
        try
        {
            sipsPort = configuration.getSIPSPort();
            mesipsTransport = configuration.getMESIPSTransport();
            enableTLSIncomingConnection = configuration.getEnableBestEffortIncomingTLS();
            enableTLSOutgoingConnection = configuration.getEnableBestEffortOutgoingTLS();
        }
        finally
        {
            configurationLock.unlock();
        }

        int currentPreferredSecureSIPPort = networking.getPreferredSecureSIPPort();
        DVSIPSecureTransport currentMESIPSTransport = networking.getSecureSIPTransport();
        if (currentMESIPSTransport == null) {
            throw new NullPointerException("networking.getSecureSIPTransport() returned null");
        }
        boolean currentEnableIncomingTLS = networking.getEnableBestEffortIncomingTLS();
        boolean currentenableOutgoingTLS = networking.getEnableBestEffortOutgoingTLS();

        if (currentPreferredSecureSIPPort != sipsPort ||
                currentMESIPSTransport != mesipsTransport ||
                currentEnableIncomingTLS != enableTLSIncomingConnection ||
                currentenableOutgoingTLS != enableTLSOutgoingConnection) {
            // The secure transport is sent as its numeric value, like the plain transport in
            // updateSipSettings.
            networking.setSecureSIPSettings(sipsPort, mesipsTransport.GetValue(), enableTLSIncomingConnection, enableTLSOutgoingConnection);
        }
    }

    /**
     * Update SipProxySetting in ME object with information from 'configuration' object
     */
    public synchronized void updateSipProxySettings() throws IllegalHelperStateException
    {
        // Every current proxy value from the engine must be non-null, including the alternative
        // proxy; a null throws NullPointerException before any change.
        LOG.trace("updateSipProxySettings()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        LOG.debug("Applying SipProxySettings to ME");

        DVSIPProxyMode mesipProxyMode;
        String proxy;
        String proxyAlt;
        String proxyUser;
        String proxyPwd;
        boolean domainCallsOnly;

        configurationLock.lock();
        try
        {
            mesipProxyMode = configuration.getMESIPProxyMode();
            proxy = configuration.getSIPProxyHost();
            proxyAlt = configuration.getSIPProxyHostAlternative();
            proxyUser = configuration.getSIPProxyUser();
            proxyPwd = configuration.getSIPProxyPassword();
            domainCallsOnly = configuration.getSIPProxyDomainCallsOnly();
        }
        finally
        {
            configurationLock.unlock();
        }

		// Retrieve SIP Proxy Settings
        DVSIPProxyMode currentMESIPProxyMode = networking.getSIPProxyMode();
        if (currentMESIPProxyMode == null) {
            throw new NullPointerException("networking.getSIPProxyMode() returned null");
        }
        String currentProxy = networking.getSIPProxy();
        if (currentProxy == null) {
            throw new NullPointerException("networking.getSIPProxy() returned null");
        }
        String currentProxyAlt = networking.getAlternativeSIPProxy();
        if (currentProxyAlt == null) {
            throw new NullPointerException("networking.getAlternativeSIPProxy() returned null");
        }
        String currentProxyUser = networking.getSIPProxyUser();
        if (currentProxyUser == null) {
            throw new NullPointerException("networking.getSIPProxyUser() returned null");
        }
        String currentProxyPwd = networking.getSIPProxyPassword();
        if (currentProxyPwd == null) {
            throw new NullPointerException("networking.getSIPProxyPassword() returned null");
        }
        boolean currentDomainCallsOnly = networking.getSIPProxyDomainCallsOnly();

		// Compare any of current SIP Proxy Setting
		// with intended correspondents
		boolean sipProxySettingsNotTheSame = 
				currentMESIPProxyMode != mesipProxyMode ||
				!StringUtils.equals(currentProxy, proxy) ||
				!StringUtils.equals(currentProxyAlt, proxyAlt) ||
				!StringUtils.equals(currentProxyUser, proxyUser) ||
				!StringUtils.equals(currentProxyPwd, proxyPwd) ||
				currentDomainCallsOnly != domainCallsOnly;

		// if current settings differ from intended settings - apply new setting to ME
		if (sipProxySettingsNotTheSame) {
			// All six proxy values are resent together; the last argument is passed as false.
			networking.setSIPProxy(mesipProxyMode, proxy, proxyAlt, proxyUser,
					proxyPwd, domainCallsOnly, false);
		}
    }

    /**
     * Update codecSettings in ME object with information from 'configuration' object
     */
    private synchronized void updateCodecSettings() throws IllegalHelperStateException
    {
        // Resolves the intended codec lists first, then compares them with what the engine
        // currently offers and sets both lists in one call when either differs.
        LOG.trace("updateCodecSettings()");

        if (!isInitialized())
        {
            throw new IllegalEndpointHelperStateException(getEndpointHelperState());
        }

        LOG.debug("Applying CodecSettings to ME");

        boolean enableAllAudioCodecs;
        boolean enableAllVideoCodecs;
        String offeredAudioCodecs;
        String offeredVideoCodecs;

        configurationLock.lock();
        try
        {
            // Both the enable-all flags and the explicit lists are read, because a flag set to
            // true replaces its list below.
            enableAllAudioCodecs = configuration.getEnableAllAudioCodecs();
            enableAllVideoCodecs = configuration.getEnableAllVideoCodecs();
            offeredAudioCodecs = configuration.getOfferedAudioCodecs();
            LOG.info("Offered audio codec:" + offeredAudioCodecs);
            offeredVideoCodecs = configuration.getOfferedVideoCodecs();
            LOG.info("Offered video codec:" + offeredVideoCodecs);
            configuration.getEnableVideoFEC();
            configuration.getAlwaysSendVideoFEC();
        }
        finally
        {
            configurationLock.unlock();
        }
        
		// Retrieve Current Codec Settings
        CodecSettings codecSettings = endpoint.getCodecSettings();
        // A null CodecSettings throws before any codec list is read or changed.
        if (codecSettings == null) {
            throw new NullPointerException(
                    "endpoint.getCodecSettings() returned null");
        }

		String currentOfferedAudioCodecs = codecSettings.getOfferedAudioCodecs();
        if (currentOfferedAudioCodecs == null) {
            throw new NullPointerException(
                    "codecSettings.getOfferedAudioCodecs() returned null");
        }

        String currentOfferedVideoCodecs = codecSettings.getOfferedVideoCodecs();
        if (currentOfferedVideoCodecs == null) {
            throw new NullPointerException(
                    "codecSettings.getOfferedVideoCodecs() returned null");
        }

		// If all audio codecs are enabled set variable which corresponds to the
		// intended list of audio codecs to be all audio codecs that supported
		if (enableAllAudioCodecs) {
			// With all audio codecs enabled, the configured list is replaced by the engine's
			// available list. Example: a configured list naming a single codec is ignored, and the
			// comparison uses the full available list.
			offeredAudioCodecs = codecSettings.getAvailableAudioCodecs();
            if (offeredAudioCodecs == null) {
                throw new NullPointerException(
                        "codecSettings.getAvailableAudioCodecs() returned null");
            }
		}

		// If all video codecs are enabled set variable which corresponds to the
		// intended list of video codecs to be all video codecs that supported
		if (enableAllVideoCodecs) {
			// The same replacement applies to video when all video codecs are enabled.
			offeredVideoCodecs = codecSettings.getAvailableVideoCodecs();
            if (offeredVideoCodecs == null) {
                throw new NullPointerException(
                        "codecSettings.getAvailableVideoCodecs() returned null");
            }
		}

		// Compare current and intended audio / video codec lists
		boolean codecListsNotTheSame = 
				!StringUtils.equals(currentOfferedAudioCodecs, offeredAudioCodecs) ||
				!StringUtils.equals(currentOfferedVideoCodecs, offeredVideoCodecs);

		// if current settings differ from intended settings - apply new setting to ME
		if (codecListsNotTheSame) {
			// Audio and video lists are always sent together, even if only one of them changed.
			codecSettings.setOfferedCodecs(offeredAudioCodecs, offeredVideoCodecs);
		}
    }
    
   /**
	 * Translate media engines native layer ICEState to adapter's specific ICEState.
	 */
   private static IceState translateIceState(DVIceState sdkIceState) {
       // Engine states not listed fall to the default and give ICE_STATE_IDLE; a null state throws
       // NullPointerException from the switch.
       IceState res;
       switch (sdkIceState) {
           case DVICE_QUERYING:
               res = IceState.ICE_STATE_QUERYING;
               break;
           case DVICE_QUERIED:
        	   res = IceState.ICE_STATE_QUERIED;
               break;
           case DVICE_PROVISIONAL_RUNNING:
        	   res = IceState.ICE_STATE_PROVISIONAL_RUNNING;
               break;
           case DVICE_FINAL_RUNNING:
        	   res = IceState.ICE_STATE_FINAL_RUNNING;
               break;
           case DVICE_COMPLETED:
        	   res = IceState.ICE_STATE_COMPLETED;
               break;
           case DVICE_FAILED:
        	   res = IceState.ICE_STATE_FAILED;
               break;
           default:
        	   res = IceState.ICE_STATE_IDLE;
      }
      return res;
   }

    /**
     * Handles an incoming engine call. When no callback is set, the call is neither wrapped nor
     * reported and the muted-camera preference is not applied.
     */
    @Override
    public void onIncomingCall(com.dallezo.mediaengine.Call call, Conference conference)
    {
        LOG.trace("onIncomingCall()");

        LOG.info("Handling incoming call.");

        Callback callback = getCallback();
		if (callback != null) {
            checkJoinWithMutedCamera(call);

			// A conference helper is created only when the engine supplies a conference; otherwise
			// the client receives null.
			ConferenceHelper conferenceHelper = conference != null ? new ConferenceHelper(conference, handler) : null;
			// The engine call is wrapped as an incoming CallHelper with the shared handler and
			// configuration, then handed to the client together with the conference helper.
			callback.onIncomingCall(
					CallHelper.createNewIncomingCall(handler, configuration,
							call), conferenceHelper);
		}
    }

	/**
	 * Wraps the conference in a new ConferenceHelper and passes on the starting call's ID.
	 * startedByCall must be non-null when a callback is set, since its ID is read.
	 */
	@Override
	public void onCalledIntoConference(Conference conference,
			com.dallezo.mediaengine.Call startedByCall) {
		LOG.info("onCalledIntoConference()");

		Callback callback = getCallback();
		if (callback != null) {
			callback.onCalledIntoConference(new ConferenceHelper(conference,
					handler), startedByCall.getCallID());
		}
	}

	/**
	 * Stores the new call-allowed reason and copies the networking values in one locked step, so
	 * the state sent to the client combines the new reason with a consistent networking snapshot.
	 */
	@Override
	public void onNewCallAllowedState(boolean newState, DVNewCallAllowedReasonCode newCallAllowedReasonCode)
    {
        LOG.info("onNewCallAllowedState(): newstate=" + newState + " DVNewCallAllowedReasonCode=" + newCallAllowedReasonCode);

        DVNetworkingState currentNWState;
        DVNetworkingReasonCode currentNWReasonCode;

        endpointPropertiesLock.lock();
		try {
			this.newCallAllowedReasonCode = newCallAllowedReasonCode;
			
            currentNWState = networkingState;
            currentNWReasonCode = networkingReasonCode;
		} finally {
			endpointPropertiesLock.unlock();
		}

		// Only a change to allowed is reported. When new calls become disallowed, the reason is
		// cached, and the client learns of it only through a later networking event or
		// getEndpointState.
		if (newState) {
			Callback callback = getCallback();
			if (callback != null)
			{
				callback.onEndpointState(translateEndpointState(newCallAllowedReasonCode, currentNWState, currentNWReasonCode));
			}
		}
    }

    /**
     * Caches the new state, reason and response code together, then reports the translated state
     * and error category. Example: DV_NotRegistered with DVSR_AuthenticationFailed reaches the
     * client as SIP_REG_STATE_NOT_REGISTERED plus SIP_REG_ERROR_AUTHENTICATION_FAILED.
     */
    @Override
    public void onSIPRegistrationState(DVSIPRegistrationState newSipRegistrationState,
                            DVSIPRegistrationReasonCode sipRegistrationReasonCode,
                            int sipResponseCode,
                            Certificate sipRegistrarCertificate,
                            String sipResponseHeader)
    {
        LOG.info("onSIPRegistrationState(): newstate=" + newSipRegistrationState +
                ", reasonCode=" + sipRegistrationReasonCode +
                ", sipReasonCode=" + sipResponseCode);

        endpointPropertiesLock.lock();
        try
        {
            sipRegistrationState = newSipRegistrationState;
            this.sipRegistrationReasonCode = sipRegistrationReasonCode;
            this.sipResponseCode = sipResponseCode;
        }
        finally
        {
            endpointPropertiesLock.unlock();
        }

        // The translation uses the event's own arguments rather than re-reading the fields, so a
        // concurrent event cannot change what this notification reports.
        DVSIPRegistrationState currentSipRegistrationState = newSipRegistrationState;
        DVSIPRegistrationReasonCode currentSipRegistrationReasonCode = sipRegistrationReasonCode;

        Callback callback = getCallback();
        if (callback != null)
        {
            callback.onSIPRegistrationState(
                    translateSIPRegistrationState(currentSipRegistrationState, currentSipRegistrationReasonCode),
                    translateSIPRegistrationErrorCode(currentSipRegistrationState, currentSipRegistrationReasonCode, sipResponseCode) );
        }
    }

    /**
     * Caches the networking state, reason and contact URL, copies the current call-allowed reason
     * in the same locked step, and reports a translated EndpointState whenever a callback is set.
     */
    @Override
    public void onNetworkingState(DVNetworkingState newNetworkingState,
                                  DVNetworkingReasonCode newReasonCode,
                                  String contactURL,
                                  String SIPDisplayName,
                                  String SIPProxy,
                                  String alternativeSIPProxy,
                                  int SIPProxyMode)
    {
        LOG.info("onNetworkingState(): newState=" + newNetworkingState + ", newReasonCode=" + newReasonCode + ", contactURL=" + contactURL);

        DVNetworkingState currentNetworkingState;
        DVNewCallAllowedReasonCode currentNCAReasonCode;

        endpointPropertiesLock.lock();
        try
        {
            networkingState = newNetworkingState;
            networkingReasonCode = newReasonCode;
            this.contactURL = contactURL;

            currentNetworkingState = networkingState;
            currentNCAReasonCode = newCallAllowedReasonCode;
        }
        finally
        {
            endpointPropertiesLock.unlock();
        }

		Callback callback = getCallback();
		if (callback != null)
		{
			// Example: a NetworkDown event with DVN_PreferredInterfaceNotAvailable while the
			// cached call-allowed reason is DVNCA_NetworkDown is reported as
			// EP_STATE_NETWORK_DOWN.
			callback.onEndpointState(translateEndpointState(currentNCAReasonCode, currentNetworkingState, newReasonCode));
		}
	}
	
	/**
	 * Stores the translated ICE state and forwards that same value; getIceState returns the last
	 * stored one.
	 */
	@Override
	public void onIceStateChanged(DVIceState newState) {
		 
		LOG.info("onIceStateChanged(): newstate=" + newState);

		iceState = translateIceState(newState);
        
		Callback callback = getCallback();
		if (callback != null) {
			callback.onIceStateChanged(iceState);
		}

	}

	/**
	 * Starts as ICE_STATE_IDLE from the constructor and changes only through onIceStateChanged.
	 */
	public IceState getIceState() {
		return iceState;
	}

	/**
	 * Gives the engine the same handler that the call and conference helpers receive.
	 */
	@Override
	public Handler getListenerHandler() {
		return handler;}

	/**
	 * No activity or view is supplied to the engine; both of these listener getters return null.
	 */
	@Override
	public Activity getListenerActivity() {
		return null;
	}

	/**
	 * Device enumeration, availability and selection events are ignored.
	 */
	@Override
	public void onDeviceEnumerationFinished() {
		
	}

	@Override
	public void onDeviceAvailabilityChanged() {
		
	}

	@Override
	public void onDeviceSelectionChanged() {
		
	}

	@Override
	public View getListenerView() {
		return null;
	}

	/**
	 * CSTA session, conference invitation, certificate retrieval, H.323 registration, conference
	 * service, new-conference and mailbox events all have empty handlers, so none of them reaches
	 * the client.
	 */
	@Override
	public void onIncomingCSTASession(CSTASession session) {
		
	}

	@Override
	public void onIncomingInvitationToConference(Conference conference, String inviter,
			String subject, com.dallezo.mediaengine.Call call) {
		
	}

	@Override
	public void onCertificateRetrievalState(DVCertificateRetrievalState state,
			DVCertificateRetrievalReasonCode reasonCode, String issuerCN, String userName) {
		
	}

	@Override
	public void onH323RegistrationState(DVH323RegistrationState state,
			DVH323RegistrationReasonCode reasonCode) {
		
	}
	
	@Override
    public void onConferenceServiceProvisioned(ConferenceService conferenceService) {
        
    }
   
	@Override
    public void onNewConferenceAllowedState(boolean isAllowed, DVNewConferenceAllowedReasonCode reasonCode) {
        
    }

	@Override
	public void onMailboxServerChanged(String mailboxServerURL) {
		
	}

	@Override
	public void onMailboxStateChanged(DVMailboxState newState,
			DVMailboxStateReason reasonCode) {
		
	}

	@Override
	public void onMailboxUpdate(DVMessageType messageType, boolean connected,
			MessagesSummary messagesSummary) {
		
	}

	/**
	 * Recording notifications from the remote endpoint are forwarded unchanged when a callback is
	 * set; this is the handler for the recording listener registered in initialize.
	 */
	@Override
	public void onRemoteEndpointRecordingStateChanged(com.dallezo.mediaengine.Call call, 
			DVRecordingSessionState state, DVRSSReasonCode reasonCode
			) {
		Callback callback = getCallback();
		if (callback != null) {
			callback.onRemoteEndpointRecordingStateChanged(call, state, reasonCode);
		}
		
	}

	/**
	 * Mute changes, conference and participant recording events and outgoing call events are
	 * ignored; mute state is read on demand through isMicrophoneMuted and isSpeakerMuted.
	 */
	@Override
	public void onAudioInputMute(boolean state) {
		
	}

	@Override
	public void onAudioOutputMute(boolean state) {
		
	}

	@Override
	public void onConferenceRecordingStateChanged(Conference conference,
			DVRecordingSessionState state, DVRSSReasonCode reasonCode) {
		
	}

	@Override
	public void onParticipantRecordingStateChanged(Participant participant,
			DVRecordingSessionState state, DVRSSReasonCode reasonCode) {
		
	}

	@Override
	public void onOutgoingCall(com.dallezo.mediaengine.Call call) {
		
	}
}
