/*
 * Wraps a native endpoint handle kept in nativeThis and exposes its sub-objects (registrations,
 * calls, networking, media controls, conferences, mailbox and others) by passing that handle to
 * private native methods. Every accessor checks the handle first and throws AlreadyReleased once
 * release has set it to zero; release and finalize share that one path, so releasing more than
 * once does no harm. Event notifications go out through the private fire methods. Each fire method
 * walks the listener list and hands every listener its own Runnable to EventDispatchHelper, which
 * runs it on that listener's activity UI thread, view or handler.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CSTASession;
import com.dallezo.mediaengine.CSTASessions;
import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.CallLog;
import com.dallezo.mediaengine.Calls;
import com.dallezo.mediaengine.Certificate;
import com.dallezo.mediaengine.CertificateProvider;
import com.dallezo.mediaengine.CodecSettings;
import com.dallezo.mediaengine.Conference;
import com.dallezo.mediaengine.ConferenceService;
import com.dallezo.mediaengine.ConferenceServices;
import com.dallezo.mediaengine.Conferences;
import com.dallezo.mediaengine.DVCertificateRetrievalReasonCode;
import com.dallezo.mediaengine.DVCertificateRetrievalState;
import com.dallezo.mediaengine.DVH323RegistrationReasonCode;
import com.dallezo.mediaengine.DVH323RegistrationState;
import com.dallezo.mediaengine.DVIceState;
import com.dallezo.mediaengine.DVMailboxState;
import com.dallezo.mediaengine.DVMailboxStateReason;
import com.dallezo.mediaengine.DVMessageType;
import com.dallezo.mediaengine.DVNetworkingReasonCode;
import com.dallezo.mediaengine.DVNetworkingState;
import com.dallezo.mediaengine.DVNewCallAllowedReasonCode;
import com.dallezo.mediaengine.DVNewConferenceAllowedReasonCode;
import com.dallezo.mediaengine.DVSIPRegistrationReasonCode;
import com.dallezo.mediaengine.DVSIPRegistrationState;
import com.dallezo.mediaengine.DebugMediaControls;
import com.dallezo.mediaengine.Endpoint;
import com.dallezo.mediaengine.EndpointEventListener;
import com.dallezo.mediaengine.H323Registration;
import com.dallezo.mediaengine.IceFirewallTraversal;
import com.dallezo.mediaengine.MWIMailbox;
import com.dallezo.mediaengine.MediaControls;
import com.dallezo.mediaengine.MessagesSummary;
import com.dallezo.mediaengine.MicrosoftUCExtensions;
import com.dallezo.mediaengine.Networking;
import com.dallezo.mediaengine.RecordingNotificationService;
import com.dallezo.mediaengine.SIPRegistration;
import com.dallezo.mediaengine.TextHistorySettings;

class EndpointImpl implements Endpoint {

	/**
	 * Native handle passed as the first argument to every native call. Zero means released, and it
	 * makes each accessor throw AlreadyReleased instead of reaching native code.
	 */
	protected long nativeThis;
	/**
	 * Runs on the garbage collector's finalizer thread, so an endpoint that is dropped without an
	 * explicit release still frees its native side. If release was already called, the handle is
	 * zero and this does nothing.
	 */
	@Override
	protected void finalize() {
		release();
	}

	/**
	 * The nonzero check keeps nativeRelease from ever receiving a zero handle. The handle is
	 * cleared in all cases, so a second call, for example a later finalize, skips the native call.
	 */
	@Override
	public void release() {
		if (nativeThis != 0)
			nativeRelease(nativeThis);
		nativeThis = 0;
	}

	/**
	 * The same pattern is used by every getter below: the zero check must come before the native
	 * call, so a released endpoint fails with AlreadyReleased rather than handing a zero handle to
	 * native code. The result is whatever object nativeGetIceFirewallTraversal returns for this
	 * handle.
	 */
	@Override
	public IceFirewallTraversal getIceFirewallTraversal() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetIceFirewallTraversal(nativeThis);
	}

	@Override
	public SIPRegistration getSIPRegistration() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetSIPRegistration(nativeThis);
	}

	@Override
	public H323Registration getH323Registration() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetH323Registration(nativeThis);
	}

	/**
	 * Returns the calls collection produced by native code for this endpoint handle. Calling it
	 * after release throws instead of returning an empty collection.
	 */
	@Override
	public Calls getCalls() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetCalls(nativeThis);
	}

	@Override
	public Networking getNetworking() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetNetworking(nativeThis);
	}

	@Override
	public MediaControls getMediaControls() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetMediaControls(nativeThis);
	}

	@Override
	public RecordingNotificationService getRecordingNotificationService() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetRecordingNotificationService(nativeThis);
	}

	@Override
	public TextHistorySettings getTextHistorySettings() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetTextHistorySettings(nativeThis);
	}

	@Override
	public CallLog getCallLog() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetCallLog(nativeThis);
	}

	@Override
	public CodecSettings getCodecSettings() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetCodecSettings(nativeThis);
	}

	@Override
	public CSTASessions getCSTASessions() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetCSTASessions(nativeThis);
	}

	/**
	 * The identifier string comes directly from native code. It is not cached in Java, so each
	 * call crosses into native again.
	 */
	@Override
	public String getInstanceUUID() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetInstanceUUID(nativeThis);
	}

	@Override
	public DebugMediaControls getDebugMediaControls() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetDebugMediaControls(nativeThis);
	}

	/**
	 * Works alongside getConferences. Both read from the same handle, and both throw once the
	 * endpoint is released.
	 */
	@Override
	public ConferenceServices getConferenceServices() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetConferenceServices(nativeThis);
	}

	@Override
	public Conferences getConferences() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetConferences(nativeThis);
	}

	@Override
	public MicrosoftUCExtensions getMicrosoftUCExtensions() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetMicrosoftUCExtensions(nativeThis);
	}

	@Override
	public CertificateProvider getCertificateProvider() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetCertificateProvider(nativeThis);
	}

	@Override
	public MWIMailbox getMWIMailbox() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetMWIMailbox(nativeThis);
	}

	/**
	 * Like getInstanceUUID, this returns a native-produced String on every call and keeps no Java
	 * copy.
	 */
	@Override
	public String getEPID() {
		if(nativeThis == 0)
			throw new AlreadyReleased();
		return nativeGetEPID(nativeThis);
	}

	//events
	private java.util.concurrent.CopyOnWriteArrayList<EndpointEventListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<EndpointEventListener>();

	/**
	 * The backing CopyOnWriteArrayList accepts duplicates, so a listener added twice gets every
	 * event twice. Adding is allowed even after release, because this method does not check the
	 * handle.
	 */
	@Override
	public void addEventListener(EndpointEventListener l) {
		listeners.add(l);
	}

	/**
	 * Removes only the first equal occurrence and does nothing if the listener is absent. A fire
	 * loop that is already running still walks its own snapshot, so the removed listener may get
	 * the event in progress.
	 */
	@Override
	public void removeEventListener(EndpointEventListener l) {
		listeners.remove(l);
	}

	/**
	 * Template for every fire method: iterate the listeners and queue one callback per listener.
	 * Parameters are final because the anonymous Runnable captures them. The listener may run the
	 * callback later on its own thread, so it sees the values as they were at fire time.
	 */
	private void fireOnNetworkingState(final DVNetworkingState newState, final DVNetworkingReasonCode newReasonCode,
			final String contactURL, final String secureContactURL,
			final String currentSIPProxy, final String h323ContactURL,
			final int h323RASPort) {
		// Iterating a CopyOnWriteArrayList walks a snapshot. Listeners added or removed by a
		// callback during this loop do not change which listeners receive this event.
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					// The dispatch helper tries the listener's activity first, then its view, then
					// its handler. If all three are null, this call never happens for that
					// listener.
					l.onNetworkingState(newState, newReasonCode, contactURL, secureContactURL, currentSIPProxy, h323ContactURL, h323RASPort);
				}});	    
	}

	/**
	 * The SIPResponseCode int is copied into the Runnable. pCertificate is captured as a
	 * reference, and the listener reads that same object when the callback finally runs.
	 */
	private void fireOnSIPRegistrationState(final DVSIPRegistrationState newState, 
			final DVSIPRegistrationReasonCode reasonCode, 
			final int SIPResponseCode,
			final Certificate pCertificate, final String stsURI) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onSIPRegistrationState(newState, reasonCode, SIPResponseCode, pCertificate, stsURI);
				}});

	}

	/**
	 * Carries only the registration state and reason code, with no additional data.
	 */
	private void fireOnH323RegistrationState(final DVH323RegistrationState newState, final DVH323RegistrationReasonCode reasonCode) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onH323RegistrationState(newState, reasonCode);
				}});

	}

	/**
	 * privateKey and certificate are passed to listeners as the same String references this method
	 * received.
	 */
	private void fireOnCertificateRetrievalState(final DVCertificateRetrievalState state, final DVCertificateRetrievalReasonCode reasonCode, 
			final String privateKey, final String certificate) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onCertificateRetrievalState(state, reasonCode, privateKey, certificate);
				}});

	}

	/**
	 * The three device notifications here and below carry no arguments. Listeners must query
	 * MediaControls themselves to learn what changed.
	 */
	private void fireOnDeviceAvailabilityChanged() {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onDeviceAvailabilityChanged();
				}});

	}

	private void fireOnDeviceSelectionChanged() {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onDeviceSelectionChanged();
				}});

	}

	private void fireOnDeviceEnumerationFinished() {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onDeviceEnumerationFinished();
				}});

	}

	/**
	 * bMuted is a primitive, so every queued callback keeps the value from the moment this was
	 * fired, even if the mute state changes before it runs.
	 */
	private void fireOnAudioInputMute(final boolean bMuted) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onAudioInputMute(bMuted);
				}});


	}

	private void fireOnAudioOutputMute(final boolean bMuted) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onAudioOutputMute(bMuted);
				}});


	}

	/**
	 * State and reason travel together, so a listener always gets the reason for this specific
	 * transition.
	 */
	private void fireOnMailboxStateChanged(final DVMailboxState state, final DVMailboxStateReason reason) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onMailboxStateChanged(state, reason);
				}});


	}

	/**
	 * tp, bMessageWaiting and pSummary are delivered together in one callback per listener.
	 */
	private void fireOnMailboxUpdate(final DVMessageType tp, final boolean bMessageWaiting, final MessagesSummary pSummary) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onMailboxUpdate(tp, bMessageWaiting, pSummary);
				}});


	}

	private void fireOnMailboxServerChanged(final String mailboxURI) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onMailboxServerChanged(mailboxURI);
				}});
	}

	/**
	 * A single state value is delivered per event, with no reason code.
	 */
	private void fireOnIceStateChanged(final DVIceState nState) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onIceStateChanged(nState);
				}});

	}

	/**
	 * pCall and pConference are handed to every listener as the same object references. Each
	 * listener receives its own Runnable, but all of them share these objects.
	 */
	private void fireOnIncomingCall(final Call pCall, final Conference pConference) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onIncomingCall(pCall, pConference);
				}});


	}

	private void fireOnOutgoingCall(final Call pCall) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onOutgoingCall(pCall);
				}});

	}

	/**
	 * The boolean and its reason code are delivered together in one callback, so listeners see
	 * them as a pair.
	 */
	private void fireOnNewCallAllowedState(final boolean newState, final DVNewCallAllowedReasonCode reasonCode) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onNewCallAllowedState(newState, reasonCode);
				}});


	}

	private void fireOnIncomingCSTASession(final CSTASession pCSTASession) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onIncomingCSTASession(pCSTASession);
				}});


	}

	private void fireOnNewConferenceAllowedState(final boolean newState, final DVNewConferenceAllowedReasonCode reasonCode) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onNewConferenceAllowedState(newState, reasonCode);
				}});


	}

	/**
	 * pCorrelatedCall is forwarded exactly as received, alongside the inviter's URI and display
	 * name.
	 */
	private void fireOnIncomingInvitationToConference(final Conference pConference, final String inviteFromURI, 
			final String inviteFromDisplayName, final Call pCorrelatedCall) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onIncomingInvitationToConference(pConference, inviteFromURI,
							inviteFromDisplayName, pCorrelatedCall);
				}});


	}

	private void fireOnCalledIntoConference(final Conference pConference, final Call pCall) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onCalledIntoConference(pConference, pCall);
				}});


	}

	/**
	 * The provisioned service object is forwarded to each listener as received.
	 */
	private void fireOnConferenceServiceProvisioned(final ConferenceService pConferenceService) {
		for(final EndpointEventListener l : listeners)	 	
			com.dallezo.mediaengine.impl.EventDispatchHelper.dispatchCallback(l, new Runnable() {
				@Override
				public void run() {
					l.onConferenceServiceProvisioned(pConferenceService);
				}});


	}

	/**
	 * Called only from release, and only with a nonzero handle.
	 */
	private native void nativeRelease(long nativeThis);

	/**
	 * The getters below declare their parameter as _pEnv, but every caller passes nativeThis.
	 */
	private native IceFirewallTraversal nativeGetIceFirewallTraversal(long _pEnv);

	private native SIPRegistration nativeGetSIPRegistration(long _pEnv);

	private native H323Registration nativeGetH323Registration(long _pEnv);

	private native Calls nativeGetCalls(long _pEnv);

	private native Networking nativeGetNetworking(long _pEnv);

	private native MediaControls nativeGetMediaControls(long _pEnv);

	private native RecordingNotificationService nativeGetRecordingNotificationService(long _pEnv);

	private native TextHistorySettings nativeGetTextHistorySettings(long _pEnv);

	private native CallLog nativeGetCallLog(long _pEnv);

	private native CodecSettings nativeGetCodecSettings(long _pEnv);

	private native CSTASessions nativeGetCSTASessions(long _pEnv);

	private native String nativeGetInstanceUUID(long _pEnv);

	private native DebugMediaControls nativeGetDebugMediaControls(long _pEnv);

	private native ConferenceServices nativeGetConferenceServices(long _pEnv);

	private native Conferences nativeGetConferences(long _pEnv);

	private native MicrosoftUCExtensions nativeGetMicrosoftUCExtensions(long _pEnv);

	private native CertificateProvider nativeGetCertificateProvider(long _pEnv);

	private native MWIMailbox nativeGetMWIMailbox(long _pEnv);
	/**
	 * Like the other getters, it receives the endpoint handle that getEPID has already checked for
	 * zero.
	 */
	private native String nativeGetEPID(long _pEnv);

}
