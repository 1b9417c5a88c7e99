/*
 * Enumerates SIP subtypes, each carrying an int code from 0 to 4 that GetValue returns. It also
 * offers lookup by constant name and a helper that fills an Android ListPreference with the names.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum SIPSubType
{
    SIP_STANDARD(0),
    SIP_H323(1),
    SIP_RDP(2),
    SIP_WEBRTC(3),
    SIP_WEBRTC_PRESENTATION(4);

    private int value;

    SIPSubType(int value)
    {
        this.value = value;
    }

    public int GetValue()
    {
        return this.value;
    }

    public static SIPSubType GetObjectByName(String i_ObjectName)
    {
        // Enum.valueOf throws IllegalArgumentException for a name matching no constant and
        // NullPointerException for null.
        return Enum.valueOf(SIP_STANDARD.getDeclaringClass(), i_ObjectName);
    }

    public static String[] getEntitiesNames()
    {
        // Written out by hand in declaration order, so it must change whenever a constant is
        // added, removed or renamed.
        return new String[] {"SIP_STANDARD", "SIP_H323", "SIP_RDP", "SIP_WEBRTC", "SIP_WEBRTC_PRESENTATION"};
    }

    public static void FillListPreference(ListPreference i_listPreference)
    {
        CharSequence[] names = getEntitiesNames();
        // Entries and entry values are both the names, so the stored preference value is a name
        // that GetObjectByName accepts.
        i_listPreference.setEntries(names);
        i_listPreference.setEntryValues(names);
    }
}
