/*
 * Defines four SIP transport choices coded 0 to 3 and converts them to and from names, including
 * for a ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Represents a SIP transport.
 **/
public enum DVSIPTransport
{
    DVSIPT_Both(0),
    DVSIPT_TCP(1),
    DVSIPT_UDP(2),
    DVSIPT_None(3);

    private int value;

    private DVSIPTransport(int aValue)
    {
        value = aValue;
    }

    /**
     * The code comes from the constructor argument, not from ordinal(), though the two agree here;
     * DVSIPT_None returns 3.
     */
    public int GetValue()
    {
        return value;
    }
	
    public static DVSIPTransport GetObjectByName(String aNameString)
    {
        return valueOf(DVSIPT_Both.getDeclaringClass(), aNameString);
    }

    public static void FillListPreference(ListPreference aPreference)
    {
        // One array serves as both the labels and the stored values.
        String[] entitiesNames = getEntitiesNames();
        aPreference.setEntries(entitiesNames);
        aPreference.setEntryValues(entitiesNames);
    }

    public static String[] getEntitiesNames()
    {
        String[] result =
        {
            "DVSIPT_Both",
            "DVSIPT_TCP",
            "DVSIPT_UDP",
            "DVSIPT_None",
        };

        return result;
    }

}
