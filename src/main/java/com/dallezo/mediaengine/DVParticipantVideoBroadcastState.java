/*
 * Records whether a participant's video broadcast is started (coded 0) or stopped (coded 1). The
 * names from getEntitiesNames fill a settings list as both labels and values and map back to
 * constants through GetObjectByName.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVParticipantVideoBroadcastState
{
	DVPVBS_Started(0), DVPVBS_Stopped(1);
	private int value;
    DVParticipantVideoBroadcastState(int in){value=in;}
	
	public int GetValue(){return value;}
	public static DVParticipantVideoBroadcastState GetObjectByName(String name){return DVParticipantVideoBroadcastState.valueOf(DVPVBS_Started.getDeclaringClass(),name);}
	public static void FillListPreference(ListPreference mlpEntry)
	{
		String [] values = getEntitiesNames();
		mlpEntry.setEntries(values);
		mlpEntry.setEntryValues(values);
	}
	public static String [] getEntitiesNames(){return new String[]{"DVPVBS_Started","DVPVBS_Stopped"};}
}
