package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Defines types of supported external conference services
 */
public enum DVConferenceServiceType 
{
	/**
	 * Values 0 and 1 match declaration order.
	 */
	DVCST_CSTA(0),
	DVCST_Lync(1),
	;

	
	/**
	 * internal field
	 */
	private int value;
	
	/**
	 * Constructor.
	 */
	DVConferenceServiceType(int iValue) 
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
	public static DVConferenceServiceType GetObjectByName(String strName)
	{
		// An unknown or differently cased name throws IllegalArgumentException, and null throws
		// NullPointerException.
		return Enum.valueOf(DVCST_CSTA.getDeclaringClass(), strName);
	}
	/**
	 * Uses the item names as both the entries and the entry values of the preference.
	 */
	public static void FillListPreference(ListPreference coolList) 
	{
		String[] strsEntities = getEntitiesNames();
		coolList.setEntries(strsEntities);
		// The stored entry value is the constant's name, not its int value.
		coolList.setEntryValues(strsEntities);
	}
	/**
	 * @return the names of the items in this enum, sorted in the order they appear in the enum
	 */
	public static String []getEntitiesNames()
	{
		return new String[]
		{
			"DVCST_CSTA","DVCST_Lync",
		};
	}
	
}
