/*
 * Holds the single text document type, coded 0, with name lookup and a ListPreference helper that
 * offers that one name.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Represents text document type.
 **/
public enum DVTextDocumentType
{
    DVTDT_Text(0);

    private int value;

    private DVTextDocumentType(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }
	
    public static DVTextDocumentType GetObjectByName(String aNameString)
    {
        // Only "DVTDT_Text" resolves; any other string throws IllegalArgumentException, and null
        // throws NullPointerException.
        return valueOf(DVTDT_Text.getDeclaringClass(), aNameString);
    }

    public static void FillListPreference(ListPreference aPreference)
    {
        String[] entitiesNames = getEntitiesNames();
        aPreference.setEntries(entitiesNames);
        aPreference.setEntryValues(entitiesNames);
    }

    /**
     * Yields a one-element array, so the preference shows a single choice.
     */
    public static String[] getEntitiesNames()
    {
        String[] result =
        {
            "DVTDT_Text",
        };

        return result;
    }

}
