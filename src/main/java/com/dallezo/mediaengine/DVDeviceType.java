/*
 * Lists device types with fixed int codes. A ListPreference picks one by constant name, and
 * GetObjectByName turns that name back into the constant.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVDeviceType
{
	DVDT_Unknown (0),
	DVDT_VideoCapture (1),
	DVDT_AudioCapture (2),
	DVDT_AudioRender (3),
	DVDT_HumanInterface (4);

	private int value;

	DVDeviceType(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    /**
     * Matches the exact, case-sensitive constant name, and throws IllegalArgumentException when no
     * constant has that name.
     */
    public static DVDeviceType GetObjectByName(String name) 
    {
        return Enum.valueOf(DVDeviceType.DVDT_Unknown.getDeclaringClass(), name);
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
			"DVDT_Unknown",
			"DVDT_VideoCapture",
			"DVDT_AudioCapture",
			"DVDT_AudioRender",
			"DVDT_HumanInterface"
		};
	}
	
}
