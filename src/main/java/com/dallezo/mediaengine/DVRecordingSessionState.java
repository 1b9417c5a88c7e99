/*
 * Names the four recording session states with integer codes 0 to 3 in declaration order. It links
 * them to a ListPreference by using the constant names as both the shown labels and the stored
 * values.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Represents a call recording session state.
 **/
public enum DVRecordingSessionState
{
    DVRSS_Idle(0),
    DVRSS_Recording(1),
    DVRSS_Paused(2),
    DVRSS_Stopped(3);

    private int value;

    private DVRecordingSessionState(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }
	
    public static DVRecordingSessionState GetObjectByName(String aNameString)
    {
        return valueOf(DVRSS_Idle.getDeclaringClass(), aNameString);
    }

    public static void FillListPreference(ListPreference aPreference)
    {
        String[] entitiesNames = getEntitiesNames();
        aPreference.setEntries(entitiesNames);
        aPreference.setEntryValues(entitiesNames);
    }

    /**
     * Builds a new array on each call, so a caller may change the result without affecting later
     * calls.
     */
    public static String[] getEntitiesNames()
    {
        String[] result =
        {
            "DVRSS_Idle",
            "DVRSS_Recording",
            "DVRSS_Paused",
            "DVRSS_Stopped",
        };

        return result;
    }

}
