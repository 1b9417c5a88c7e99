/*
 * Lists H.323 registration states with codes 0 to 3 and fills a ListPreference with their constant
 * names. GetObjectByName maps those names back to constants.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVH323RegistrationState
{
	DVHR_Disabled (0),
	DVHR_NotRegistered (1),
	DVHR_Registering (2),
	DVHR_Registered (3);

	private int value;

	DVH323RegistrationState(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    public static DVH323RegistrationState GetObjectByName(String name) 
    {
        return Enum.valueOf(DVH323RegistrationState.DVHR_Disabled.getDeclaringClass(), name);
    }

	public static void FillListPreference (ListPreference pref)
	{
		String[] values = getEntitiesNames();
		
		pref.setEntries(values);
		pref.setEntryValues(values);
	}
	
	/**
	 * Builds a new array on each call, in declaration order, so a caller can change it without
	 * affecting later calls.
	 */
	public static String[] getEntitiesNames()
	{
		return new String[]
		{
			"DVHR_Disabled",
			"DVHR_NotRegistered",
			"DVHR_Registering",
			"DVHR_Registered"
		};
	}
	
}
