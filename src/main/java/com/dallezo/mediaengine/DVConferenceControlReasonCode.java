package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Reason Codes for Conference control failures.
 */
public enum DVConferenceControlReasonCode 
{
	/**
	 * Values come in blocks of 0 to 3, 200 to 201 and 400 to 411. From DVCCLRC_OtherFailure on
	 * (ordinal 4, value 200), GetValue differs from ordinal().
	 */
	DVCCLRC_Success(0),
	DVCCLRC_Err(1),
	DVCCLRC_Err_UnexpectedResponse(2),
	DVCCLRC_Err_Unauthorized(3),
	DVCCLRC_OtherFailure(200),
	DVCCLRC_ConferenceDoesntExist(201),
	/**
	 * Reasons with the same name have other values in DVConferenceConnectionReasonCode; for
	 * example, InvalidDeviceState is 400 here and 408 there.
	 */
	DVCCLRC_InvalidDeviceState(400),
	DVCCLRC_InvalidDeviceId(401),
	DVCCLRC_InvalidCallId(402),
	DVCCLRC_InvalidCalledDeviceId(403),
	DVCCLRC_InvalidCallingDeviceId(404),
	DVCCLRC_InvalidMonitorCrossRefId(405),
	DVCCLRC_ServiceNotSupported(406),
	DVCCLRC_PrivilegeViolationSpecifiedDevice(407),
	DVCCLRC_InvalidParameterValue(408),
	DVCCLRC_Err_ModifyVideoLayoutFailed(409),
	DVCCLRC_InvalidRoomNumber(410),
	DVCCLRC_InvalidPinCode(411),
	;

	
	/**
	 * internal field
	 */
	private int value;
	
	/**
	 * Constructor.
	 */
	DVConferenceControlReasonCode(int iValue) 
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
	public static DVConferenceControlReasonCode GetObjectByName(String strName)
	{
		// A name not declared here throws IllegalArgumentException, and null throws
		// NullPointerException.
		return Enum.valueOf(DVCCLRC_Success.getDeclaringClass(), strName);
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
		// This list is kept by hand and must match the 18 constants in order and spelling.
		return new String[]
		{
			"DVCCLRC_Success","DVCCLRC_Err","DVCCLRC_Err_UnexpectedResponse",
			"DVCCLRC_Err_Unauthorized","DVCCLRC_OtherFailure",
			"DVCCLRC_ConferenceDoesntExist","DVCCLRC_InvalidDeviceState",
			"DVCCLRC_InvalidDeviceId","DVCCLRC_InvalidCallId",
			"DVCCLRC_InvalidCalledDeviceId","DVCCLRC_InvalidCallingDeviceId",
			"DVCCLRC_InvalidMonitorCrossRefId","DVCCLRC_ServiceNotSupported",
			"DVCCLRC_PrivilegeViolationSpecifiedDevice","DVCCLRC_InvalidParameterValue",
			"DVCCLRC_Err_ModifyVideoLayoutFailed","DVCCLRC_InvalidRoomNumber",
			"DVCCLRC_InvalidPinCode",
		};
	}
	
}
