/*
 * Lists sixteen networking outcome codes numbered 0 through 15 in declaration order, so ordinal()
 * and GetValue() agree for every constant. FillListPreference shows the names from
 * getEntitiesNames as both the label and the stored value, and GetObjectByName turns a stored name
 * back into its constant.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVNetworkingReasonCode
{
	DVN_Success(0), DVN_Reset(1), DVN_LoadSettingsFailed(2),
    DVN_InitializationPending(3), DVN_NoNetworkConnections(4),
    DVN_PreferredInterfaceNotAvailable(5),
    DVN_SIPPortNotAvailable(6),
    DVN_SecureSIPPortNotAvailable(7),
    DVN_SIPInitializeError(8), DVN_RTPPortsNotAvailable(9),
    DVN_RTPInitializeError(10),
    DVN_RmepVersionMismatch(11), DVN_RmepDisconnected(12),
    DVN_RmepMoreThanOneSession(13),
    DVN_MEHostNotFound(14), DVN_H323InitializationFailed(15);
	private int value;
    DVNetworkingReasonCode(int in){value=in;}
	
	public int GetValue(){return value;}
	/**
	 * Enum.valueOf needs the exact constant name: an unknown name throws IllegalArgumentException,
	 * and null throws NullPointerException.
	 */
	public static DVNetworkingReasonCode GetObjectByName(String name){return DVNetworkingReasonCode.valueOf(DVN_Success.getDeclaringClass(),name);}
	public static void FillListPreference(ListPreference mlpEntry)
	{
		String [] values = getEntitiesNames();
		mlpEntry.setEntries(values);
		mlpEntry.setEntryValues(values);
	}
	/**
	 * The array is kept by hand in declaration order, so a constant added to the enum has to be
	 * added here as well, or it never appears in the list.
	 */
	public static String [] getEntitiesNames(){return new String[]{"DVN_Success","DVN_Reset","DVN_LoadSettingsFailed","DVN_InitializationPending","DVN_NoNetworkConnections","DVN_PreferredInterfaceNotAvailable","DVN_SIPPortNotAvailable","DVN_SecureSIPPortNotAvailable","DVN_SIPInitializeError","DVN_RTPPortsNotAvailable","DVN_RTPInitializeError","DVN_RmepVersionMismatch","DVN_RmepDisconnected","DVN_RmepMoreThanOneSession","DVN_MEHostNotFound","DVN_H323InitializationFailed"};}
}
