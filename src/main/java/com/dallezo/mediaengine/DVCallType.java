package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Provides the direction of a call (Inbound, Outbound) or classification for (Missed) calls.
 */
public enum DVCallType 
{
	DVCT_Inbound(0),
	DVCT_Outbound(1),
	DVCT_Missed(2),
	;

	
	/**
	 * internal field
	 */
	private int value;
	
	/**
	 * Constructor.
	 */
	DVCallType(int iValue) 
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
	public static DVCallType GetObjectByName(String strName)
	{
		// An unknown or differently cased name throws IllegalArgumentException, and null throws
		// NullPointerException.
		return Enum.valueOf(DVCT_Inbound.getDeclaringClass(), strName);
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
		// This list must name every constant in declaration order, because a constant left out
		// cannot be chosen in the preference.
		return new String[]
		{
			"DVCT_Inbound","DVCT_Outbound","DVCT_Missed",
		};
	}
	
}
