/*
 * Lists input loudness states with codes 0 to 4 and offers their constant names in a
 * ListPreference. GetObjectByName converts the chosen name back.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVInputLoudnessState
{
	/**
	 * The codes equal the ordinals here, so GetValue and ordinal() agree. For example, DVIL_Normal
	 * is 3.
	 */
	DVIL_Idle (0),
	DVIL_HighClipping (1),
	DVIL_High (2),
	DVIL_Normal (3),
	DVIL_Low (4);

	private int value;

	DVInputLoudnessState(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    public static DVInputLoudnessState GetObjectByName(String name) 
    {
        return Enum.valueOf(DVInputLoudnessState.DVIL_Idle.getDeclaringClass(), name);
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
			"DVIL_Idle",
			"DVIL_HighClipping",
			"DVIL_High",
			"DVIL_Normal",
			"DVIL_Low"
		};
	}
	
}
