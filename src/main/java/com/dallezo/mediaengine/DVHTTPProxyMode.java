/*
 * Lists HTTP proxy modes with codes 0 to 3. The ListPreference stores a constant name, which
 * GetObjectByName turns back into the constant.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVHTTPProxyMode
{
	DV_None (0),
	DV_AutoDetect (1),
	DV_Address (2),
	DV_Script (3);

	private int value;

	DVHTTPProxyMode(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    public static DVHTTPProxyMode GetObjectByName(String name) 
    {
        return Enum.valueOf(DVHTTPProxyMode.DV_None.getDeclaringClass(), name);
    }

	/**
	 * The labels and stored values are the same strings, so the text shown is the raw constant
	 * name.
	 */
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
			"DV_None",
			"DV_AutoDetect",
			"DV_Address",
			"DV_Script"
		};
	}
	
}
