/*
 * Converts a media mode bit mask to and from a set of flag names, so it can be edited in a
 * multi-select settings list. Each of the four single modes owns one bit (1, 2, 4 and 8), and
 * DVMM_ANYMODE is their union, 15. toSet and fromSet use the same name strings that
 * FillListPreference offers, so a selection made in the list can be turned back into an int.
 */
package com.dallezo.mediaengine;

import android.preference.MultiSelectListPreference;

import java.util.Set;
import java.util.TreeSet;

public class DVMediaMode
{
    public static int DVMM_INVALID   = 0;
    public static int DVMM_RECVONLY  = 1;
    public static int DVMM_SENDONLY  = 2;
    public static int DVMM_SENDRECV  = 4;
    public static int DVMM_INACTIVE  = 8;
    public static int DVMM_ANYMODE   = DVMM_RECVONLY|DVMM_SENDONLY|DVMM_SENDRECV|DVMM_INACTIVE;

    /**
     * DVMM_INVALID is not offered here, so a user cannot select it; an empty selection still maps
     * to 0 through fromSet.
     */
    public static void FillListPreference(MultiSelectListPreference mspEntry)
    {
    	String [] values = new String [] { "DVMM_RECVONLY", "DVMM_SENDONLY", "DVMM_SENDRECV", "DVMM_INACTIVE", "DVMM_ANYMODE" };
        String[] corrected_values = new String[5];
        System.arraycopy(values, 0, corrected_values, 0, 5);
    	mspEntry.setEntries(corrected_values);
    	mspEntry.setEntryValues(corrected_values);
    }

    /**
     * Tests each bit separately, so a combined mask yields several names. For example, 5 gives
     * DVMM_RECVONLY and DVMM_SENDRECV, 15 gives all four modes plus DVMM_ANYMODE, and 0 gives only
     * DVMM_INVALID. The TreeSet keeps the names in alphabetical order.
     */
    public static TreeSet<String> toSet(int dvmode)
    {
    	TreeSet<String> mode_set = new TreeSet<String>();

    	if (0 == dvmode)
    		mode_set.add("DVMM_INVALID");

    	if ( 1 == (dvmode & 1) || 1 == dvmode) {
    		mode_set.add("DVMM_RECVONLY");
        }

    	if ( 2 == (dvmode & 2) || 2 == dvmode) {
    		mode_set.add("DVMM_SENDONLY");
    	}

    	if ( 4 == (dvmode & 4) || 4 == dvmode) {
    		mode_set.add("DVMM_SENDRECV");
    	}

    	if ( 8 == (dvmode & 8) || 8 == dvmode) {
    		mode_set.add("DVMM_INACTIVE");
    	}

    	if ( 15 == (dvmode & 15) || 15 == dvmode) {
    		mode_set.add("DVMM_ANYMODE");
    	}

    	return mode_set;
    }

    /**
     * ORs one bit per recognised name and skips any other string. An empty set gives 0, and
     * DVMM_ANYMODE alone gives 15, the same result as naming all four modes.
     */
    public static int fromSet(Set<String> mode_set)
    {
    	boolean is_dvmm_invalid = mode_set.contains("DVMM_INVALID");
    	int dvmode = 0;

    	boolean recv_only = mode_set.contains("DVMM_RECVONLY");
    	if (recv_only)
    		dvmode |= 1;

    	boolean send_only = mode_set.contains("DVMM_SENDONLY");
    	if (send_only)
    		dvmode |= 2;

    	boolean send_recv = mode_set.contains("DVMM_SENDRECV");
    	if (send_recv)
    		dvmode |= 4;

    	boolean inactive = mode_set.contains("DVMM_INACTIVE");
    	if (inactive)
    		dvmode |= 8;

    	boolean any_mode = mode_set.contains("DVMM_ANYMODE");
    	if (any_mode)
    		dvmode |= 15;

    	return dvmode;
    }
}
