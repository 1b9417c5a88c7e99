/*
 * A two-state flag for whether a participant's self video is shown, with visible as 0 and
 * invisible as 1, plus the shared helpers that list the names in a settings list and resolve a
 * picked name to its constant.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVParticipantSelfVideoVisibility
{
	DVPSVV_Visible(0), DVPSVV_Invisible(1);
	private int value;
    DVParticipantSelfVideoVisibility(int in){value=in;}
	
	public int GetValue(){return value;}
	public static DVParticipantSelfVideoVisibility GetObjectByName(String name){return DVParticipantSelfVideoVisibility.valueOf(DVPSVV_Visible.getDeclaringClass(),name);}
	public static void FillListPreference(ListPreference mlpEntry)
	{
		String [] values = getEntitiesNames();
		mlpEntry.setEntries(values);
		mlpEntry.setEntryValues(values);
	}
	public static String [] getEntitiesNames(){return new String[]{"DVPSVV_Visible","DVPSVV_Invisible"};}
}
