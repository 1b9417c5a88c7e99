/*
 * Defines three SIP proxy modes coded 0 to 2, with helpers that map constant names to constants
 * and populate a ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Represents a SIP proxy mode.
 **/
public enum DVSIPProxyMode
{
    DVSPM_NoProxy(0),
    DVSPM_UseConfiguredProxy(1),
    DVSPM_UseAutomaticProxy(2);

    private int value;

    private DVSIPProxyMode(int aValue)
    {
        value = aValue;
    }

    /**
     * Returns the explicit code, which here matches ordinal(); for example,
     * DVSPM_UseAutomaticProxy gives 2.
     */
    public int GetValue()
    {
        return value;
    }
	
    public static DVSIPProxyMode GetObjectByName(String aNameString)
    {
        // Throws IllegalArgumentException when the name has no matching constant.
        return valueOf(DVSPM_NoProxy.getDeclaringClass(), aNameString);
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
            "DVSPM_NoProxy",
            "DVSPM_UseConfiguredProxy",
            "DVSPM_UseAutomaticProxy",
        };

        return result;
    }

}
