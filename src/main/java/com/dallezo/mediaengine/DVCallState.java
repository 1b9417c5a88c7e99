package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * <p>
 * DVCallState is the current state of the call.
 * </p>
 */
public enum DVCallState 
{
	/**
	 * Values run from 0 to 17 in declaration order with no gaps.
	 */
	DVCS_INVALID(0),
	DVCS_IDLE(1),
	DVCS_EARLY_CALL_PREPARING(2),
	DVCS_CALL_PREPARING(3),
	DVCS_CALL_INVITING(4),
	DVCS_CALL_RINGING(5),
	DVCS_EARLY_RECV_RINGING(6),
	DVCS_RECV_RINGING(7),
	DVCS_RECV_PREPARING(8),
	DVCS_RECV_ACCEPTING(9),
	DVCS_ESTABLISHED(10),
	DVCS_MODE_PREPARING(11),
	DVCS_MODE_OFFERING(12),
	DVCS_MODE_REPLYING(13),
	DVCS_TRANSFER_IN_PROGRESS(14),
	DVCS_TRANSFER_OFFERED(15),
	DVCS_TRANSFER_ACCEPTED(16),
	DVCS_FINISHED(17),
	;

	
	/**
	 * internal field
	 */
	private int value;
	
	/**
	 * Constructor.
	 */
	DVCallState(int iValue) 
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
	public static DVCallState GetObjectByName(String strName)
	{
		// A name not declared here throws IllegalArgumentException, and null throws
		// NullPointerException.
		return Enum.valueOf(DVCS_INVALID.getDeclaringClass(), strName);
	}
	/**
	 * Uses the item names as both the entries and the entry values of the preference.
	 */
	public static void FillListPreference(ListPreference coolList) 
	{
		// Entries and entry values are the same names, so the selected preference value can be
		// passed straight to GetObjectByName.
		String[] strsEntities = getEntitiesNames();
		coolList.setEntries(strsEntities);
		coolList.setEntryValues(strsEntities);
	}
	/**
	 * @return the names of the items in this enum, sorted in the order they appear in the enum
	 */
	public static String []getEntitiesNames()
	{
		// A new array is built on every call.
		return new String[]
		{
			"DVCS_INVALID","DVCS_IDLE","DVCS_EARLY_CALL_PREPARING",
			"DVCS_CALL_PREPARING","DVCS_CALL_INVITING",
			"DVCS_CALL_RINGING","DVCS_EARLY_RECV_RINGING",
			"DVCS_RECV_RINGING","DVCS_RECV_PREPARING",
			"DVCS_RECV_ACCEPTING","DVCS_ESTABLISHED",
			"DVCS_MODE_PREPARING","DVCS_MODE_OFFERING",
			"DVCS_MODE_REPLYING","DVCS_TRANSFER_IN_PROGRESS",
			"DVCS_TRANSFER_OFFERED","DVCS_TRANSFER_ACCEPTED",
			"DVCS_FINISHED",
		};
	}
	
}
