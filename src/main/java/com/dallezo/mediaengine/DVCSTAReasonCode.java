/*
 * Enumerates session reason codes, from success (0) through rejection, timeout, failure, no
 * connection, a refused call to self, DNS lookup failure and wrong session state, to unknown (9).
 * It maps them to and from names for a ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVCSTAReasonCode 
{
	DVARC_Success(0)
	, DVARC_StillActive(1)
	, DVARC_InviteRejected(2)
	, DVARC_InviteTimeout(3)
	, DVARC_InviteFailed(4)
	, DVARC_NoConnection(5)
	, DVARC_CallToSelfRefused(6)
	, DVARC_DNSLookupFailed(7)
	, DVARC_WrongSessionState(8)
	, DVARC_Unknown(9)
	;

	private int value;

	DVCSTAReasonCode(int value) {
		this.value = value;
	}

	/**
	 * Returns the number given in the constructor. Because the codes run 0 to 9 with no gaps, it
	 * equals the constant's declaration position.
	 */
	public int GetValue() {
		return value;
	}

	public static DVCSTAReasonCode GetObjectByName(String name) {
		return DVCSTAReasonCode.valueOf(DVARC_Success.getDeclaringClass(), name);
	}
	
	public static void FillListPreference(ListPreference pref)
	{
		String[] entities = DVCSTAReasonCode.getEntitiesNames();
		pref.setEntries(entities);
		pref.setEntryValues(entities);
	}

	public static String[] getEntitiesNames() {
		// Written out by hand, so a new constant must be added here as well, or the preference
		// will not offer it.
		return new String[] 
		{
			"DVARC_Success",
			"DVARC_StillActive",
			"DVARC_InviteRejected",
			"DVARC_InviteTimeout",
			"DVARC_InviteFailed",
			"DVARC_NoConnection",
			"DVARC_CallToSelfRefused",
			"DVARC_DNSLookupFailed",
			"DVARC_WrongSessionState",
			"DVARC_Unknown",
		};
	}

}
