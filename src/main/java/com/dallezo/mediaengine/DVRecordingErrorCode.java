/*
 * Lists recording error codes, each with a fixed integer from 0 to 5 that matches its declaration
 * position. It offers lookup by constant name and a helper that loads those names into a
 * ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Contains call recording error codes.
 **/
public enum DVRecordingErrorCode
{
    DVREC_NotSpecified(0),
    DVREC_ServiceUnavailable(1),
    DVREC_UnsupportedStorageType(2),
    DVREC_InsufficientDiskSpace(3),
    DVREC_FilesystemError(4),
    DVREC_PathDoesNotExist(5);

    private int value;

    private DVRecordingErrorCode(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }

    public static DVRecordingErrorCode GetObjectByName(String aNameString)
    {
        // Enum.valueOf matches the exact, case-sensitive constant name and throws
        // IllegalArgumentException when none matches, so a stored name that no longer exists fails
        // here.
        return valueOf(DVREC_NotSpecified.getDeclaringClass(), aNameString);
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
            "DVREC_NotSpecified",
            "DVREC_ServiceUnavailable",
            "DVREC_UnsupportedStorageType",
            "DVREC_InsufficientDiskSpace",
            "DVREC_FilesystemError",
            "DVREC_PathDoesNotExist",
        };

        return result;
    }

}
