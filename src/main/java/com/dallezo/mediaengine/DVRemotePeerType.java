/*
 * Enumerates remote peer types with codes 0 to 8 assigned in declaration order. It supports
 * turning a stored name back into a constant and filling a ListPreference with every name.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * Defines remote peer types.
 **/
public enum DVRemotePeerType
{
    DV_REMOTE_PEER_UNKNOWN(0),
    DV_REMOTE_PEER_LEGACY(1),
    DV_REMOTE_PEER_C3_CONNECT(2),
    DV_REMOTE_PEER_C3C_ROOM(3),
    DV_REMOTE_PEER_C3C_ADHOCK(4),
    DV_REMOTE_PEER_C3C_AUTOATTENDANT(5),
    DV_REMOTE_PEER_C3C_GATEWAY(6),
    DV_REMOTE_PEER_C3C_STACKED(7),
    DV_REMOTE_PEER_C3C_CONFERENCE(8);

    /**
     * Set once in the constructor and never changed, so GetValue returns the same code for the
     * life of the process.
     */
    private int value;

    private DVRemotePeerType(int aValue)
    {
        value = aValue;
    }

    public int GetValue()
    {
        return value;
    }
	
    /** Returns an enumeration value by its name */
    public static DVRemotePeerType GetObjectByName(String aNameString)
    {
        return valueOf(DV_REMOTE_PEER_UNKNOWN.getDeclaringClass(), aNameString);
    }

    public static void FillListPreference(ListPreference aPreference)
    {
        String[] entitiesNames = getEntitiesNames();
        aPreference.setEntries(entitiesNames);
        aPreference.setEntryValues(entitiesNames);
    }

    /**
     * Nine names in declaration order; adding a constant means adding its name here too, or
     * FillListPreference will not offer it.
     */
    public static String[] getEntitiesNames()
    {
        String[] result =
        {
            "DV_REMOTE_PEER_UNKNOWN",
            "DV_REMOTE_PEER_LEGACY",
            "DV_REMOTE_PEER_C3_CONNECT",
            "DV_REMOTE_PEER_C3C_ROOM",
            "DV_REMOTE_PEER_C3C_ADHOCK",
            "DV_REMOTE_PEER_C3C_AUTOATTENDANT",
            "DV_REMOTE_PEER_C3C_GATEWAY",
            "DV_REMOTE_PEER_C3C_STACKED",
            "DV_REMOTE_PEER_C3C_CONFERENCE",
        };

        return result;
    }

}
