/*
 * A two-valued networking state, active as 0 and down as 1, with helpers that fill a settings list
 * with the constant names and resolve a chosen name back to its constant.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVNetworkingState
{
	NetworkActive(0), NetworkDown(1);
	private int value;
    DVNetworkingState(int in){value=in;}
	
	public int GetValue(){return value;}
	public static DVNetworkingState GetObjectByName(String name){return DVNetworkingState.valueOf(NetworkActive.getDeclaringClass(),name);}
	public static void FillListPreference(ListPreference mlpEntry)
	{
		String [] values = getEntitiesNames();
		mlpEntry.setEntries(values);
		mlpEntry.setEntryValues(values);
	}
	public static String [] getEntitiesNames(){return new String[]{"NetworkActive","NetworkDown"};}
}
