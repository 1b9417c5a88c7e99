/*
 * Lists reasons for a mailbox state with codes 0 to 6, with undefined first. Their constant names
 * are the entries of a ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVMailboxStateReason
{
	DVMBR_Undefined (0),
	DVMBR_Deactivated (1),
	DVMBR_Probation (2),
	DVMBR_Rejected (3),
	DVMBR_Timeout (4),
	DVMBR_Giveup (5),
	DVMBR_Noresource (6);

	private int value;

	DVMailboxStateReason(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    /**
     * Returns the constant for an exact name, such as "DVMBR_Timeout" with code 4. Other strings
     * throw IllegalArgumentException instead of yielding DVMBR_Undefined.
     */
    public static DVMailboxStateReason GetObjectByName(String name) 
    {
        return Enum.valueOf(DVMailboxStateReason.DVMBR_Undefined.getDeclaringClass(), name);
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
			"DVMBR_Undefined",
			"DVMBR_Deactivated",
			"DVMBR_Probation",
			"DVMBR_Rejected",
			"DVMBR_Timeout",
			"DVMBR_Giveup",
			"DVMBR_Noresource"
		};
	}
	
}
