/*
 * Enumerates sixteen results of a new-conference check, with success as 0 and codes 1 to 15 for
 * the refusals, several of them system-status conditions. Codes follow declaration order. The
 * settings list uses the constant names as both entries and stored values, and GetObjectByName
 * converts a stored name back.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVNewConferenceAllowedReasonCode
{
	DVNCARC_Success(0), DVNCARC_SIPNotRegistered(1), DVNCARC_FirewallTraversalNotConnected(2),
    DVNCARC_ConferenceServiceDataPending(3), DVNCARC_ObtainingConferenceProvisioningDataFailed(4), DVNCARC_ObtainingSystemStatusDataFailed(5), DVNCARC_NetworkDown(6), DVNCARC_CSTASessionDisabled(7),
    DVNCARC_Err(8), DVNCARC_SystemStatusIsDisabled(9),
    DVNCARC_SystemStatusIsPartiallyDisabled(10), DVNCARC_SystemStatusIsInitializing(11), DVNCARC_SystemStatusIsMessagesLost(12),
    DVNCARC_SystemStatusIsOverloadImminent(13), DVNCARC_SystemStatusIsOverloadReached(14), DVNCARC_Err_UnexpectedResponse(15);
	private int value;
    DVNewConferenceAllowedReasonCode(int in){value=in;}
	
	public int GetValue(){return value;}
	/**
	 * Every string from getEntitiesNames resolves, because each one equals a constant name
	 * exactly. Any other string, including one that differs only in case, makes valueOf throw
	 * IllegalArgumentException.
	 */
	public static DVNewConferenceAllowedReasonCode GetObjectByName(String name){return DVNewConferenceAllowedReasonCode.valueOf(DVNCARC_Success.getDeclaringClass(),name);}
	public static void FillListPreference(ListPreference mlpEntry)
	{
		String [] values = getEntitiesNames();
		mlpEntry.setEntries(values);
		mlpEntry.setEntryValues(values);
	}
	public static String [] getEntitiesNames(){return new String[]{"DVNCARC_Success","DVNCARC_SIPNotRegistered","DVNCARC_FirewallTraversalNotConnected","DVNCARC_ConferenceServiceDataPending","DVNCARC_ObtainingConferenceProvisioningDataFailed","DVNCARC_ObtainingSystemStatusDataFailed","DVNCARC_NetworkDown","DVNCARC_CSTASessionDisabled","DVNCARC_Err","DVNCARC_SystemStatusIsDisabled","DVNCARC_SystemStatusIsPartiallyDisabled","DVNCARC_SystemStatusIsInitializing","DVNCARC_SystemStatusIsMessagesLost","DVNCARC_SystemStatusIsOverloadImminent","DVNCARC_SystemStatusIsOverloadReached","DVNCARC_Err_UnexpectedResponse"};}
}
