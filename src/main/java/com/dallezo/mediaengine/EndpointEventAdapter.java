/*
 * Gives EndpointEventListener a do-nothing implementation of every callback, so a subclass
 * overrides only the endpoint events it needs. Construction hands an Activity, View or Handler
 * straight to EventAdapter, and this class keeps no state of its own.
 */
package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class EndpointEventAdapter extends EventAdapter implements
		EndpointEventListener {

	/**
	 * Each constructor only forwards its argument to the matching EventAdapter constructor.
	 */
	public EndpointEventAdapter(Activity activity) {
		super(activity);
	}

	public EndpointEventAdapter(View view) {
		super(view);
	}

	public EndpointEventAdapter(Handler handler) {
		super(handler);
	}

	/**
	 * Empty body: unless a subclass overrides it, a device selection change is received and
	 * ignored.
	 */
	@Override
	public void onDeviceSelectionChanged() {

	}

	@Override
	public void onDeviceAvailabilityChanged() {

	}

	@Override
	public void onDeviceEnumerationFinished() {

	}

	/**
	 * All five arguments are dropped here. A subclass that needs the registration state, reason
	 * code, delta, certificate or registrar name must override this method.
	 */
	@Override
	public void onSIPRegistrationState(DVSIPRegistrationState state,
			DVSIPRegistrationReasonCode code, int four003Delta,
			Certificate certificate, String registrarFQDN) {

	}

	@Override
	public void onH323RegistrationState(DVH323RegistrationState state,
			DVH323RegistrationReasonCode code) {

	}

	/**
	 * Receives the networking state along with host, port and credentials, but this default keeps
	 * none of them.
	 */
	@Override
	public void onNetworkingState(DVNetworkingState state,
            DVNetworkingReasonCode code,
            String hostname,
            String port,
            String userName,
            String password,
            int authProtocol) {

	}

	@Override
	public void onIceStateChanged(DVIceState state) {

	}

	@Override
	public void onIncomingInvitationToConference(Conference conference, String subject,
			String inviter, Call call) {

	}

	@Override
	public void onCalledIntoConference(Conference conference, Call activeCall) {

	}

	@Override
	public void onIncomingCall(Call call, Conference conference) {

	}

	@Override
	public void onOutgoingCall(Call call) {

	}

	@Override
	public void onMailboxStateChanged(DVMailboxState state,
			DVMailboxStateReason reason) {

	}

	@Override
	public void onMailboxUpdate(DVMessageType messageType,
			boolean newMessagesAvailability,
			MessagesSummary messagesSummary) {

	}

	@Override
	public void onMailboxServerChanged(String newServerFQDN) {

	}

	@Override
	public void onNewConferenceAllowedState(boolean allowed,
			DVNewConferenceAllowedReasonCode reason) {

	}

	@Override
	public void onNewCallAllowedState(boolean allowed,
			DVNewCallAllowedReasonCode reason) {

	}

	@Override
	public void onConferenceServiceProvisioned(ConferenceService conferenceService) {

	}

	@Override
	public void onAudioInputMute(boolean isMuted) {

	}

	@Override
	public void onAudioOutputMute(boolean isMuted) {

	}

	@Override
	public void onCertificateRetrievalState(DVCertificateRetrievalState state,
			DVCertificateRetrievalReasonCode reason, String certificateID,
			String certificateServerFQDN) {

	}

	/**
	 * Like every callback above, this does nothing with the incoming session unless a subclass
	 * overrides it.
	 */
	@Override
	public void onIncomingCSTASession(CSTASession session) {

	}

}
