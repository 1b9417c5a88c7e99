/*
 * Lists LDAP status values with codes 0 to 6, covering disabled, success, in progress and the
 * error cases. Their constant names are offered to a ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVLdapStatus
{
	DVLDAP_Disabled (0),
	DVLDAP_Success (1),
	DVLDAP_InProgress (2),
	DVLDAP_CannotConnectToServer (3),
	DVLDAP_InvalidCredentials (4),
	DVLDAP_Timeout (5),
	DVLDAP_UnknownError (6);

	private int value;

	DVLdapStatus(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    /**
     * Converts a saved constant name back to the constant. "DVLDAP_Timeout" gives code 5, while an
     * unknown name throws rather than falling back to DVLDAP_UnknownError.
     */
    public static DVLdapStatus GetObjectByName(String name) 
    {
        return Enum.valueOf(DVLdapStatus.DVLDAP_Disabled.getDeclaringClass(), name);
    }

	public static void FillListPreference (ListPreference pref)
	{
		String[] values = getEntitiesNames();
		
		pref.setEntries(values);
		pref.setEntryValues(values);
	}
	
	public static String[] getEntitiesNames()
	{
		return new String[]
		{
			"DVLDAP_Disabled",
			"DVLDAP_Success",
			"DVLDAP_InProgress",
			"DVLDAP_CannotConnectToServer",
			"DVLDAP_InvalidCredentials",
			"DVLDAP_Timeout",
			"DVLDAP_UnknownError"
		};
	}
	
}
