/*
 * Four presentation states coded 0 to 3 in the order inactive, stopping, starting, active. A
 * larger code therefore does not always mean closer to active: stopping is 1 and starting is 2.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVPresentationState
{
	DVPS_INACTIVE(0), DVPS_STOPPING(1),
    DVPS_STARTING(2), DVPS_ACTIVE(3);
    private int value;
	DVPresentationState(int in){value=in;}
	
	public int GetValue(){return value;}
	public static DVPresentationState GetObjectByName(String name){return DVPresentationState.valueOf(DVPS_INACTIVE.getDeclaringClass(),name);}
	public static void FillListPreference(ListPreference mlpEntry)
	{
		String [] values = getEntitiesNames();
		mlpEntry.setEntries(values);
		mlpEntry.setEntryValues(values);
	}
	public static String [] getEntitiesNames(){return new String[]{"DVPS_INACTIVE","DVPS_STOPPING","DVPS_STARTING","DVPS_ACTIVE"};}
}
