package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * <p>
 * Defines values for possible states of retrieving the user certificate
 * from STS
 * </p>
 */
public enum DVCertificateRetrievalState 
{
	/**
	 * Values run from 0 to 3 in declaration order.
	 */
	DVCR_Disabled(0),
	DVCR_NotObtained(1),
	DVCR_Obtaining(2),
	DVCR_Obtained(3),
	;

	
	/**
	 * internal field
	 */
	private int value;
	
	/**
	 * Constructor.
	 */
	DVCertificateRetrievalState(int iValue) 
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
	public static DVCertificateRetrievalState GetObjectByName(String strName)
	{
		// DVCertificateRetrievalReasonCode shares the DVCR_ prefix, but only the four names here
		// resolve; a reason-code name such as "DVCR_Timeout" throws IllegalArgumentException.
		return Enum.valueOf(DVCR_Disabled.getDeclaringClass(), strName);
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
			"DVCR_Disabled","DVCR_NotObtained","DVCR_Obtaining",
			"DVCR_Obtained",
		};
	}
	
}
