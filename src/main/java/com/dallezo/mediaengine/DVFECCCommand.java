/*
 * Lists the FECC commands with their int codes. A ListPreference stores the chosen constant name,
 * and GetObjectByName maps it back, throwing IllegalArgumentException for an unknown name.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVFECCCommand
{
	/**
	 * The codes pair up in separate bit ranges: 192 and 128 use bits 7–6, 48 and 32 use bits 5–4,
	 * 12 and 8 use bits 3–2, and 3 and 2 use bits 1–0.
	 */
	DVFECC_PANRIGHT (192),
	DVFECC_PANLEFT (128),
	DVFECC_TILTUP (48),
	DVFECC_TILTDOWN (32),
	DVFECC_ZOOMIN (12),
	DVFECC_ZOOMOUT (8),
	DVFECC_FOCUSIN (3),
	DVFECC_FOCUSOUT (2);

	private int value;

	DVFECCCommand(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    public static DVFECCCommand GetObjectByName(String name) 
    {
        return Enum.valueOf(DVFECCCommand.DVFECC_PANRIGHT.getDeclaringClass(), name);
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
			"DVFECC_PANRIGHT",
			"DVFECC_PANLEFT",
			"DVFECC_TILTUP",
			"DVFECC_TILTDOWN",
			"DVFECC_ZOOMIN",
			"DVFECC_ZOOMOUT",
			"DVFECC_FOCUSIN",
			"DVFECC_FOCUSOUT"
		};
	}
	
}
