/*
 * Lists the secure transport options for SIP signaling, coded 0 to 2, with lookup by constant name
 * and a ListPreference filler.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Represents the secure transport used for SIP signaling.
 **/
public enum DVSIPSecureTransport
{
    DVSIPST_Disabled(0),
    DVSIPST_TLSv10(1),
    DVSIPST_SSLv23(2);

    private int value;

    private DVSIPSecureTransport(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }
	
    public static DVSIPSecureTransport GetObjectByName(String aNameString)
    {
        // A name not spelled exactly like one of the three constants makes valueOf throw
        // IllegalArgumentException.
        return valueOf(DVSIPST_Disabled.getDeclaringClass(), aNameString);
    }

    public static void FillListPreference(ListPreference aPreference)
    {
        String[] entitiesNames = getEntitiesNames();
        aPreference.setEntries(entitiesNames);
        aPreference.setEntryValues(entitiesNames);
    }

    /**
     * The entry order here decides the order in which the options appear in the preference list.
     */
    public static String[] getEntitiesNames()
    {
        String[] result =
        {
            "DVSIPST_Disabled",
            "DVSIPST_TLSv10",
            "DVSIPST_SSLv23",
        };

        return result;
    }

}
