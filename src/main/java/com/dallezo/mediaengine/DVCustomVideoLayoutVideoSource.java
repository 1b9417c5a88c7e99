package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * 
 * <p>In a custom video layout, defines the video source
 * of the video over which shapes are drawn
 * </p>
 */
public enum DVCustomVideoLayoutVideoSource 
{
	/**
	 * Values 0 and 1 match declaration order.
	 */
	DVCVLVS_MainVideo(0),
	DVCVLVS_Presentation(1),
	;

	
	/**
	 * internal field
	 */
	private int value;
	
	/**
	 * Constructor.
	 */
	DVCustomVideoLayoutVideoSource(int iValue) 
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
	public static DVCustomVideoLayoutVideoSource GetObjectByName(String strName)
	{
		// An unknown or differently cased name throws IllegalArgumentException, and null throws
		// NullPointerException.
		return Enum.valueOf(DVCVLVS_MainVideo.getDeclaringClass(), strName);
	}
	/**
	 * Uses the item names as both the entries and the entry values of the preference.
	 */
	public static void FillListPreference(ListPreference coolList) 
	{
		// Entries and entry values are the same names, so the selected value resolves through
		// GetObjectByName.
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
			"DVCVLVS_MainVideo","DVCVLVS_Presentation",
		};
	}
	
}
