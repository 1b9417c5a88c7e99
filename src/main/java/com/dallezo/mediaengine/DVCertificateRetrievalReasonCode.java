package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * <p>
 * Defines values for possible reasons for certificate retrieval failure.
 * </p>
 */
public enum DVCertificateRetrievalReasonCode 
{
	/**
	 * Values run from 0 to 7 in declaration order, and DVCR_Success is the only value that is not
	 * a failure reason.
	 */
	DVCR_Success(0),
	DVCR_Timeout(1),
	DVCR_AuthenticationFailed(2),
	DVCR_StsURINotDefined(3),
	DVCR_ServerError(4),
	DVCR_UnknownReason(5),
	DVCR_ServiceUnavailable(6),
	DVCR_NetworkReset(7),
	;

	
	/**
	 * internal field
	 */
	private int value;
	
	/**
	 * Constructor.
	 */
	DVCertificateRetrievalReasonCode(int iValue) 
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
	public static DVCertificateRetrievalReasonCode GetObjectByName(String strName)
	{
		// A name not declared here throws IllegalArgumentException, and null throws
		// NullPointerException.
		return Enum.valueOf(DVCR_Success.getDeclaringClass(), strName);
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
		// This list is kept by hand and must match the constants in order and spelling.
		return new String[]
		{
			"DVCR_Success","DVCR_Timeout","DVCR_AuthenticationFailed",
			"DVCR_StsURINotDefined","DVCR_ServerError",
			"DVCR_UnknownReason","DVCR_ServiceUnavailable",
			"DVCR_NetworkReset",
		};
	}
	
}
