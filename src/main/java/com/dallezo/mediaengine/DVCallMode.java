/*
 * Enumerates call modes with codes 0 to 6 in declaration order: invalid, idle, active, local hold,
 * remote hold, active without media and loopback. It maps them to and from names for a
 * ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVCallMode 
{
	DVCM_INVALID(0),
	DVCM_IDLE(1),
	DVCM_ACTIVE(2),
	DVCM_LOCAL_HOLD(3),
	DVCM_REMOTE_HOLD(4),
	DVCM_ACTIVE_NO_MEDIA(5),
	DVCM_LOOPBACK(6),
	;

	private int value;

	DVCallMode(int value) {
		this.value = value;
	}

	public int GetValue() {
		return value;
	}

	/**
	 * Matching is exact and case-sensitive, so "DVCM_ACTIVE" resolves but "active" throws
	 * IllegalArgumentException.
	 */
	public static DVCallMode GetObjectByName(String name) {
		return DVCallMode.valueOf(DVCM_INVALID.getDeclaringClass(), name);
	}
	
	public static void FillListPreference(ListPreference pref)
	{
		String[] entities = DVCallMode.getEntitiesNames();
		pref.setEntries(entities);
		pref.setEntryValues(entities);
	}

	public static String[] getEntitiesNames() {
		return new String[] 
		{
			"DVCM_INVALID",
			"DVCM_IDLE",
			"DVCM_ACTIVE",
			"DVCM_LOCAL_HOLD",
			"DVCM_REMOTE_HOLD",
			"DVCM_ACTIVE_NO_MEDIA",
			"DVCM_LOOPBACK",
		};
	}

}
