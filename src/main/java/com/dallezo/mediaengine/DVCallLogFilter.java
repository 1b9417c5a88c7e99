/*
 * Lists call-log filters and maps them to and from names for a ListPreference. Missed, Inbound,
 * Outbound and Unsynchronized have distinct power-of-two codes (1, 2, 4, 8) and Any is 0, so the
 * codes can be ORed into one int. For example, Missed | Inbound gives 3, though each constant
 * holds a single code.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVCallLogFilter {
	DVCLF_Any(0),
	DVCLF_Missed(1),
	DVCLF_Inbound(2),
	DVCLF_Outbound(4),
	DVCLF_Unsynchronized(8),
	;

	private int value;

	DVCallLogFilter(int value) {
		this.value = value;
	}

	public int GetValue() {
		return value;
	}

	/**
	 * Exact, case-sensitive match. An unknown name throws IllegalArgumentException.
	 */
	public static DVCallLogFilter GetObjectByName(String name) {
		return DVCallLogFilter.valueOf(DVCLF_Any.getDeclaringClass(), name);
	}
	
	public static void FillListPreference(ListPreference pref)
	{
		String[] entities = DVCallLogFilter.getEntitiesNames();
		pref.setEntries(entities);
		pref.setEntryValues(entities);
	}

	public static String[] getEntitiesNames() {
		return new String[] 
		{
			"DVCLF_Any",
			"DVCLF_Missed",
			"DVCLF_Inbound",
			"DVCLF_Outbound",
			"DVCLF_Unsynchronized",
		};
	}

}
