/*
 * Lists app foreground and background states with codes 0 to 2 and offers their constant names to
 * a ListPreference for selection.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVIOSAppState
{
	DVIOSAppStateUnknown (0),
	DVIOSAppStateForeground (1),
	DVIOSAppStateBackground (2);

	private int value;

	DVIOSAppState(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    /**
     * Only exact constant names resolve. Anything else, including null or a name in different
     * case, throws instead of returning DVIOSAppStateUnknown.
     */
    public static DVIOSAppState GetObjectByName(String name) 
    {
        return Enum.valueOf(DVIOSAppState.DVIOSAppStateUnknown.getDeclaringClass(), name);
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
			"DVIOSAppStateUnknown",
			"DVIOSAppStateForeground",
			"DVIOSAppStateBackground"
		};
	}
	
}
