/*
 * Defines three sort orders for directory files, coded 0 to 2. It adds lookup by constant name and
 * a ListPreference helper that stores the chosen name.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Represents a sort order for directory files.
 **/
public enum DirectoriesSortOrder
{
    DSO_DoNotSort(0),
    DSO_NameAscending(1),
    DSO_NameDescending(2);

    private int value;

    private DirectoriesSortOrder(int aValue)
    {
        value = aValue;
    }

    /**
     * Returns the code passed to the constructor; for example, DSO_NameDescending gives 2.
     */
    public int GetValue()
    {
        return value;
    }
	
    public static DirectoriesSortOrder GetObjectByName(String aNameString)
    {
        // Returns DSO_NameAscending for "DSO_NameAscending"; an unmatched or differently cased
        // name throws IllegalArgumentException.
        return valueOf(DSO_DoNotSort.getDeclaringClass(), aNameString);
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
            "DSO_DoNotSort",
            "DSO_NameAscending",
            "DSO_NameDescending",
        };

        return result;
    }

}
