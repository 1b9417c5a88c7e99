/*
 * Holds the single recording storage type with code 0, together with name lookup and a
 * ListPreference filler that lists just that one name.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Represents a call recording storage type.
 **/
public enum DVRecordingStorageType
{
    DVRT_Local(0);

    private int value;

    private DVRecordingStorageType(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }
	
    /** Returns an enumeration value by its name */
    public static DVRecordingStorageType GetObjectByName(String aNameString)
    {
        return valueOf(DVRT_Local.getDeclaringClass(), aNameString);
    }

    public static void FillListPreference(ListPreference aPreference)
    {
        String[] entitiesNames = getEntitiesNames();
        aPreference.setEntries(entitiesNames);
        aPreference.setEntryValues(entitiesNames);
    }

    public static String[] getEntitiesNames()
    {
        // The names must be spelled and ordered exactly like the constants, because stored
        // preference values are passed to GetObjectByName.
        String[] result =
        {
            "DVRT_Local",
        };

        return result;
    }

}
