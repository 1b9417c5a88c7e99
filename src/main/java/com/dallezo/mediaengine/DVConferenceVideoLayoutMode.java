package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * 
 * <p>Represents the different video layout modes of a conference
 * </p>
 */
public enum DVConferenceVideoLayoutMode 
{
	/**
	 * Values 0 and 1 match declaration order.
	 */
	DVCVLM_Auto(0),
	DVCVLM_Custom(1),
	;

	
	/**
	 * internal field
	 */
	private int value;
	
	/**
	 * Constructor.
	 */
	DVConferenceVideoLayoutMode(int iValue) 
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
	public static DVConferenceVideoLayoutMode GetObjectByName(String strName)
	{
		// An unknown or differently cased name throws IllegalArgumentException, and null throws
		// NullPointerException.
		return Enum.valueOf(DVCVLM_Auto.getDeclaringClass(), strName);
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
		// Both names must stay in declaration order to match the preference entries.
		return new String[]
		{
			"DVCVLM_Auto","DVCVLM_Custom",
		};
	}
	
}
