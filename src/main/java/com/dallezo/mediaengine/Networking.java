package com.dallezo.mediaengine;

/**
 * @brief Interface for configuring the networking and registration options.
 */
public interface Networking extends MediaEngineObject
{
   /**
    * Use this method to enable or disable H.323.
    */
   public void setH323Enabled(boolean h323Enabled);

   /**
    * Use this method to determine whether H.323 is enabled.
    */
   public boolean getH323Enabled();

   /**
    * Use this method to configure the H.323 and RAS ports.
    */
   public void setH323Settings(Integer h323Port, Integer rasPort);

   /**
    * Use this method to enable or disable RTCP multiplexing.
    */
   public void setEnableRTCPMultiplexing(boolean enableRTCPMultiplexing);

   /**
    * Use this method to get RTCP multiplexing state.
    */
   public boolean getEnableRTCPMultiplexing();

   /**
    * Use this method to configure the necessary values to use SIP.
    * These settings will be stored in settings file and will be loaded in on re-start
    * However to apply changes made to the file the SDK must be restarted.
    */
   public void setSIPSettings(String sipPorxyToUse, Integer sipPort, Integer secSIPPort, Integer udpSIPRequestSize);

   /**
    * Use this method to configure the necessary values to use secure SIP.
    */
   public void setSecureSIPSettings(Integer minTlsVersion, Integer maxTlsVersion, Boolean caCertificateRejectUnknown, Boolean clientCertificateRejectUnknown);

   /**
    * Use this method to set defaults for SIP settings.
    */
   public void setSIPDefaults(String defaultProxyToUse, Integer defaultSIPPort, Integer defaultSecSIPPort, Integer defaultUDPSIPRequestSize);

   /**
    * Use this method to set defaults for Secure SIP settings.
    */
   public void setSecureSIPDefaults(Integer defMinTlsVersion, Integer defMaxTlsVersion, Boolean defCaCertificateRejectUnknown, Boolean defClientCertificateRejectUnknown);

   /**
    * Use this method to configure the necessary values to use RTP.
    * These settings will be stored in settings file and will be loaded in on re-start
    * However to apply changes made to the file the SDK must be restarted.
    */
   public void setRTP(Integer RTPFirst, Integer RTPLast, Integer MaximumRTPPacketSize, Integer Audio_TOS, Integer Video_TOS, Integer RTCP_TOS);

   /**
    * Use this method to set defaults for RTP settings.
    */
   public void setRTPDefaults(Integer defaultRTPFirst, Integer defRTPLast, Integer defMaximumRTPPacketSize, Integer defaultAudio_TOS, Integer defVideo_TOS, Integer defaultRTCP_TOS);

   /**
    * Use this method to configure dual video settings.
    */
   public void setDualVideo(Boolean enableDualVideo, Boolean favorPrimaryVideo, Boolean enableLifeSizeDualVideo);

   /**
    * Use this method to retrieve current networking configuration state.
    */
   public DVNetworkingState getState();

   /**
    * Use this method to obtain the state reason code
    */
   public DVNetworkingReasonCode getReasonCode();

   /**
    * Obtain the H.323 contact URL.
    */
   public String getH323ContactURL();

   /**
    * Obtain the SIP contact URL.
    */
   public String getContactURL();

   /**
    * Obtain the secure SIP contact URL.
    */
   public String getSecureContactURL();

   /**
    * Provisions the user agent string used in SIP messages.
    */
   public void setSIPUserAgent(String agentString);

   /**
    * Provides the user agent string used in SIP messages.
    */
   public String getSIPUserAgent();

   /**
    * Provides the SIP display name.
    */
   public String getSIPDisplayName();

   /**
    * Provisions the media encryption policy of the MediaEngine.
    */
   public void setMediaEncryptionPolicy(int policy);

   /**
    * Provides the media encryption policy of the MediaEngine.
    */
   public int getMediaEncryptionPolicy();

   /**
    * Obtain the proxy domain to which the SIP UA may register.
    */
   public String getSIPProxy();

   /**
    * Obtain the alternative proxy domain to which the SIP UA may register. Primarily used for anonymous registration
    */
   public String getAlternativeSIPProxy();

   /**
    * Obtain the currently proxy domain to which the SIP UA is registered.
    */
   public String getCurrentSIPProxy();

   /**
    * Obtain the transport mechanism to deliver SIP messages.
    */
   public DVSIPTransport getSIPTransport();

   /**
    * Use this method to obtain an indicator of the capabilities to expect during registration process
    */
   public DVSIPCompatibilityMode getSIPCompatibilityMode();

   /**
    * Sets the SIP compatibility mode.
    */
   public void setSIPCompatibilityMode(DVSIPCompatibilityMode compatibilityMode);

   /**
    * Obtain the indicator on favoring primary video.
    */
   public boolean getFavorPrimaryVideo();

   /**
    * Obtain the indicator on support of lifesize dual video.
    */
   public boolean getEnableLifeSizeDualVideo();

   /**
    * Obtain the transport mechanism to deliver secure SIP messages.
    */
   public DVSIPSecureTransport getSecureSIPTransport();

   /**
    * Gets a value indicating whether to enable best effort incoming TLS mode.
    */
   public boolean getEnableBestEffortIncomingTLS();

   /**
    * Gets a value indicating whether to proxy domain only calls.
    */
   public boolean getSIPProxyDomainCallsOnly();

   /**
    * Gets a value indicating whether to enable best effort outgoing TLS mode.
    */
   public boolean getEnableBestEffortOutgoingTLS();

   /**
    * Provisions the maximum transfer unit.
    */
   public int getMaximumRTPPacketSize();

   /**
    * Provides the starting point for assigning port numbers to the RTP sessions
    */
   public int getRTPFirstPort();

   /**
    * Provides the ending point for assigning port numbers to the RTP sessions
    */
   public int getRTPLastPort();

   /**
    * Provides the maximum size of SIP requests sent over UDP.
    */
   public int getMaximumSIPRequestSizeForUDP();

   /**
    * Use this method to determine whether other local interfaces are acceptable.
    */
   public boolean getUseOtherInterfacesIfPreferredNotAvailable();

   /**
    * Reads the mode last passed as the first argument of setSIPProxy.
    */
   public DVSIPProxyMode getSIPProxyMode();

   /**
    * TOS is returned as a signed Java byte while setRTP takes an Integer, so values from 128 to
    * 255 read back negative. Mask with 0xFF to get 0 to 255.
    */
   public byte getVideoTOS();

   /**
    * setSIPProxy takes only a passwordSet flag, not the password text, so this value is not
    * provisioned through that method.
    */
   public String getSIPProxyPassword();

   /**
    * Corresponds to the userName argument of setSIPProxy.
    */
   public String getSIPProxyUser();

   /**
    * Use this method to get preferred local SIP port
    */
   public int getPreferredSIPPort();

   /**
    * Use this method to get preferred local secure SIP port
    */
   public int getPreferredSecureSIPPort();

   /**
    * Use this method to get preferred H.323 port
    */
   public int getPreferredH323Port();

   /**
    * Use this method to get preferred RAS port
    */
   public int getPreferredH323RASPort();

   /**
    * Signed byte, like getVideoTOS: mask with 0xFF to compare against the Integer passed to
    * setRTP.
    */
   public byte getRtcpTOS();

   /**
    * Signed byte, like getVideoTOS: mask with 0xFF to compare against the Integer passed to
    * setRTP.
    */
   public byte getAudioTOS();

   /**
    * Tells whether another address family may be used when the preferred one is unavailable, as
    * described for setPreferredIpAddressFamily.
    */
   public boolean getIsOtherAddressFamilyAllowed();

   /**
    * Unlike getPreferredIpAddressFamily, this has no setter here. Callers must handle IP_AF_NONE,
    * which means neither IPv4 nor IPv6 is supported.
    */
   public IpAddressFamily getIpAddressFamily();

   /**
    * Use this method to change the proxy connection mode and the proxy settings.
    */
   public void setSIPProxy(DVSIPProxyMode mode, String externalProxy, String VCSIP, String proxyIP, String userName, Boolean userSet, Boolean passwordSet);

   /**
    * Obtain the currently preferred interface.
    * @return a string containing the preferred interface.
    */
   public String getPreferredInterface();

   /**
    * Reports the list of the detected network interfaces.  The version on an
    * address (IPv4 or v6) may be included.
    * @return a string array of the detected interfaces.
    */
   public String[] getNetworkInterfaces();

   /**
    * Assigns a preferred interface value for RTP traffic.
    */
   public void setPreferredInterface(String preferredInterface, Boolean useOtherInterface);

   /**
    * Obtain the currently preferred address family.
    * @return an IpAddressFamily value containing the preferred address family.
    */
   public IpAddressFamily getPreferredIpAddressFamily();

   /**
    * Get the name of current default interface.
    */
   public String getActiveInterface();

   /**
    * Assigns a preferred address family for RTP traffic. If the desired address family is not available on the local device,
    * and "other" is acceptable, another address family with usable addresses will be used. If "other" is not acceptable,
    * the call will not be established.
    * @param af the preferred address family.
    * @param useOther "true" is another address family is acceptable.
    */
   public void setPreferredIpAddressFamily(IpAddressFamily af, Boolean useOther);
}
