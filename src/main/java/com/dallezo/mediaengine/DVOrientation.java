/*
 * Names the four device rotations and stores each one's angle in degrees (0, 90, 180 and 270), so
 * GetValue returns an angle rather than a position. For example, DVO_PortraitUpsideDown gives 180
 * although its ordinal is 2.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVOrientation
{
	DVO_Portrait(0), DVO_LandscapeLeft(90),
    DVO_PortraitUpsideDown(180), DVO_LandscapeRight(270);
	private int value;
    DVOrientation(int in){value=in;}
	
	public int GetValue(){return value;}
	public static DVOrientation GetObjectByName(String name){return DVOrientation.valueOf(DVO_Portrait.getDeclaringClass(),name);}
	public static void FillListPreference(ListPreference mlpEntry)
	{
		String [] values = getEntitiesNames();
		mlpEntry.setEntries(values);
		mlpEntry.setEntryValues(values);
	}
	public static String [] getEntitiesNames(){return new String[]{"DVO_Portrait","DVO_LandscapeLeft","DVO_PortraitUpsideDown","DVO_LandscapeRight"};}
}
