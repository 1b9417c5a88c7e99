/*
 * Declares the callbacks that deliver endpoint events to the application: SIP and H.323
 * registration, networking, certificate retrieval, mailbox, device, call, conference and ICE
 * state. Every method returns void, so information flows only through the arguments, and several
 * state callbacks pair the new state with a reason code.
 */
package com.dallezo.mediaengine;

/**
 * Also inherits getListenerActivity, getListenerView and getListenerHandler, the methods
 * EventAdapter overrides from EventListener.
 */
public interface EndpointEventListener extends EventListener
{
   public void onSIPRegistrationState(DVSIPRegistrationState state, DVSIPRegistrationReasonCode reasonCode, int responseCode, Certificate certificate, String hostname);

   public void onH323RegistrationState(DVH323RegistrationState state, DVH323RegistrationReasonCode reasonCode);

   public void onMailboxStateChanged(DVMailboxState state, DVMailboxStateReason reasonCode);

   public void onNetworkingState(DVNetworkingState state, DVNetworkingReasonCode reasonCode, String localAddress, String natAddress, String stunServer, String turnServer, int turnFlags);

   public void onCertificateRetrievalState(DVCertificateRetrievalState state, DVCertificateRetrievalReasonCode reasonCode, String certificateHash, String privateKeyHash);

   public void onConferenceServiceProvisioned(ConferenceService confService);

   public void onNewCallAllowedState(boolean newCallAllowed, DVNewCallAllowedReasonCode reasonCode);

   public void onNewConferenceAllowedState(boolean newConferenceAllowed, DVNewConferenceAllowedReasonCode reasonCode);

   public void onIncomingCSTASession(CSTASession session);

   /**
    * The three device callbacks take no arguments, so a listener that needs the new device state
    * has to read it from elsewhere.
    */
   public void onDeviceAvailabilityChanged();

   public void onDeviceEnumerationFinished();

   public void onDeviceSelectionChanged();

   public void onIncomingCall(Call call, Conference conference);

   public void onOutgoingCall(Call call);

   public void onAudioInputMute(boolean on);

   public void onAudioOutputMute(boolean on);

   public void onIncomingInvitationToConference(Conference conference, String participantIdentity, String participantDisplayName, Call invitation);

   public void onCalledIntoConference(Conference conference, Call call);

   public void onIceStateChanged(DVIceState state);

   public void onMailboxUpdate(DVMessageType messageType, boolean eventPackageSupported, MessagesSummary summaryInformation);

   public void onMailboxServerChanged(String newMailboxServer);
}
