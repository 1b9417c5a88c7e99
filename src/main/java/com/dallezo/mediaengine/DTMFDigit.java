/*
 * Names the sixteen DTMF keys with codes 0 to 15: digits 0 to 9, then asterisk, pound and A to D.
 * It converts between names and constants for a ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DTMFDigit {
	DTMF_ZERO(0),
	DTMF_ONE(1),
	DTMF_TWO(2),
	DTMF_THREE(3),
	DTMF_FOUR(4),
	DTMF_FIVE(5),
	DTMF_SIX(6),
	DTMF_SEVEN(7),
	DTMF_EIGHT(8),
	DTMF_NINE(9),
	DTMF_ASTERISK(10),
	DTMF_POUND(11),
	DTMF_A(12),
	DTMF_B(13),
	DTMF_C(14),
	DTMF_D(15),
	;

	private int value;

	DTMFDigit(int value) {
		this.value = value;
	}

	public int GetValue() {
		return value;
	}

	/**
	 * Relies on Enum.valueOf, so an unknown name throws IllegalArgumentException and a null name
	 * throws NullPointerException. Names written by FillListPreference match the constants
	 * exactly.
	 */
	public static DTMFDigit GetObjectByName(String name) {
		return DTMFDigit.valueOf(DTMF_ZERO.getDeclaringClass(), name);
	}
	
	public static void FillListPreference(ListPreference pref)
	{
		String[] entities = DTMFDigit.getEntitiesNames();
		pref.setEntries(entities);
		pref.setEntryValues(entities);
	}

	public static String[] getEntitiesNames() {
		return new String[] 
		{
			"DTMF_ZERO",
			"DTMF_ONE",
			"DTMF_TWO",
			"DTMF_THREE",
			"DTMF_FOUR",
			"DTMF_FIVE",
			"DTMF_SIX",
			"DTMF_SEVEN",
			"DTMF_EIGHT",
			"DTMF_NINE",
			"DTMF_ASTERISK",
			"DTMF_POUND",
			"DTMF_A",
			"DTMF_B",
			"DTMF_C",
			"DTMF_D",
		};
	}

}
