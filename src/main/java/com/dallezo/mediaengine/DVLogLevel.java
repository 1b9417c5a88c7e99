/*
 * Lists log levels from fatal at 0 to trace at 7, and lets a ListPreference choose one by constant
 * name.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVLogLevel
{
	/**
	 * The codes rise in declaration order, so comparing GetValue results orders the levels as
	 * listed. For example, DVLL_Warn is 3 and DVLL_Debug is 6.
	 */
	DVLL_Fatal (0),
	DVLL_Critical (1),
	DVLL_Error (2),
	DVLL_Warn (3),
	DVLL_Notice (4),
	DVLL_Info (5),
	DVLL_Debug (6),
	DVLL_Trace (7);

	private int value;

	DVLogLevel(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    public static DVLogLevel GetObjectByName(String name) 
    {
        return Enum.valueOf(DVLogLevel.DVLL_Fatal.getDeclaringClass(), name);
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
			"DVLL_Fatal",
			"DVLL_Critical",
			"DVLL_Error",
			"DVLL_Warn",
			"DVLL_Notice",
			"DVLL_Info",
			"DVLL_Debug",
			"DVLL_Trace"
		};
	}
	
}
