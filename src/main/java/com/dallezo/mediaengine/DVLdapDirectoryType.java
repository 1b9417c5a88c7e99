/*
 * Lists the two LDAP directory types, user and endpoint, with codes 0 and 1. Either can be chosen
 * by constant name through a ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVLdapDirectoryType
{
	DVLdap_H350UserDirectory (0),
	DVLdap_H350EndpointDirectory (1);

	private int value;

	DVLdapDirectoryType(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    /**
     * Matches names case-sensitively. "DVLdap_H350EndpointDirectory" gives code 1, and any other
     * string throws IllegalArgumentException.
     */
    public static DVLdapDirectoryType GetObjectByName(String name) 
    {
        return Enum.valueOf(DVLdapDirectoryType.DVLdap_H350UserDirectory.getDeclaringClass(), name);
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
			"DVLdap_H350UserDirectory",
			"DVLdap_H350EndpointDirectory"
		};
	}
	
}
