/*
 * Four presentation stream kinds coded 0 to 3 in declaration order. FillListPreference puts the
 * four names in a settings list as both text and value, and GetObjectByName turns a saved name
 * back into its constant, throwing on any other string.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVPresentationStreamType
{
	PST_LifeSizeControl(0), PST_DualVideo(1), PST_RdpVideo(2), PST_WebRTCPresentation(3);
	private int value;
    DVPresentationStreamType(int in){value=in;}
	
	public int GetValue(){return value;}
	public static DVPresentationStreamType GetObjectByName(String name){return DVPresentationStreamType.valueOf(PST_LifeSizeControl.getDeclaringClass(),name);}
	public static void FillListPreference(ListPreference mlpEntry)
	{
		String [] values = getEntitiesNames();
		mlpEntry.setEntries(values);
		mlpEntry.setEntryValues(values);
	}
	public static String [] getEntitiesNames(){return new String[]{"PST_LifeSizeControl","PST_DualVideo","PST_RdpVideo","PST_WebRTCPresentation"};}
}
