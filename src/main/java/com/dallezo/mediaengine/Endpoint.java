package com.dallezo.mediaengine;

/**
 * Represents a local user endpoint.
 **/
public interface Endpoint extends MediaEngineObject
{
    /**
     * Calls can be obtained from this object.
     **/
    Calls getCalls();

    /**
     * Conferences can be obtained from this object.
     **/
    Conferences getConferences();

    /**
     * Conferencing services can be obtained from this object.
     **/
    ConferenceServices getConferenceServices();

    /**
     * Contains registration information like server address, registration expiration time, current registration state.
     **/
    SIPRegistration getSIPRegistration();

    /**
     * Returns the H323Registration object. Registration state changes for it arrive through
     * onH323RegistrationState on EndpointEventListener.
     */
    H323Registration getH323Registration();

    /**
     * Contains Microsoft UC extensions.
     **/
    MicrosoftUCExtensions getMicrosoftUCExtensions();

    /**
     * Contains information like incoming and outgoing media ports, SIP transport type, NAT traversal settings.
     **/
    Networking getNetworking();

    /**
     * Contains information like port range, codecs.
     **/
    CodecSettings getCodecSettings();

    /**
     * Contains the call log.
     **/
    CallLog getCallLog();

    /**
     * Mailboxes can be obtained from this object.
     **/
    MWIMailbox getMWIMailbox();

    /**
     * Returns the certificate provider.
     **/
    CertificateProvider getCertificateProvider();

    /**
     * Contains settings and methods for recording text sessions.
     **/
    TextHistorySettings getTextHistorySettings();

    /**
     * Returns the recording notification service.
     **/
    RecordingNotificationService getRecordingNotificationService();

    /**
     * Used for getting global-level playback and capture media controls.
     **/
    MediaControls getMediaControls();

    /**
     * Used for getting global-level debugging capture media controls.
     **/
    DebugMediaControls getDebugMediaControls();

    /**
     * Used for working with the third-party call control feature.
     **/
    CSTASessions getCSTASessions();

    /**
     * Returns the instance UUID as a String. It is a separate getter from getEPID, so the two
     * values are read independently.
     */
    String getInstanceUUID();

    /**
     * Returns the Endpoint Identifier.
     **/
    String getEPID();

    /**
     * Used for getting or observing current ICE (ICE NAT and firewall traversal) state.
     **/
    IceFirewallTraversal getIceFirewallTraversal();

    /**
     * Adds an observer to the list of observers to be notified about events. 
     **/
    void addEventListener(EndpointEventListener listener);

    /**
     * Removes an observer from the list of observers to be notified about events. 
     **/
    void removeEventListener(EndpointEventListener listener);

}
