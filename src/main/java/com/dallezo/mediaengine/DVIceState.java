/*
 * Lists ICE states with codes 0 to 6, in declaration order from idle to failed. A ListPreference
 * picks one by constant name.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVIceState
{
	DVICE_IDLE (0),
	DVICE_QUERYING (1),
	DVICE_QUERIED (2),
	DVICE_PROVISIONAL_RUNNING (3),
	DVICE_FINAL_RUNNING (4),
	DVICE_COMPLETED (5),
	DVICE_FAILED (6);

	private int value;

	DVIceState(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    /**
     * Resolves a stored constant name, for example "DVICE_COMPLETED" to the constant with code 5.
     * Unknown names throw IllegalArgumentException.
     */
    public static DVIceState GetObjectByName(String name) 
    {
        return Enum.valueOf(DVIceState.DVICE_IDLE.getDeclaringClass(), name);
    }

	public static void FillListPreference (ListPreference pref)
	{
		String[] values = getEntitiesNames();
		
		pref.setEntries(values);
		pref.setEntryValues(values);
	}
	
	public static String[] getEntitiesNames()
	{
		return new String[]
		{
			"DVICE_IDLE",
			"DVICE_QUERYING",
			"DVICE_QUERIED",
			"DVICE_PROVISIONAL_RUNNING",
			"DVICE_FINAL_RUNNING",
			"DVICE_COMPLETED",
			"DVICE_FAILED"
		};
	}
	
}
