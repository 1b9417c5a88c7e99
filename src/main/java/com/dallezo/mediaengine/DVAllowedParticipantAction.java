/*
 * Represents allowed participant actions as a bit mask of int flags. toSet turns a mask into flag
 * names for a MultiSelectListPreference, and fromSet rebuilds the mask from the selected names.
 */
package com.dallezo.mediaengine;

import android.preference.MultiSelectListPreference;

import java.util.Set;
import java.util.TreeSet;

public class DVAllowedParticipantAction {
	/**
	 * Each action has its own bit, so any mix of actions fits in one int.
	 */
	public static int DVAPA_None = 0x00;
	public static int DVAPA_Hold = 0x01;
	public static int DVAPA_Resume = 0x02;
	public static int DVAPA_Hangup = 0x04;
	public static int DVAPA_Mute = 0x08;
	public static int DVAPA_Unmute = 0x10;
	public static void FillListPreference(MultiSelectListPreference pref)
	{
		// DVAPA_None is not offered, because an empty selection already gives mask 0 through
		// fromSet.
		String[] entities = new String[]
		{
			"DVAPA_Hold",
			"DVAPA_Resume"
			, "DVAPA_Hangup"
			, "DVAPA_Mute"
			, "DVAPA_Unmute"
		};
		pref.setEntries(entities);
		pref.setEntryValues(entities);
	}

	public static TreeSet<String> toSet(final int allowedActions) {
		TreeSet<String> result = new TreeSet<String>();

		// Only a zero mask yields DVAPA_None, and none of the bit tests below can match zero.
		if (allowedActions == 0)
			result.add("DVAPA_None");

		// Each bit is tested on its own, so a combined mask yields several names; for example,
		// 0x09 gives DVAPA_Hold and DVAPA_Mute. Bits above 0x10 are ignored.
		if (((allowedActions & 0x01) == 0x01) || (0x01 == allowedActions))
			result.add("DVAPA_Hold");

		if (((allowedActions & 0x02) == 0x02) || (0x02 == allowedActions))
			result.add("DVAPA_Resume");

		if (((allowedActions & 0x04) == 0x04) || (0x04 == allowedActions))
			result.add("DVAPA_Hangup");

		if (((allowedActions & 0x08) == 0x08) || (0x08 == allowedActions))
			result.add("DVAPA_Mute");

		if (((allowedActions & 0x10) == 0x10) || (0x10 == allowedActions))
			result.add("DVAPA_Unmute");
		
		return result;
	}

	public static int fromSet(final Set<String> set) {
		int result = 0;
		// DVAPA_None adds no bit, so a set holding only that name, or nothing at all, returns 0.
		if (set.contains("DVAPA_None"))
			;
		
		// Names are ORed into the mask; for example, {DVAPA_Resume, DVAPA_Hangup} gives 0x02 |
		// 0x04 = 0x06. Unrecognised names are ignored.
		if (set.contains("DVAPA_Hold"))
			result |= 0x01;

		if (set.contains("DVAPA_Resume"))
			result |= 0x02;

		if (set.contains("DVAPA_Hangup"))
			result |= 0x04;

		if (set.contains("DVAPA_Mute"))
			result |= 0x08;

		if (set.contains("DVAPA_Unmute"))
			result |= 0x10;
		
		return result;
	}
}
