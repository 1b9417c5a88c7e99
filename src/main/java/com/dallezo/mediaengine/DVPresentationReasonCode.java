/*
 * Gives seven presentation results: success as 0, and failures 1 to 6 covering an existing
 * presentation, a rejected or failed token request, a failed or timed-out re-invite, and a general
 * timeout. The names serve as both list entries and values for GetObjectByName.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVPresentationReasonCode
{
	DVPR_Success(0), DVPR_ActivePresentationExists(1),
    DVPR_TokenRequestRejected(2), DVPR_TokenRequestFailed(3),
    DVPR_ReinviteFailed(4), DVPR_ReinviteTimedOut(5), DVPR_Timeout(6);
	private int value;
    DVPresentationReasonCode(int in){value=in;}
	
	public int GetValue(){return value;}
	public static DVPresentationReasonCode GetObjectByName(String name){return DVPresentationReasonCode.valueOf(DVPR_Success.getDeclaringClass(),name);}
	public static void FillListPreference(ListPreference mlpEntry)
	{
		String [] values = getEntitiesNames();
		mlpEntry.setEntries(values);
		mlpEntry.setEntryValues(values);
	}
	public static String [] getEntitiesNames(){return new String[]{"DVPR_Success","DVPR_ActivePresentationExists","DVPR_TokenRequestRejected","DVPR_TokenRequestFailed","DVPR_ReinviteFailed","DVPR_ReinviteTimedOut","DVPR_Timeout"};}
}
