/*
 * Lists the two LDAP authentication types, with codes 0 and 1. It fills a ListPreference with
 * their constant names, which GetObjectByName maps back.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVLdapAuthenticationType
{
	DVLdap_Auth_None (0),
	DVLdap_Auth_Basic (1);

	private int value;

	DVLdapAuthenticationType(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    public static DVLdapAuthenticationType GetObjectByName(String name) 
    {
        return Enum.valueOf(DVLdapAuthenticationType.DVLdap_Auth_None.getDeclaringClass(), name);
    }

	/**
	 * Sets the same name array as both entries and entry values, so the saved string is exactly a
	 * constant name.
	 */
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
			"DVLdap_Auth_None",
			"DVLdap_Auth_Basic"
		};
	}
	
}
