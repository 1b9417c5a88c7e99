/*
 * Declares a SIP registration that is configured in one call to setSIPRegistration and then read
 * back through typed getters. registerNow, enable and disable drive it, while getState,
 * getReasonCode and getSIPResponseCode report the outcome.
 */
package com.dallezo.mediaengine;

public interface SIPRegistration extends MediaEngineObject
{
    /**
     * The numeric and boolean settings are boxed Integer and Boolean, so a caller can pass null
     * for any of them; the getters below return primitive int and boolean instead.
     */
    public void setSIPRegistration(
            java.lang.String SIPAddressOfRecord,
            java.lang.String SIPRegistrarURL,
            java.lang.String SIPRegistrarUser,
            java.lang.String SIPRegistrarPassword,
            java.lang.Integer requestedRefreshPeriod,
            java.lang.Integer registrationTimeout,
            java.lang.Integer failedRegistrationRetryTimeout,
            java.lang.Boolean bypassProxyForRegistration,
            java.lang.Boolean enable,
            java.lang.String MSSecurityTokenServiceURI,
            java.lang.String pushDeviceToken,
            java.lang.String subtype);

    public void registerNow();

    public java.lang.String getSIPAddressOfRecord();
    public java.lang.String getSIPRegistrarURL();
    public java.lang.String getSIPRegistrarUser();
    public java.lang.String getSIPRegistrarPassword();
    public java.lang.String getMSSecurityTokenServiceURI();

    /**
     * Reports the period as an int; the setter's matching parameter is named
     * requestedRefreshPeriod.
     */
    public int getRefreshPeriod();
    public int getRegistrationTimeout();
    public int getFailedRegistrationRetryTimeout();

    public int getSIPResponseCode();

    public boolean getIsEnabled();
    public boolean getBypassProxyForRegistration();

    public DVSIPRegistrationState getState();
    public DVSIPRegistrationReasonCode getReasonCode();

    public Certificate getServerCertificate();
    public Certificate getClientCertificate();

    public java.lang.String getPushDeviceToken();

    public void enable();
    /**
     * Takes a boxed Boolean saying whether to unregister, so null is a possible argument, unlike
     * the argument-free enable().
     */
    public void disable(java.lang.Boolean unregister);
};
