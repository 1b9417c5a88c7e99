/*
 * Converts a device-indicator bit mask to and from a set of flag names, so that a
 * MultiSelectListPreference can edit it. toSet turns a stored int into the selected names, and
 * fromSet ORs the selected names back into an int.
 */
package com.dallezo.mediaengine;

import android.preference.MultiSelectListPreference;

import java.util.Set;
import java.util.TreeSet;

public class DVDeviceIndicator
{
    public static int DVDI_None = 0;
    public static int DVDI_InputLevel = 1;
    public static int DVDI_OutputLevel = 2;

    /**
     * Offers only the two nonzero flags, and each entry both shows and stores its flag name.
     * DVDI_None is never offered, so an empty selection rebuilds to 0 through fromSet.
     */
    public static void FillListPreference (MultiSelectListPreference pref)
    {
		String [] values = new String[]
		{
			"DVDI_InputLevel",
			"DVDI_OutputLevel"
		};
		
		String [] temp = new String[values.length];
		System.arraycopy(values, 0, temp, 0, values.length);
		
		pref.setEntries(temp);
		pref.setEntryValues (temp);
	}

    /**
     * Adds each name whose bits are all set in val. For example, 3 gives both flag names, and 0
     * gives only "DVDI_None".
     */
    public static TreeSet<String> toSet (int val)
    {
		TreeSet<String> result = new TreeSet<String>();
		if (DVDeviceIndicator.DVDI_None == val)
			result.add("DVDI_None");
		if (((DVDeviceIndicator.DVDI_InputLevel & val) == DVDeviceIndicator.DVDI_InputLevel) 
			|| (DVDeviceIndicator.DVDI_InputLevel == val))
			result.add("DVDI_InputLevel");
		if (((DVDeviceIndicator.DVDI_OutputLevel & val) == DVDeviceIndicator.DVDI_OutputLevel) 
			|| (DVDeviceIndicator.DVDI_OutputLevel == val))
			result.add("DVDI_OutputLevel");
		return result; 
	}

    public static int fromSet (Set<String> val)
    {
		int result = 0;
		if (val.contains("DVDI_None")) // an odd check considering DVDI_None=0
			result |= DVDeviceIndicator.DVDI_None;
		if (val.contains("DVDI_InputLevel")) 
			result |= DVDeviceIndicator.DVDI_InputLevel;
		if (val.contains("DVDI_OutputLevel")) 
			result |= DVDeviceIndicator.DVDI_OutputLevel;
		return result; 
	}

	
}
