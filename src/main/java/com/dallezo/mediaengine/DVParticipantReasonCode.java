/*
 * Collects fifty participant operation results whose int codes fall in four bands: 0 for success,
 * 1 to 25 for operation failures, 200 to 213 for conference and user outcomes, and 400 to 409 for
 * request errors. Because of the gaps, GetValue and ordinal() differ from
 * DVPRC_ConferenceDoesntExist onward; that constant carries 200 but has ordinal 26.
 * getEntitiesNames lists the same fifty names in declaration order for the settings list, and
 * GetObjectByName maps a stored name back.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum DVParticipantReasonCode
{
	DVPRC_Success(0), DVPRC_Err(1), DVPRC_Err_ParticipantInvitationFailed(2),
    DVPRC_Err_UnexpectedResponse(3), DVPRC_Err_CallLocalHoldFailedDuringTransfer(4),
    DVPRC_Err_Unauthorized(5), DVPRC_Err_HangupParticipantFailed(6),
    DVPRC_Err_HoldParticipantFailed(7), DVPRC_Err_ResumeParticipantFailed(8),
    DVPRC_Err_MuteParticipantFailed(9), DVPRC_Err_CallTransferFailed(10),
    DVPRC_Err_CallDualTransferFailed(11), DVPRC_Err_Declined(12),
    DVPRC_Err_ForceDisconnect(13), DVPRC_Err_HideSelfVideoFailed(14),
    DVPRC_Err_ShowSelfVideoFailed(15), DVPRC_Err_StartVideoBroadcastFailed(16),
    DVPRC_Err_StopVideoBroadcastFailed(17), DVPRC_Err_ModifyVideoLayoutFailed(18), DVPRC_Err_ModifyVideoLayoutPaneFailed(19),
    DVPRC_Err_MuteNotificationFailed(20), DVPRC_Err_ParticipantTaggingFailed(21),
    DVPRC_Err_ClickFailed(22), DVPRC_Err_ActiveSpeakerHighlightingFailed(23),
    DVPRC_Err_LocalRecordingNotificationFailed(24),
    DVPRC_Err_SetLanguageFailed(25),
    /**
     * The codes jump from 25 to 200 here. Code that converts an int to a constant must search by
     * GetValue, because indexing values() with 200 would fall outside the array.
     */
    DVPRC_ConferenceDoesntExist(200), DVPRC_UserExistsAlready(201),
    DVPRC_UserDoesntExist(202), DVPRC_UserBusy(203),
    DVPRC_UserNotAnswered(204), DVPRC_UserDeclined(205),
    DVPRC_UserUnknown(206), DVPRC_OtherFailure(207), DVPRC_ConferenceFull(208),
    DVPRC_AlreadyGranted(209), DVPRC_IllegalConferenceState(210),
    DVPRC_EndpointDoesntExist(211), DVPRC_MediaExistsAlready(212), DVPRC_Pending(213),
    /**
     * A second gap, from 213 to 400: DVPRC_ServiceNotSupported sits at ordinal 40 but carries 400.
     */
    DVPRC_ServiceNotSupported(400), DVPRC_InvalidDeviceId(401),
    DVPRC_InvalidDeviceState(402), DVPRC_PrivilegeViolationSpecifiedDevice(403),
    DVPRC_InvalidMonitorCrossRefId(404), DVPRC_InvalidCallId(405),
    DVPRC_InvalidCalledDeviceId(406), DVPRC_InvalidCallingDeviceId(407),
    DVPRC_Busy(408), DVPRC_InvalidParameterValue(409);
	private int value;
    DVParticipantReasonCode(int in){value=in;}
	
	public int GetValue(){return value;}
	/**
	 * Lookup is by name only, so the gaps in the codes do not affect it; a name that matches no
	 * constant throws IllegalArgumentException.
	 */
	public static DVParticipantReasonCode GetObjectByName(String name){return DVParticipantReasonCode.valueOf(DVPRC_Success.getDeclaringClass(),name);}
	public static void FillListPreference(ListPreference mlpEntry)
	{
		String [] values = getEntitiesNames();
		mlpEntry.setEntries(values);
		mlpEntry.setEntryValues(values);
	}
	/**
	 * Fifty strings, one per constant in declaration order; FillListPreference uses them for both
	 * the shown text and the saved value.
	 */
	public static String [] getEntitiesNames(){return new String[]{"DVPRC_Success","DVPRC_Err","DVPRC_Err_ParticipantInvitationFailed","DVPRC_Err_UnexpectedResponse","DVPRC_Err_CallLocalHoldFailedDuringTransfer","DVPRC_Err_Unauthorized","DVPRC_Err_HangupParticipantFailed","DVPRC_Err_HoldParticipantFailed","DVPRC_Err_ResumeParticipantFailed","DVPRC_Err_MuteParticipantFailed","DVPRC_Err_CallTransferFailed","DVPRC_Err_CallDualTransferFailed","DVPRC_Err_Declined","DVPRC_Err_ForceDisconnect","DVPRC_Err_HideSelfVideoFailed","DVPRC_Err_ShowSelfVideoFailed","DVPRC_Err_StartVideoBroadcastFailed","DVPRC_Err_StopVideoBroadcastFailed","DVPRC_Err_ModifyVideoLayoutFailed","DVPRC_Err_ModifyVideoLayoutPaneFailed","DVPRC_Err_MuteNotificationFailed","DVPRC_Err_ParticipantTaggingFailed","DVPRC_Err_ClickFailed","DVPRC_Err_ActiveSpeakerHighlightingFailed","DVPRC_Err_LocalRecordingNotificationFailed","DVPRC_Err_SetLanguageFailed","DVPRC_ConferenceDoesntExist","DVPRC_UserExistsAlready","DVPRC_UserDoesntExist","DVPRC_UserBusy","DVPRC_UserNotAnswered","DVPRC_UserDeclined","DVPRC_UserUnknown","DVPRC_OtherFailure","DVPRC_ConferenceFull","DVPRC_AlreadyGranted","DVPRC_IllegalConferenceState","DVPRC_EndpointDoesntExist","DVPRC_MediaExistsAlready","DVPRC_Pending","DVPRC_ServiceNotSupported","DVPRC_InvalidDeviceId","DVPRC_InvalidDeviceState","DVPRC_PrivilegeViolationSpecifiedDevice","DVPRC_InvalidMonitorCrossRefId","DVPRC_InvalidCallId","DVPRC_InvalidCalledDeviceId","DVPRC_InvalidCallingDeviceId","DVPRC_Busy","DVPRC_InvalidParameterValue"};}
}
