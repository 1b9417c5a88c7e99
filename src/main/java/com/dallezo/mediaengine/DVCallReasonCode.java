package com.dallezo.mediaengine;

import android.preference.ListPreference;

/**
 * <p>This code is associated with the call termination and gives the reason for
 * the termination.
 * </p>
 */
public enum DVCallReasonCode 
{
	/**
	 * Values run from 0 to 33 without gaps, so each value matches its constant's position, but
	 * GetValue reports the stored value, not the ordinal.
	 */
	DVCRC_Success(0),
	DVCRC_StillActive(1),
	DVCRC_InviteRejected(2),
	DVCRC_InviteTimeout(3),
	DVCRC_InviteFailed(4),
	DVCRC_NoConnection(5),
	DVCRC_InsufficientBandwidth(6),
	DVCRC_CallToSelfRefused(7),
	DVCRC_DNSLookupFailed(8),
	DVCRC_TransferReferTimeout(9),
	DVCRC_TransferReferFailed(10),
	DVCRC_TransferReferDeclined(11),
	DVCRC_TransferBusy(12),
	DVCRC_TransferNoAnswer(13),
	DVCRC_TransferHoldFailed(14),
	DVCRC_TransferResumeFailed(15),
	DVCRC_NoMediaFlow(16),
	DVCRC_AudioDeviceFailed(17),
	DVCRC_ProxyIsNotSecure(18),
	DVCRC_SecureConnectionDisabled(19),
	DVCRC_SetupFailed(20),
	DVCRC_InvalidTransportType(21),
	DVCRC_HardwareEncoderLost(22),
	DVCRC_ICEProbingFailed(23),
	DVCRC_BandwidthManagementRestricted(24),
	DVCRC_DomainRestricted(25),
	DVCRC_Redirected(26),
	DVCRC_SingleParticipantTerminatedByTimeout(27),
	DVCRC_ParticipantTerminatedByHost(28),
	DVCRC_ConferenceTerminatedByHost(29),
	DVCRC_ConferenceHostHasNotArrived(30),
	DVCRC_ConferenceHostLeftConference(31),
	DVCRC_ConferenceHostMessageTimeout(32),
	/**
	 * DVCRC_Unknown has the highest value, so a new code placed after it would take 34 and also
	 * needs a name in getEntitiesNames.
	 */
	DVCRC_Unknown(33),
	;

	
	/**
	 * internal field
	 */
	private int value;
	
	/**
	 * Constructor.
	 */
	DVCallReasonCode(int iValue) 
	{
		value = iValue;
	}
	
	public int GetValue()
	{
		return value;
	}
	
	/**
	 * 
	 * Input: string with name of the object.
	 * Return: The object with that name.
	 */
	public static DVCallReasonCode GetObjectByName(String strName)
	{
		// Matching is exact and case-sensitive. A name not declared here throws
		// IllegalArgumentException, and null throws NullPointerException.
		return Enum.valueOf(DVCRC_Success.getDeclaringClass(), strName);
	}
	/**
	 * Uses the item names as both the entries and the entry values of the preference.
	 */
	public static void FillListPreference(ListPreference coolList) 
	{
		String[] strsEntities = getEntitiesNames();
		coolList.setEntries(strsEntities);
		coolList.setEntryValues(strsEntities);
	}
	/**
	 * @return the names of the items in this enum, sorted in the order they appear in the enum
	 */
	public static String []getEntitiesNames()
	{
		// This list is kept by hand and must match the constants in order and spelling, or a
		// stored preference value will not resolve in GetObjectByName.
		return new String[]
		{
			"DVCRC_Success","DVCRC_StillActive","DVCRC_InviteRejected",
			"DVCRC_InviteTimeout","DVCRC_InviteFailed",
			"DVCRC_NoConnection","DVCRC_InsufficientBandwidth",
			"DVCRC_CallToSelfRefused","DVCRC_DNSLookupFailed",
			"DVCRC_TransferReferTimeout","DVCRC_TransferReferFailed",
			"DVCRC_TransferReferDeclined","DVCRC_TransferBusy",
			"DVCRC_TransferNoAnswer","DVCRC_TransferHoldFailed",
			"DVCRC_TransferResumeFailed","DVCRC_NoMediaFlow",
			"DVCRC_AudioDeviceFailed","DVCRC_ProxyIsNotSecure",
			"DVCRC_SecureConnectionDisabled","DVCRC_SetupFailed",
			"DVCRC_InvalidTransportType","DVCRC_HardwareEncoderLost",
			"DVCRC_ICEProbingFailed","DVCRC_BandwidthManagementRestricted",
			"DVCRC_DomainRestricted","DVCRC_Redirected",
			"DVCRC_SingleParticipantTerminatedByTimeout","DVCRC_ParticipantTerminatedByHost",
			"DVCRC_ConferenceTerminatedByHost","DVCRC_ConferenceHostHasNotArrived",
			"DVCRC_ConferenceHostLeftConference","DVCRC_ConferenceHostMessageTimeout",
			"DVCRC_Unknown",
		};
	}
	
}
