/*
 * Six participant connection states coded 0 to 5 in declaration order, running from pending
 * through connecting, connected and disconnecting to disconnected, with DVPS_Undefined placed last
 * at 5 rather than at 0.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVParticipantState
{
	DVPS_Pending(0), DVPS_Connecting(1),
    DVPS_Connected(2), DVPS_Disconnecting(3), DVPS_Disconnected(4),
    DVPS_Undefined(5);
    private int value;
	DVParticipantState(int in){value=in;}
	
	public int GetValue(){return value;}
	public static DVParticipantState GetObjectByName(String name){return DVParticipantState.valueOf(DVPS_Pending.getDeclaringClass(),name);}
	public static void FillListPreference(ListPreference mlpEntry)
	{
		String [] values = getEntitiesNames();
		mlpEntry.setEntries(values);
		mlpEntry.setEntryValues(values);
	}
	public static String [] getEntitiesNames(){return new String[]{"DVPS_Pending","DVPS_Connecting","DVPS_Connected","DVPS_Disconnecting","DVPS_Disconnected","DVPS_Undefined"};}
}
