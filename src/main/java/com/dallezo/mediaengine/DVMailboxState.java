/*
 * Lists mailbox subscription states with codes 0 to 3, with active first. It fills a
 * ListPreference with their constant names for GetObjectByName to resolve.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVMailboxState
{
	/**
	 * Unlike several sibling enums, code 0 here is DVMBS_Active, not an idle or disabled state.
	 */
	DVMBS_Active (0),
	DVMBS_Subscribing (1),
	DVMBS_SubscriptionFailed (2),
	DVMBS_Inactive (3);

	private int value;

	DVMailboxState(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    public static DVMailboxState GetObjectByName(String name) 
    {
        return Enum.valueOf(DVMailboxState.DVMBS_Active.getDeclaringClass(), name);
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
			"DVMBS_Active",
			"DVMBS_Subscribing",
			"DVMBS_SubscriptionFailed",
			"DVMBS_Inactive"
		};
	}
	
}
