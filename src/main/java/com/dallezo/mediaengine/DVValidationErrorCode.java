/*
 * Enumerates validation error kinds with codes 0 to 13 in declaration order. It adds lookup by
 * constant name and a ListPreference filler that uses the names as both labels and values.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVValidationErrorCode
{
    DVVE_EmptyString(0),
    DVVE_StringTooLong(1),
    DVVE_InvalidSyntax(2),
    DVVE_InvalidCharacter(3),
    DVVE_IntegerNegative(4),
    DVVE_IntegerNonPositive(5),
    DVVE_IntegerOutOfRange(6),
    DVVE_EnumerationOutOfRange(7),
    DVVE_InvalidArgumentType(8),
    DVVE_InvalidValue(9),
    DVVE_MissingArgument(10),
    DVVE_AlreadyExists(11),
    DVVE_NullPointer(12),
    /**
     * Its code, 13, equals the number of constants declared before it, since codes start at 0 and
     * rise by one.
     */
    DVVE_NUM_KNOWN_TYPES(13);

    private int value;

    private DVValidationErrorCode(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }
	
    public static DVValidationErrorCode GetObjectByName(String aNameString)
    {
        // Throws IllegalArgumentException for any name not among the 14 constants.
        return valueOf(DVVE_EmptyString.getDeclaringClass(), aNameString);
    }

    public static void FillListPreference(ListPreference aPreference)
    {
        String[] entitiesNames = getEntitiesNames();
        aPreference.setEntries(entitiesNames);
        aPreference.setEntryValues(entitiesNames);
    }

    /**
     * Includes DVVE_NUM_KNOWN_TYPES as well, so the array has 14 names and a preference built from
     * it offers that constant too.
     */
    public static String[] getEntitiesNames()
    {
        String[] result =
        {
            "DVVE_EmptyString",
            "DVVE_StringTooLong",
            "DVVE_InvalidSyntax",
            "DVVE_InvalidCharacter",
            "DVVE_IntegerNegative",
            "DVVE_IntegerNonPositive",
            "DVVE_IntegerOutOfRange",
            "DVVE_EnumerationOutOfRange",
            "DVVE_InvalidArgumentType",
            "DVVE_InvalidValue",
            "DVVE_MissingArgument",
            "DVVE_AlreadyExists",
            "DVVE_NullPointer",
            "DVVE_NUM_KNOWN_TYPES",
        };

        return result;
    }

}
