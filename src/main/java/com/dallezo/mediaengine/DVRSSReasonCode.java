/*
 * Maps the reasons attached to a recording session state to fixed integer codes and converts
 * constant names back to constants. It also fills an Android ListPreference whose stored values
 * are those names, so GetObjectByName can read a saved choice back.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Represents the reason code for the recording session state.
 **/
public enum DVRSSReasonCode
{
    DVRSSRC_General(0),
    DVRSSRC_InsufficientDiskSpace(1);

    private int value;

    private DVRSSReasonCode(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }
	
    public static DVRSSReasonCode GetObjectByName(String aNameString)
    {
        // Throws IllegalArgumentException for a name that matches no constant.
        return valueOf(DVRSSRC_General.getDeclaringClass(), aNameString);
    }

    public static void FillListPreference(ListPreference aPreference)
    {
        String[] entitiesNames = getEntitiesNames();
        aPreference.setEntries(entitiesNames);
        aPreference.setEntryValues(entitiesNames);
    }

    public static String[] getEntitiesNames()
    {
        String[] result =
        {
            "DVRSSRC_General",
            "DVRSSRC_InsufficientDiskSpace",
        };

        return result;
    }

}
