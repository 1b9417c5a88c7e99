package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Defines possible conference connection states
 */
public enum DVConferenceConnectionState 
{
	DVCCS_Invalid(0),
	DVCCS_InitializationPending(1),
	DVCCS_Initializing(2),
	DVCCS_AcceptPending(3),
	DVCCS_Accepting(4),
	DVCCS_Connecting(5),
	DVCCS_Active(6),
	DVCCS_Finished(7),
	/**
	 * DVCCS_NumStates has value 8, the count of the states 0 to 7 above it, yet it is an ordinary
	 * constant and is also offered in the preference. A state added before it means renumbering
	 * it.
	 */
	DVCCS_NumStates(8),
	;

	
	/**
	 * internal field
	 */
	private int value;
	
	/**
	 * Constructor.
	 */
	DVConferenceConnectionState(int iValue) 
	{
		value = iValue;
	}
	
	public int GetValue()
	{
		return value;
	}
	
	/**
	 * 
	 * Input: string with name of the object.
	 * Return: The object with that name.
	 */
	public static DVConferenceConnectionState GetObjectByName(String strName)
	{
		// A name not declared here throws IllegalArgumentException, and null throws
		// NullPointerException.
		return Enum.valueOf(DVCCS_Invalid.getDeclaringClass(), strName);
	}
	/**
	 * Uses the item names as both the entries and the entry values of the preference.
	 */
	public static void FillListPreference(ListPreference coolList) 
	{
		String[] strsEntities = getEntitiesNames();
		coolList.setEntries(strsEntities);
		coolList.setEntryValues(strsEntities);
	}
	/**
	 * @return the names of the items in this enum, sorted in the order they appear in the enum
	 */
	public static String []getEntitiesNames()
	{
		return new String[]
		{
			"DVCCS_Invalid","DVCCS_InitializationPending","DVCCS_Initializing",
			"DVCCS_AcceptPending","DVCCS_Accepting",
			"DVCCS_Connecting","DVCCS_Active",
			"DVCCS_Finished","DVCCS_NumStates",
		};
	}
	
}
