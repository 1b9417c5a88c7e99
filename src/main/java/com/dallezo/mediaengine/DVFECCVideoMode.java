/*
 * Lists FECC video modes with int codes and offers their constant names to a ListPreference.
 * GetObjectByName converts the stored value back to the constant.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVFECCVideoMode
{
	DVFECC_VIDEOMODE_MV (0),
	/**
	 * The codes are not ordinals, because the list skips 1. GetValue of NRSI is 2, while its
	 * ordinal is 1.
	 */
	DVFECC_VIDEOMODE_NRSI (2),
	DVFECC_VIDEOMODE_DRSI (3);

	private int value;

	DVFECCVideoMode(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    public static DVFECCVideoMode GetObjectByName(String name) 
    {
        return Enum.valueOf(DVFECCVideoMode.DVFECC_VIDEOMODE_MV.getDeclaringClass(), name);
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
			"DVFECC_VIDEOMODE_MV",
			"DVFECC_VIDEOMODE_NRSI",
			"DVFECC_VIDEOMODE_DRSI"
		};
	}
	
}
