/*
 * Lists call-log sort orders, by start date or by display name and each ascending or descending,
 * with codes 0 to 3. It converts between names and constants for a ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVCallLogSortOrder {
	DVCLSO_StartDateAscending(0),
	DVCLSO_StartDateDescending(1),
	DVCLSO_DisplayNameAscending(2),
	DVCLSO_DisplayNameDescending(3),
	;

	private int value;

	DVCallLogSortOrder(int value) {
		this.value = value;
	}

	public int GetValue() {
		return value;
	}

	public static DVCallLogSortOrder GetObjectByName(String name) {
		return DVCallLogSortOrder.valueOf(DVCLSO_StartDateAscending.getDeclaringClass(), name);
	}
	
	public static void FillListPreference(ListPreference pref)
	{
		String[] entities = DVCallLogSortOrder.getEntitiesNames();
		pref.setEntries(entities);
		pref.setEntryValues(entities);
	}

	/**
	 * The array is written out by hand, not built from values(), so a new constant must be added
	 * here too, or the preference will not show it.
	 */
	public static String[] getEntitiesNames() {
		return new String[] 
		{
			"DVCLSO_StartDateAscending",
			"DVCLSO_StartDateDescending",
			"DVCLSO_DisplayNameAscending",
			"DVCLSO_DisplayNameDescending",
		};
	}

}
