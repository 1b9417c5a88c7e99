/*
 * A mutable set of media engine settings, read through getters named after the engine's options.
 * Only the registration settings, device token, display name, proxy mode, proxy host and proxy
 * credentials have setters. Every other field keeps its initializer for the object's lifetime, so
 * changing one of those means editing the initializer. Enum-typed settings are returned as the
 * engine's own types, while the proxy mode is stored as the local SIPProxyMode and converted on
 * each read.
 */
package com.dallezo.androidvideocalling.logic.mediaengine;

import com.dallezo.androidvideocalling.BuildConfig;
import com.dallezo.mediaengine.DVMediaEncryptionPolicy;
import com.dallezo.mediaengine.DVSIPCompatibilityMode;
import com.dallezo.mediaengine.DVSIPProxyMode;
import com.dallezo.mediaengine.DVSIPSecureTransport;
import com.dallezo.mediaengine.DVSIPTransport;

/**
 * The settings EndpointHelper and CallHelper give the media engine. The SIP registration and proxy
 * values are set from the user's preferences; everything else keeps the defaults below: standard
 * SIP on 5060 over UDP and TCP, SIPS on 5061, ICE on, all codecs offered, SRTP only when the peer
 * offers it. Not thread-safe: EndpointHelper guards it with its configurationLock.
 */
public class MediaEngineConfiguration {

    /**
     * The app's own proxy choice; getMESIPProxyMode turns it into the engine's DVSIPProxyMode on
     * every read.
     */
    public enum SIPProxyMode {
        SIP_PROXY_CONFIGURED,
        SIP_PROXY_AUTO
    }

    private DVSIPCompatibilityMode compatibilityMode = DVSIPCompatibilityMode.DVCM_Standard;
    private DVSIPTransport sipTransport = DVSIPTransport.DVSIPT_Both;
    private DVSIPSecureTransport sipsTransport = DVSIPSecureTransport.DVSIPST_SSLv23;
    /**
     * Defaults to automatic, so getMESIPProxyMode reports DVSPM_UseAutomaticProxy until
     * setSIPProxyMode changes it.
     */
    private SIPProxyMode sipProxyMode = SIPProxyMode.SIP_PROXY_AUTO;
    private boolean enableDualVideo = false;
    private boolean favorPrimaryVideo = false;
    private boolean h323Enabled = false;
    private boolean enableIceFirewallTraversal = true;
    /**
     * The RTP port range runs from 16384 to 32767; neither end has a setter, so the range cannot
     * change at run time and firstRTPPort stays below lastRTPPort.
     */
    private int firstRTPPort = 16384;
    private int lastRTPPort = 32767;
    /**
     * All three TOS values are 0 and have no setters.
     */
    private int rtpAudioTOS = 0;
    private int rtpVideoTOS = 0;
    private int rtpRtcpTOS = 0;
    private int rtpMaximumPacketSize = 1400;
    /**
     * Stored as an int because the engine's encryption policy values are int constants rather than
     * an enum type.
     */
    private int mediaEncryptionPolicy = DVMediaEncryptionPolicy.DVMEP_ENABLE_SRTP_ANSWERS;
    /**
     * Computed once when the object is built, from the app's version name in BuildConfig, so every
     * instance carries the same user agent for a given build.
     */
    private String sipUserAgent = "ConX/" + BuildConfig.VERSION_NAME;
    private boolean isSIPRegistrationEnabled = false;
    /**
     * The registration strings default to empty, not null, so their getters return an empty string
     * until a setter stores something else; the setters do not check for null.
     */
    private String sipRegistrationAOR = "";
    private String sipRegistrationURL = "";
    private String sipRegistrationLogin = "";
    private String sipRegistrationPassword = "";
    private boolean sipRegistrationBypassProxyForRegistration = false;
    private String sipDeviceToken = "";
    /**
     * The three registration timings have no setters, so these initializers are the only values
     * the engine ever gets from this class.
     */
    private int sipRegistrationTimeout = 30;
    private int sipRegistrationFailedRegistrationRetryTimeout = 60;
    private int sipRegistrationRefreshPeriod = 3600;
    private String sipDisplayName = "";
    private int sipPort = 5060;
    /**
     * A fixed limit on SIP request size over UDP; like the port numbers, it has no setter.
     */
    private int maximumSipRequestSizeForUDP = 1300;
    private int sipsPort = 5061;
    private boolean enableBestEffortIncomingTLS = false;
    private boolean enableBestEffortOutgoingTLS = false;
    private String sipProxyHost = "";
    /**
     * Has a getter but no setter, so it always returns the empty string.
     */
    private String sipProxyHostAlternative = "";
    private String sipProxyUser = "";
    private String sipProxyPassword = "";
    private boolean sipProxyDomainCallsOnly = false;
    /**
     * Both codec flags default to true and both offered-codec lists to empty; none of the four has
     * a setter.
     */
    private boolean enableAllAudioCodecs = true;
    private boolean enableAllVideoCodecs = true;
    private String offeredAudioCodecs = "";
    private String offeredVideoCodecs = "";
    private boolean enableVideoFEC = false;
    private boolean alwaysSendVideoFEC = false;
    // call bitrates in kbps
    private int maximumReceiveBitrate = 2048;
    /**
     * Preferred receive equals the receive maximum, and transmit runs from a minimum of 64 to a
     * maximum of 2048; none of these has a setter.
     */
    private int preferredReceiveBitrate = 2048;
    private int maximumTransmitBitrate = 2048;
    private int minimumTransmitBitrate = 64;

    public DVSIPCompatibilityMode getMECompatibilityMode() {
        return compatibilityMode;
    }

    public DVSIPTransport getMESIPTransport() {
        return sipTransport;
    }

    public DVSIPSecureTransport getMESIPSTransport() {
        return sipsTransport;
    }

    public void setSIPProxyMode(SIPProxyMode sipProxyMode) {
        this.sipProxyMode = sipProxyMode;
    }

    /**
     * The stored SIPProxyMode as the engine's mode.
     */
    public DVSIPProxyMode getMESIPProxyMode() {
        // Only SIP_PROXY_CONFIGURED maps to the configured proxy; SIP_PROXY_AUTO, and a null
        // stored by setSIPProxyMode(null), both map to DVSPM_UseAutomaticProxy.
        return sipProxyMode == SIPProxyMode.SIP_PROXY_CONFIGURED
                ? DVSIPProxyMode.DVSPM_UseConfiguredProxy : DVSIPProxyMode.DVSPM_UseAutomaticProxy;
    }

    public boolean getEnableDualVideo() {
        return enableDualVideo;
    }

    public boolean getFavorPrimaryVideo() {
        return favorPrimaryVideo;
    }

    public boolean getH323Enabled() {
        return h323Enabled;
    }

    public boolean getEnableIceFirewallTraversal() {
        return enableIceFirewallTraversal;
    }

    public int getFirstRTPPort() {
        return firstRTPPort;
    }

    public int getLastRTPPort() {
        return lastRTPPort;
    }

    public int getRTPAudioTOS() {
        return rtpAudioTOS;
    }

    public int getRTPVideoTOS() {
        return rtpVideoTOS;
    }

    public int getRTPRtcpTOS() {
        return rtpRtcpTOS;
    }

    public int getRTPMaximumPacketSize() {
        return rtpMaximumPacketSize;
    }

    public int getMediaEncryptionPolicy() {
        return mediaEncryptionPolicy;
    }

    public String getSIPUserAgent() {
        return sipUserAgent;
    }

    /**
     * Registration is off by default and changes only through setIsSIPRegistrationEnabled.
     */
    public boolean getIsSIPRegistrationEnabled() {
        return isSIPRegistrationEnabled;
    }

    public void setIsSIPRegistrationEnabled(boolean isSIPRegistrationEnabled) {
        this.isSIPRegistrationEnabled = isSIPRegistrationEnabled;
    }

    public String getSIPRegistrationAOR() {
        return sipRegistrationAOR;
    }

    public void setSIPRegistrationAOR(String sipRegistrationAOR) {
        this.sipRegistrationAOR = sipRegistrationAOR;
    }

    public String getSIPRegistrationURL() {
        return sipRegistrationURL;
    }

    public void setSIPRegistrationURL(String sipRegistrationURL) {
        this.sipRegistrationURL = sipRegistrationURL;
    }

    public String getSIPRegistrationLogin() {
        return sipRegistrationLogin;
    }

    public void setSIPRegistrationLogin(String sipRegistrationLogin) {
        this.sipRegistrationLogin = sipRegistrationLogin;
    }

    public String getSIPRegistrationPassword() {
        return sipRegistrationPassword;
    }

    public void setSIPRegistrationPassword(String sipRegistrationPassword) {
        this.sipRegistrationPassword = sipRegistrationPassword;
    }

    public boolean getSIPRegistrationBypassProxyForRegistration() {
        return sipRegistrationBypassProxyForRegistration;
    }

    public void setSIPRegistrationBypassProxyForRegistration(boolean sipRegistrationBypassProxyForRegistration) {
        this.sipRegistrationBypassProxyForRegistration = sipRegistrationBypassProxyForRegistration;
    }

    public String getSipDeviceToken() {
        return sipDeviceToken;
    }

    public void setSipDeviceToken(String sipDeviceToken) {
        this.sipDeviceToken = sipDeviceToken;
    }

    public int getSIPRegistrationTimeout() {
        return sipRegistrationTimeout;
    }

    public int getSIPRegistrationFailedRegistrationRetryTimeout() {
        return sipRegistrationFailedRegistrationRetryTimeout;
    }

    public int getSIPRegistrationRefreshPeriod() {
        return sipRegistrationRefreshPeriod;
    }

    public String getSIPDisplayName() {
        return sipDisplayName;
    }

    public void setSIPDisplayName(String sipDisplayName) {
        this.sipDisplayName = sipDisplayName;
    }

    public int getSIPPort() {
        return sipPort;
    }

    public int getMaximumSipRequestSizeForUDP() {
        return maximumSipRequestSizeForUDP;
    }

    public int getSIPSPort() {
        return sipsPort;
    }

    public boolean getEnableBestEffortIncomingTLS() {
        return enableBestEffortIncomingTLS;
    }

    public boolean getEnableBestEffortOutgoingTLS() {
        return enableBestEffortOutgoingTLS;
    }

    public String getSIPProxyHost() {
        return sipProxyHost;
    }

    public void setSIPProxyHost(String sipProxyHost) {
        this.sipProxyHost = sipProxyHost;
    }

    public String getSIPProxyHostAlternative() {
        return sipProxyHostAlternative;
    }

    public String getSIPProxyUser() {
        return sipProxyUser;
    }

    public void setSIPProxyUser(String sipProxyUser) {
        this.sipProxyUser = sipProxyUser;
    }

    public String getSIPProxyPassword() {
        return sipProxyPassword;
    }

    public void setSIPProxyPassword(String sipProxyPassword) {
        this.sipProxyPassword = sipProxyPassword;
    }

    public boolean getSIPProxyDomainCallsOnly() {
        return sipProxyDomainCallsOnly;
    }

    public boolean getEnableAllAudioCodecs() {
        return enableAllAudioCodecs;
    }

    public boolean getEnableAllVideoCodecs() {
        return enableAllVideoCodecs;
    }

    public String getOfferedAudioCodecs() {
        return offeredAudioCodecs;
    }

    public String getOfferedVideoCodecs() {
        return offeredVideoCodecs;
    }

    public boolean getEnableVideoFEC() {
        return enableVideoFEC;
    }

    public boolean getAlwaysSendVideoFEC() {
        return alwaysSendVideoFEC;
    }

    public int getMaximumReceiveBitrate() {
        return maximumReceiveBitrate;
    }

    public int getPreferredReceiveBitrate() {
        return preferredReceiveBitrate;
    }

    public int getMaximumTransmitBitrate() {
        return maximumTransmitBitrate;
    }

    public int getMinimumTransmitBitrate() {
        return minimumTransmitBitrate;
    }
}
