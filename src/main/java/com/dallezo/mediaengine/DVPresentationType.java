/*
 * Kinds of captured presentation source coded 0 to 4, with DVPT_UNKNOWN as 0 and monitor, window,
 * area and image capture as 1 to 4. The names serve as the entries and values of a settings list
 * and resolve back to constants through GetObjectByName.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVPresentationType
{
	DVPT_UNKNOWN(0), DVPT_MONITOR_CAPTURE(1), DVPT_WINDOW_CAPTURE(2),
    DVPT_AREA_CAPTURE(3), DVPT_IMAGE_CAPTURE(4);
    private int value;
	DVPresentationType(int in){value=in;}
	
	public int GetValue(){return value;}
	public static DVPresentationType GetObjectByName(String name){return DVPresentationType.valueOf(DVPT_UNKNOWN.getDeclaringClass(),name);}
	public static void FillListPreference(ListPreference mlpEntry)
	{
		String [] values = getEntitiesNames();
		mlpEntry.setEntries(values);
		mlpEntry.setEntryValues(values);
	}
	public static String [] getEntitiesNames(){return new String[]{"DVPT_UNKNOWN","DVPT_MONITOR_CAPTURE","DVPT_WINDOW_CAPTURE","DVPT_AREA_CAPTURE","DVPT_IMAGE_CAPTURE"};}
}
