/*
 * Lists H.323 registration reason codes 0 to 7, with success first. Their constant names serve as
 * both the labels and the stored values of a ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVH323RegistrationReasonCode
{
	DVH_RegistrationSuccessful (0),
	DVH_UnregisteredLocally (1),
	DVH_UnregisteredByGatekeeper (2),
	DVH_GatekeeperLostRegistration (3),
	DVH_InvalidListener (4),
	DVH_DuplicateAlias (5),
	DVH_SecurityDenied (6),
	DVH_TransportError (7);

	private int value;

	DVH323RegistrationReasonCode(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    /**
     * Turns a stored preference value back into the constant. For "DVH_DuplicateAlias" it returns
     * the constant whose GetValue is 5, and an unknown or null name throws.
     */
    public static DVH323RegistrationReasonCode GetObjectByName(String name) 
    {
        return Enum.valueOf(DVH323RegistrationReasonCode.DVH_RegistrationSuccessful.getDeclaringClass(), name);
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
			"DVH_RegistrationSuccessful",
			"DVH_UnregisteredLocally",
			"DVH_UnregisteredByGatekeeper",
			"DVH_GatekeeperLostRegistration",
			"DVH_InvalidListener",
			"DVH_DuplicateAlias",
			"DVH_SecurityDenied",
			"DVH_TransportError"
		};
	}
	
}
