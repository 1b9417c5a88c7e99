/*
 * Gives the five results of a new-call check, with success as 0 and each refusal as 1 to 4. The
 * list helper uses the constant names as both entries and values, so the saved string can be
 * passed straight to GetObjectByName.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVNewCallAllowedReasonCode
{
	DVNCA_Success(0), DVNCA_NetworkDown(1), DVNCA_FirewallTraversalNotConnected(2),
    DVNCA_SIPRegistration_NotRegistered(3), DVNCA_SecureConnectionIsNotAllowed(4);
	private int value;
    DVNewCallAllowedReasonCode(int in){value=in;}
	
	public int GetValue(){return value;}
	public static DVNewCallAllowedReasonCode GetObjectByName(String name){return DVNewCallAllowedReasonCode.valueOf(DVNCA_Success.getDeclaringClass(),name);}
	public static void FillListPreference(ListPreference mlpEntry)
	{
		String [] values = getEntitiesNames();
		mlpEntry.setEntries(values);
		mlpEntry.setEntryValues(values);
	}
	public static String [] getEntitiesNames(){return new String[]{"DVNCA_Success","DVNCA_NetworkDown","DVNCA_FirewallTraversalNotConnected","DVNCA_SIPRegistration_NotRegistered","DVNCA_SecureConnectionIsNotAllowed"};}
}
