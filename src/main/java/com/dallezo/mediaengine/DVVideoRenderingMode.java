/*
 * Lists three video rendering modes coded 0 to 2, with helpers to resolve a constant from its name
 * and to populate a ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Represents a video rendering mode.
 **/
public enum DVVideoRenderingMode
{
    DVRM_PreferVMR7(0),
    DVRM_PreferVMR9(1),
    DVRM_PreferEVR(2);

    /**
     * Set only in the private constructor; DVRM_PreferEVR holds 2.
     */
    private int value;

    private DVVideoRenderingMode(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }
	
    public static DVVideoRenderingMode GetObjectByName(String aNameString)
    {
        return valueOf(DVRM_PreferVMR7.getDeclaringClass(), aNameString);
    }

    public static void FillListPreference(ListPreference aPreference)
    {
        String[] entitiesNames = getEntitiesNames();
        aPreference.setEntries(entitiesNames);
        aPreference.setEntryValues(entitiesNames);
    }

    /**
     * Must list the same names as the constants, because preference values are fed to
     * GetObjectByName.
     */
    public static String[] getEntitiesNames()
    {
        String[] result =
        {
            "DVRM_PreferVMR7",
            "DVRM_PreferVMR9",
            "DVRM_PreferEVR",
        };

        return result;
    }

}
