/*
 * Lists firewall and NAT types with codes 0 to 7, which equal their declaration order. A
 * ListPreference chooses one by constant name.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVFirewallType
{
	DV_UDPBlocked (0),
	DV_OpenInternet (1),
	DV_SymmetricUdpFirewall (2),
	DV_FullConeNat (3),
	DV_SymmetricNat (4),
	DV_RestrictedNat (5),
	DV_PortRestrictedNat (6),
	DV_Unknown (7);

	private int value;

	DVFirewallType(int value)
	{
		this.value = value;
	}
	
	public int GetValue()
	{
		return this.value;
	}
	
    /**
     * Matches the exact, case-sensitive constant name. "DV_FullConeNat" yields the constant with
     * code 3, and any other spelling throws IllegalArgumentException.
     */
    public static DVFirewallType GetObjectByName(String name) 
    {
        return Enum.valueOf(DVFirewallType.DV_UDPBlocked.getDeclaringClass(), name);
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
			"DV_UDPBlocked",
			"DV_OpenInternet",
			"DV_SymmetricUdpFirewall",
			"DV_FullConeNat",
			"DV_SymmetricNat",
			"DV_RestrictedNat",
			"DV_PortRestrictedNat",
			"DV_Unknown"
		};
	}
	
}
