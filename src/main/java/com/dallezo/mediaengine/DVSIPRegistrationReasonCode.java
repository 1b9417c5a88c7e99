/*
 * Enumerates the reasons that can accompany a SIP registration state: 24 constants coded 0 to 23
 * in declaration order. GetValue exposes the code and GetObjectByName resolves an exact constant
 * name. FillListPreference and getEntitiesNames present all 24 names in a ListPreference whose
 * stored values are those same names.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Represents the reason code for the SIP registration state.
 **/
public enum DVSIPRegistrationReasonCode
{
    DVSR_Success(0),
    DVSR_Timeout(1),
    DVSR_IntervalBrief(2),
    DVSR_AuthenticationFailed(3),
    DVSR_Forbidden(4),
    DVSR_InvalidAOR(5),
    DVSR_InvalidRequest(6),
    DVSR_ServerError(7),
    DVSR_ShortExpireTimeResponse(8),
    DVSR_InvalidServerResponse(9),
    DVSR_AORNotDefined(10),
    DVSR_NetworkDown(11),
    DVSR_FirewallTraversalDown(12),
    DVSR_UnknownReason(13),
    DVSR_DnsLookupFailure(14),
    DVSR_DnsConnRefused(15),
    DVSR_UnsupportedURIScheme(16),
    DVSR_SecureConnectionIsNotAllowed(17),
    DVSR_ProxyConnectionIsNotSecure(18),
    DVSR_SecureConnectionDisabled(19),
    DVSR_InvalidTransportType(20),
    DVSR_ServiceUnavailable(21),
    DVSR_NetworkReset(22),
    DVSR_Authenticating(23);

    /**
     * Fixed at construction; every constant's code equals its ordinal, for instance
     * DVSR_Authenticating is 23.
     */
    private int value;

    private DVSIPRegistrationReasonCode(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }
	
    public static DVSIPRegistrationReasonCode GetObjectByName(String aNameString)
    {
        // Exact, case-sensitive lookup: "DVSR_Timeout" yields DVSR_Timeout, while "dvsr_timeout"
        // throws IllegalArgumentException.
        return valueOf(DVSR_Success.getDeclaringClass(), aNameString);
    }

    /**
     * Sets both the labels and the stored values from one array of names.
     */
    public static void FillListPreference(ListPreference aPreference)
    {
        String[] entitiesNames = getEntitiesNames();
        aPreference.setEntries(entitiesNames);
        aPreference.setEntryValues(entitiesNames);
    }

    public static String[] getEntitiesNames()
    {
        // The list mirrors the constants one for one, so index i of this array names the constant
        // whose code is i; for example, index 11 is DVSR_NetworkDown.
        String[] result =
        {
            "DVSR_Success",
            "DVSR_Timeout",
            "DVSR_IntervalBrief",
            "DVSR_AuthenticationFailed",
            "DVSR_Forbidden",
            "DVSR_InvalidAOR",
            "DVSR_InvalidRequest",
            "DVSR_ServerError",
            "DVSR_ShortExpireTimeResponse",
            "DVSR_InvalidServerResponse",
            "DVSR_AORNotDefined",
            "DVSR_NetworkDown",
            "DVSR_FirewallTraversalDown",
            "DVSR_UnknownReason",
            "DVSR_DnsLookupFailure",
            "DVSR_DnsConnRefused",
            "DVSR_UnsupportedURIScheme",
            "DVSR_SecureConnectionIsNotAllowed",
            "DVSR_ProxyConnectionIsNotSecure",
            "DVSR_SecureConnectionDisabled",
            "DVSR_InvalidTransportType",
            "DVSR_ServiceUnavailable",
            "DVSR_NetworkReset",
            "DVSR_Authenticating",
        };

        return result;
    }

}
