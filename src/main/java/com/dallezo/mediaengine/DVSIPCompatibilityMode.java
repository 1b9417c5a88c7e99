/*
 * Lists SIP compatibility modes with codes 0 to 3 and provides name lookup and a ListPreference
 * filler built from the constant names.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Defines the SIP compatibility mode.
 **/
public enum DVSIPCompatibilityMode
{
    DVCM_Standard(0),
    DVCM_LyncServer(1),
    DVCM_PresentationOnly(2),
    DVCM_VideoViewOnly(3);

    private int value;

    private DVSIPCompatibilityMode(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }
	
    public static DVSIPCompatibilityMode GetObjectByName(String aNameString)
    {
        return valueOf(DVCM_Standard.getDeclaringClass(), aNameString);
    }

    /**
     * Because entries and entry values are identical, the preference stores a name such as
     * DVCM_LyncServer, which GetObjectByName turns back into the constant.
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
            "DVCM_Standard",
            "DVCM_LyncServer",
            "DVCM_PresentationOnly",
            "DVCM_VideoViewOnly",
        };

        return result;
    }

}
