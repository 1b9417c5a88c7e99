/*
 * Declares four message kinds, each with a fixed int code from 0 to 3, and lets a settings list
 * offer them by name; a name chosen there maps back to its constant through GetObjectByName.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVMessageType
{
    DVMBT_Audio(0), DVMBT_Video(1), DVMBT_Message(2), DVMBT_Fax(3);
    private int value;
    DVMessageType(int in){value=in;}

    public int GetValue(){return value;}
    public static DVMessageType GetObjectByName(String name){return DVMessageType.valueOf(DVMBT_Audio.getDeclaringClass(),name);}
    public static void FillListPreference(ListPreference mlpEntry)
    {
    	String [] values = getEntitiesNames();
    	mlpEntry.setEntries(values);
    	mlpEntry.setEntryValues(values);
    }
    public static String [] getEntitiesNames(){return new String[]{"DVMBT_Audio","DVMBT_Video","DVMBT_Message","DVMBT_Fax"};}
}
