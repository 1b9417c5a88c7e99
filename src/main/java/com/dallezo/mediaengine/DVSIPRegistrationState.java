/*
 * Names the four SIP registration states with codes 0 to 3 and converts between those constants,
 * their names and a ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Represents the SIP registration state.
 **/
public enum DVSIPRegistrationState
{
    DV_RegistrationDisabled(0),
    DV_NotRegistered(1),
    DV_Registering(2),
    DV_Registered(3);

    /**
     * Assigned only by the private constructor; DV_Registered carries 3 and
     * DV_RegistrationDisabled carries 0.
     */
    private int value;

    private DVSIPRegistrationState(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }
	
    public static DVSIPRegistrationState GetObjectByName(String aNameString)
    {
        return valueOf(DV_RegistrationDisabled.getDeclaringClass(), aNameString);
    }

    public static void FillListPreference(ListPreference aPreference)
    {
        String[] entitiesNames = getEntitiesNames();
        aPreference.setEntries(entitiesNames);
        aPreference.setEntryValues(entitiesNames);
    }

    /**
     * Returns a fresh array each time, listing the names in code order.
     */
    public static String[] getEntitiesNames()
    {
        String[] result =
        {
            "DV_RegistrationDisabled",
            "DV_NotRegistered",
            "DV_Registering",
            "DV_Registered",
        };

        return result;
    }

}
