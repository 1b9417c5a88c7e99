/*
 * Holds the two DTMF transmission modes, automatic (code 0) and in-band only (code 1). A
 * ListPreference can show and store them by constant name.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DTMFTransmissionMode {
	DTMFTM_Automatic(0),
	DTMFTM_InBandOnly(1),
	;

	private int value;

	DTMFTransmissionMode(int value) {
		this.value = value;
	}

	public int GetValue() {
		return value;
	}

	public static DTMFTransmissionMode GetObjectByName(String name) {
		return DTMFTransmissionMode.valueOf(DTMFTM_Automatic.getDeclaringClass(), name);
	}
	
	public static void FillListPreference(ListPreference pref)
	{
		String[] entities = DTMFTransmissionMode.getEntitiesNames();
		pref.setEntries(entities);
		pref.setEntryValues(entities);
	}

	/**
	 * Names follow declaration order and spell the constants exactly, so GetObjectByName can read
	 * them back.
	 */
	public static String[] getEntitiesNames() {
		return new String[] 
		{
			"DTMFTM_Automatic",
			"DTMFTM_InBandOnly",
		};
	}

}
