/*
 * Lists the contact sort orders, each with an int code from GetValue, and can fill a
 * ListPreference with their names. GetObjectByName maps a stored name back to its constant.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum ContactsSortOrder {
	CSO_DoNotSort(0),
	CSO_DisplayNameAscending(1),
	CSO_DisplayNameDescending(2),
	;

	private int value;

	ContactsSortOrder(int value) {
		this.value = value;
	}

	public int GetValue() {
		return value;
	}

	public static ContactsSortOrder GetObjectByName(String name) {
		return ContactsSortOrder.valueOf(CSO_DoNotSort.getDeclaringClass(), name);
	}
	
	public static void FillListPreference(ListPreference pref)
	{
		// Entries and entry values are the same names, so a selected preference value can go
		// straight into GetObjectByName.
		String[] entities = ContactsSortOrder.getEntitiesNames();
		pref.setEntries(entities);
		pref.setEntryValues(entities);
	}

	public static String[] getEntitiesNames() {
		return new String[] 
		{
			"CSO_DoNotSort",
			"CSO_DisplayNameAscending",
			"CSO_DisplayNameDescending",
		};
	}

}
