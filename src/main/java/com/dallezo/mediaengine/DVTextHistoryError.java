/*
 * Lists text history outcomes, success plus two error kinds, coded 0 to 2, with lookup by name and
 * a ListPreference filler.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Represents a text history error.
 **/
public enum DVTextHistoryError
{
    DVTHE_Success(0),
    DVTHE_FilesystemError(1),
    DVTHE_InternalError(2);

    /**
     * Only DVTHE_Success has code 0; the two error constants have 1 and 2.
     */
    private int value;

    private DVTextHistoryError(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }
	
    public static DVTextHistoryError GetObjectByName(String aNameString)
    {
        return valueOf(DVTHE_Success.getDeclaringClass(), aNameString);
    }

    public static void FillListPreference(ListPreference aPreference)
    {
        String[] entitiesNames = getEntitiesNames();
        aPreference.setEntries(entitiesNames);
        aPreference.setEntryValues(entitiesNames);
    }

    /**
     * Names appear in code order, so the position of a name in the array equals its code.
     */
    public static String[] getEntitiesNames()
    {
        String[] result =
        {
            "DVTHE_Success",
            "DVTHE_FilesystemError",
            "DVTHE_InternalError",
        };

        return result;
    }

}
