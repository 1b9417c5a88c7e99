/*
 * Converts a media-encryption policy bit mask to and from a set of flag names, so that a
 * MultiSelectListPreference can edit it. The seven single-bit flags, 1 to 64, take bits 0 to 6,
 * and DVMEP_MAX_VALUE, 127, is all of them together. toSet turns a stored mask into the selection,
 * and fromSet ORs the selected names back into a mask.
 */
package com.dallezo.mediaengine;

import android.preference.MultiSelectListPreference;

import java.util.Set;
import java.util.TreeSet;

public class DVMediaEncryptionPolicy
{
    public static int DVMEP_INVALID = 0;
    public static int DVMEP_ENABLE_SRTP_OFFERS = 1;
    public static int DVMEP_ENABLE_SRTP_ANSWERS = 2;
    public static int DVMEP_REJECT_NON_SRTP_OFFERS = 4;
    public static int DVMEP_RETRY_WITHOUT_SRTP = 8;
    public static int DVMEP_SRTP_WITHOUT_TLS = 16;
    public static int DVMEP_USE_MS_BEST_EFFORT_SRTP = 32;
    public static int DVMEP_ENABLE_SRTP_OFFERS_IN_200_RESPONSES = 64;
    /**
     * 127 is 1+2+4+8+16+32+64, so toSet adds this name only when every flag bit is set.
     */
    public static int DVMEP_MAX_VALUE = 127;

    /**
     * Offers all seven flags plus DVMEP_MAX_VALUE, but not DVMEP_INVALID. Selecting
     * DVMEP_MAX_VALUE alone makes fromSet return 127, which sets every flag.
     */
    public static void FillListPreference (MultiSelectListPreference pref)
    {
		String [] values = new String[]
		{
			"DVMEP_ENABLE_SRTP_OFFERS",
			"DVMEP_ENABLE_SRTP_ANSWERS",
			"DVMEP_REJECT_NON_SRTP_OFFERS",
			"DVMEP_RETRY_WITHOUT_SRTP",
			"DVMEP_SRTP_WITHOUT_TLS",
			"DVMEP_USE_MS_BEST_EFFORT_SRTP",
			"DVMEP_ENABLE_SRTP_OFFERS_IN_200_RESPONSES",
			"DVMEP_MAX_VALUE"
		};
		
		String [] temp = new String[values.length];
		System.arraycopy(values, 0, temp, 0, values.length);
		
		pref.setEntries(temp);
		pref.setEntryValues (temp);
	}

    /**
     * Adds each name whose full mask is contained in val. For example, 5 yields
     * DVMEP_ENABLE_SRTP_OFFERS and DVMEP_REJECT_NON_SRTP_OFFERS, and 127 yields all seven flag
     * names plus DVMEP_MAX_VALUE.
     */
    public static TreeSet<String> toSet (int val)
    {
		// A TreeSet keeps the names in sorted string order, not in bit order.
		TreeSet<String> result = new TreeSet<String>();
		// Only an exact 0 adds DVMEP_INVALID. A nonzero mask with no known bit, such as 128, gives
		// an empty set.
		if (DVMediaEncryptionPolicy.DVMEP_INVALID == val)
			result.add("DVMEP_INVALID");
		if (((DVMediaEncryptionPolicy.DVMEP_ENABLE_SRTP_OFFERS & val) == DVMediaEncryptionPolicy.DVMEP_ENABLE_SRTP_OFFERS) 
			|| (DVMediaEncryptionPolicy.DVMEP_ENABLE_SRTP_OFFERS == val))
			result.add("DVMEP_ENABLE_SRTP_OFFERS");
		if (((DVMediaEncryptionPolicy.DVMEP_ENABLE_SRTP_ANSWERS & val) == DVMediaEncryptionPolicy.DVMEP_ENABLE_SRTP_ANSWERS) 
			|| (DVMediaEncryptionPolicy.DVMEP_ENABLE_SRTP_ANSWERS == val))
			result.add("DVMEP_ENABLE_SRTP_ANSWERS");
		if (((DVMediaEncryptionPolicy.DVMEP_REJECT_NON_SRTP_OFFERS & val) == DVMediaEncryptionPolicy.DVMEP_REJECT_NON_SRTP_OFFERS) 
			|| (DVMediaEncryptionPolicy.DVMEP_REJECT_NON_SRTP_OFFERS == val))
			result.add("DVMEP_REJECT_NON_SRTP_OFFERS");
		if (((DVMediaEncryptionPolicy.DVMEP_RETRY_WITHOUT_SRTP & val) == DVMediaEncryptionPolicy.DVMEP_RETRY_WITHOUT_SRTP) 
			|| (DVMediaEncryptionPolicy.DVMEP_RETRY_WITHOUT_SRTP == val))
			result.add("DVMEP_RETRY_WITHOUT_SRTP");
		if (((DVMediaEncryptionPolicy.DVMEP_SRTP_WITHOUT_TLS & val) == DVMediaEncryptionPolicy.DVMEP_SRTP_WITHOUT_TLS) 
			|| (DVMediaEncryptionPolicy.DVMEP_SRTP_WITHOUT_TLS == val))
			result.add("DVMEP_SRTP_WITHOUT_TLS");
		if (((DVMediaEncryptionPolicy.DVMEP_USE_MS_BEST_EFFORT_SRTP & val) == DVMediaEncryptionPolicy.DVMEP_USE_MS_BEST_EFFORT_SRTP) 
			|| (DVMediaEncryptionPolicy.DVMEP_USE_MS_BEST_EFFORT_SRTP == val))
			result.add("DVMEP_USE_MS_BEST_EFFORT_SRTP");
		if (((DVMediaEncryptionPolicy.DVMEP_ENABLE_SRTP_OFFERS_IN_200_RESPONSES & val) == DVMediaEncryptionPolicy.DVMEP_ENABLE_SRTP_OFFERS_IN_200_RESPONSES) 
			|| (DVMediaEncryptionPolicy.DVMEP_ENABLE_SRTP_OFFERS_IN_200_RESPONSES == val))
			result.add("DVMEP_ENABLE_SRTP_OFFERS_IN_200_RESPONSES");
		if (((DVMediaEncryptionPolicy.DVMEP_MAX_VALUE & val) == DVMediaEncryptionPolicy.DVMEP_MAX_VALUE) 
			|| (DVMediaEncryptionPolicy.DVMEP_MAX_VALUE == val))
			result.add("DVMEP_MAX_VALUE");
		return result; 
	}

    /**
     * ORs in the mask of each name it recognises, so the order of the names does not matter and
     * unknown names are ignored.
     */
    public static int fromSet (Set<String> val)
    {
		int result = 0;
		if (val.contains("DVMEP_INVALID")) // an odd check considering DVMEP_INVALID=0
			result |= DVMediaEncryptionPolicy.DVMEP_INVALID;
		if (val.contains("DVMEP_ENABLE_SRTP_OFFERS")) 
			result |= DVMediaEncryptionPolicy.DVMEP_ENABLE_SRTP_OFFERS;
		if (val.contains("DVMEP_ENABLE_SRTP_ANSWERS")) 
			result |= DVMediaEncryptionPolicy.DVMEP_ENABLE_SRTP_ANSWERS;
		if (val.contains("DVMEP_REJECT_NON_SRTP_OFFERS")) 
			result |= DVMediaEncryptionPolicy.DVMEP_REJECT_NON_SRTP_OFFERS;
		if (val.contains("DVMEP_RETRY_WITHOUT_SRTP")) 
			result |= DVMediaEncryptionPolicy.DVMEP_RETRY_WITHOUT_SRTP;
		if (val.contains("DVMEP_SRTP_WITHOUT_TLS")) 
			result |= DVMediaEncryptionPolicy.DVMEP_SRTP_WITHOUT_TLS;
		if (val.contains("DVMEP_USE_MS_BEST_EFFORT_SRTP")) 
			result |= DVMediaEncryptionPolicy.DVMEP_USE_MS_BEST_EFFORT_SRTP;
		if (val.contains("DVMEP_ENABLE_SRTP_OFFERS_IN_200_RESPONSES")) 
			result |= DVMediaEncryptionPolicy.DVMEP_ENABLE_SRTP_OFFERS_IN_200_RESPONSES;
		if (val.contains("DVMEP_MAX_VALUE")) 
			result |= DVMediaEncryptionPolicy.DVMEP_MAX_VALUE;
		return result; 
	}

	
}
