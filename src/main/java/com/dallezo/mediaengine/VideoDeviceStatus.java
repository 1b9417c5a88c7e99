/*
 * Lists the statuses a video device can have, each with an int code from 0 to 5 that GetValue
 * returns. It carries the same helpers as SIPSubType for looking up a constant by name and filling
 * an Android ListPreference.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum VideoDeviceStatus {
    DVVDS_Unavailable(0),
    DVVDS_Inoperable(1),
    DVVDS_ReadyToUse(2),
    DVVDS_InUseByMediaEngine(3),
    DVVDS_InUseByAnotherProcess(4),
    DVVDS_Excluded(5);

    private int value;

    VideoDeviceStatus(int value) {
        this.value = value;
    }

    public int GetValue() {
        return value;
    }

    public static VideoDeviceStatus GetObjectByName(String i_ObjectName) {
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null.
        return Enum.valueOf(DVVDS_Unavailable.getDeclaringClass(), i_ObjectName);
    }

    public static void FillListPreference(ListPreference i_listPreference) {
        // Names serve as both entries and stored values, so a saved preference converts back
        // through GetObjectByName.
        CharSequence[] names = getEntitiesNames();
        i_listPreference.setEntries(names);
        i_listPreference.setEntryValues(names);
    }

    public static String[] getEntitiesNames() {
        // Hand-written in declaration order; it must be kept in step with the constants above.
        return new String[]{"DVVDS_Unavailable", "DVVDS_Inoperable", "DVVDS_ReadyToUse", "DVVDS_InUseByMediaEngine", "DVVDS_InUseByAnotherProcess", "DVVDS_Excluded"};
    }
}
