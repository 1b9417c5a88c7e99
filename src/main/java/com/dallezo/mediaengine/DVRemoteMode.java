/*
 * Defines the endpoint remote modes with codes 0 to 4, where each code equals the ordinal. It also
 * converts between the constants, their names and a ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Lists possible types of endpoint remote mode.
 **/
public enum DVRemoteMode
{
    DVRM_NONE(0),
    DVRM_PSEUDO_REMOTE(1),
    DVRM_CITRIX_XENDESKTOP(2),
    DVRM_CITRIX_XENAPP(3),
    DVRM_HPRGS(4);

    private int value;

    private DVRemoteMode(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }
	
    /** Returns an enumeration value by its name */
    public static DVRemoteMode GetObjectByName(String aNameString)
    {
        // Uses the first constant only to reach the enum class; a null name makes valueOf throw
        // NullPointerException rather than return a default.
        return valueOf(DVRM_NONE.getDeclaringClass(), aNameString);
    }

    /**
     * Entries and entry values are the same five names.
     */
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
            "DVRM_NONE",
            "DVRM_PSEUDO_REMOTE",
            "DVRM_CITRIX_XENDESKTOP",
            "DVRM_CITRIX_XENAPP",
            "DVRM_HPRGS",
        };

        return result;
    }

}
