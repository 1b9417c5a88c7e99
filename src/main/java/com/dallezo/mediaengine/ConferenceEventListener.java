/*
 * Declares the callbacks for conference events: connection state and end, participant hold, mute,
 * leave and state changes, conference-wide mute and lock, recording, layouts, presenter and active
 * speaker, language settings, and service availability. Because it extends EventListener, an
 * implementation also takes on that interface's contract. A direct implementation must supply
 * every method, whereas ConferenceEventAdapter supplies empty bodies so a subclass can override a
 * few. Every callback passes the Conference first, and most participant callbacks end with a
 * DVParticipantReasonCode.
 */
package com.dallezo.mediaengine;

public interface ConferenceEventListener extends EventListener {
	
	/**
	 * The first two callbacks cover the conference as a whole: its connection state with a reason
	 * code, and its end.
	 */
	void onNewConferenceConnectionState(Conference conference, DVConferenceConnectionState newState, DVConferenceConnectionReasonCode reasonCode);
	void onConferenceEnded(Conference conference);

	void onHoldParticipant(Conference conference, Participant participant, DVParticipantReasonCode reasonCode);
	void onResumeParticipant(Conference conference, Participant participant, DVParticipantReasonCode reasonCode);
	/**
	 * Three booleans in a row. Implementations bind them by position, so this order is the
	 * contract callers rely on.
	 */
	void onMuteParticipant(Conference conference, Participant participant, boolean isAlreadyMutedForNotificationPurposes, boolean isAlreadyVideoMutedForNotificationPurposes, boolean isMuteLocal, DVParticipantReasonCode reasonCode);
	void onUnmuteParticipant(Conference conference, Participant participant, DVParticipantReasonCode reasonCode);
	void onUnmuteParticipantMicrophone(Conference conference, Participant participant);
	void onParticipantLeaveConference(Conference conference, Participant participant);
	void onParticipantStateChanged(Conference conference, Participant participant, DVParticipantState newState, DVParticipantReasonCode reasonCode);
	void onMuteAllChanged(Conference conference, boolean isMuted, DVConferenceControlReasonCode reasonCode);
	void onConferenceLockChanged(Conference conference, boolean isLocked, DVConferenceControlReasonCode reasonCode);
	/**
	 * Recording reports its own DVRSSReasonCode, not the participant or conference-control reason
	 * codes.
	 */
	void onRecordingStateChanged(Conference conference, Participant participant, DVRecordingSessionState state, DVRSSReasonCode reasonCode);
	void onParticipantSelfVideoVisibilityChanged(Conference conference, Participant participant, DVParticipantSelfVideoVisibility newState, DVParticipantReasonCode reasonCode);
	/**
	 * Besides the conference-control reason code, this callback also carries a free-text message.
	 */
	void onUserActionComplete(Conference conference, DVConferenceControlReasonCode reasonCode, String message);
	void onParticipantClickComplete(Conference conference, Participant participant, int xPosition, int yPosition, int paneWidth, int paneHeight, DVParticipantReasonCode reasonCode);
	void onParticipantLocalRecordingNotificationComplete(Conference conference, Participant participant, boolean recording, DVParticipantReasonCode reasonCode);
	void onParticipantVideoMuteNotificationComplete(Conference conference, Participant participant, boolean isMuteLocal, DVParticipantReasonCode reasonCode);
	void onParticipantAudioMuteNotificationComplete(Conference conference, Participant participant, boolean isMuteLocal, DVParticipantReasonCode reasonCode);
	void onPresenterChanged(Conference conference, Participant participant, Participant previousPresenter);
	void onActiveSpeakerChanged(Conference conference, Participant participant, Participant previousSpeaker);
	void onParticipantVideoLayoutChanged(Conference conference, Participant participant, String layoutSyntax, DVParticipantReasonCode reasonCode);
	void onCustomVideoLayoutChanged(Conference conference, DVConferenceControlReasonCode reasonCode);
	void onParticipantVideoBroadcastStateChanged(Conference conference, Participant participant, DVParticipantVideoBroadcastState videoBroadcastState, DVParticipantReasonCode reasonCode);
	/**
	 * Video, audio, text and presentation modes are plain ints here, and this interface sets no
	 * bound on their range.
	 */
	void onParticipantVideoModeChanged(Conference conference, Participant participant, int videoMode, DVParticipantReasonCode reasonCode);
	void onParticipantAudioModeChanged(Conference conference, Participant participant, int audioMode, DVParticipantReasonCode reasonCode);
	void onParticipantSpeakingLanguageChanged(Conference conference, Participant participant, String oldSpeakingLanguage, String newSpeakingLanguage);
	void onParticipantTranscriptionLanguageChanged(Conference conference, Participant participant, String oldTranscriptionLanguage, String newTranscriptionLanguage);
	void onParticipantTranslationLanguageChanged(Conference conference, Participant participant, String oldTranslationLanguage, String newTranslationLanguage);
	void onActiveSpeakerHighlightingSettingChanged(Conference conference, Participant participant, boolean isHighlighted, DVParticipantReasonCode reasonCode);
	void onParticipantTaggingSettingChanged(Conference conference, Participant participant, boolean areTagsEnabled, DVParticipantReasonCode reasonCode);
	void onParticipantTextModeChanged(Conference conference, Participant participant, int textMode, DVParticipantReasonCode reasonCode);
	void onParticipantPresentationModeChanged(Conference conference, Participant participant, int presentationMode, DVParticipantReasonCode reasonCode);
	/**
	 * These four callbacks take only the conference and pass no further data.
	 */
	void onPartiallyInService(Conference conference);
	void onBackInService(Conference conference);
	void onPendingUserAction(Conference conference);
	void onVideoLayoutsUpdated(Conference conference);
	/**
	 * The only callback that delivers a CustomVideoLayout, passed together with its
	 * DVConferenceVideoLayoutMode.
	 */
	void onVideoLayoutModeChanged(Conference conference, CustomVideoLayout customVideoLayout, DVConferenceVideoLayoutMode mode, DVConferenceControlReasonCode reasonCode);
	void onSetParticipantLanguageComplete(Conference conference, Participant participant, DVParticipantReasonCode reasonCode);
}
