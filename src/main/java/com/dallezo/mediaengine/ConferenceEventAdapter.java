/*
 * Gives conference listeners a base class whose callbacks all do nothing, so a subclass overrides
 * only the events it cares about and still satisfies ConferenceEventListener. The three
 * constructors hand an Activity, a View or a Handler straight to EventAdapter and add no state of
 * their own. The class has no fields, so overriding one callback cannot affect another. Because
 * every body is empty, any callback left without an override drops its event without a trace.
 */
package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class ConferenceEventAdapter extends EventAdapter implements
		ConferenceEventListener {

	/**
	 * Passes the Activity unchanged to EventAdapter's matching constructor and stores nothing
	 * here.
	 */
	public ConferenceEventAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * View form, forwarded unchanged to EventAdapter like the Activity form.
	 */
	public ConferenceEventAdapter(View view) {
		super(view);
	}

	/**
	 * Handler form. Like the other two constructors it only forwards, so which one to pick depends
	 * on what EventAdapter does with each argument.
	 */
	public ConferenceEventAdapter(Handler handler) {
		super(handler);
	}

	/**
	 * Empty default. An override gets the new state and its reason code in one call, so it can act
	 * on both together.
	 */
	public void onNewConferenceConnectionState(Conference conference,
			DVConferenceConnectionState newState,
			DVConferenceConnectionReasonCode reasonCode) {
	}

	public void onConferenceEnded(Conference conference) {
	}

	public void onHoldParticipant(Conference conference,
			Participant participant, DVParticipantReasonCode reasonCode) {
	}

	public void onResumeParticipant(Conference conference,
			Participant participant, DVParticipantReasonCode reasonCode) {
	}

	/**
	 * Empty default. The three booleans arrive in this fixed order, and an override binds them by
	 * position. Renaming or reordering them in a subclass's parameter list would swap their
	 * meanings without any compile error.
	 */
	public void onMuteParticipant(Conference conference,
			Participant participant,
			boolean isAlreadyMutedForNotificationPurposes,
			boolean isAlreadyVideoMutedForNotificationPurposes,
			boolean isMuteLocal, DVParticipantReasonCode reasonCode) {
	}

	public void onUnmuteParticipant(Conference conference,
			Participant participant, DVParticipantReasonCode reasonCode) {
	}

	public void onUnmuteParticipantMicrophone(Conference conference,
			Participant participant) {
	}

	public void onParticipantLeaveConference(Conference conference,
			Participant participant) {
	}

	public void onParticipantStateChanged(Conference conference,
			Participant participant, DVParticipantState newState,
			DVParticipantReasonCode reasonCode) {
	}

	public void onMuteAllChanged(Conference conference,
			boolean isMuted, DVConferenceControlReasonCode reasonCode) {
	}

	public void onConferenceLockChanged(Conference conference,
			boolean isLocked, DVConferenceControlReasonCode reasonCode) {
	}

	public void onRecordingStateChanged(Conference conference,
			Participant participant, DVRecordingSessionState state,
			DVRSSReasonCode reasonCode) {
	}

	public void onParticipantSelfVideoVisibilityChanged(Conference conference,
			Participant participant, DVParticipantSelfVideoVisibility newState,
			DVParticipantReasonCode reasonCode) {
	}

	public void onUserActionComplete(Conference conference, DVConferenceControlReasonCode reasonCode, String message) {
	}

	/**
	 * Empty default. The click point comes with the pane size, so an override can scale it; for
	 * example, xPosition 320 in a paneWidth of 640 is halfway across.
	 */
	public void onParticipantClickComplete(Conference conference,
			Participant participant, int xPosition, int yPosition,
			int paneWidth, int paneHeight, DVParticipantReasonCode reasonCode) {
	}

	public void onParticipantLocalRecordingNotificationComplete(
			Conference conference, Participant participant, boolean recording,
			DVParticipantReasonCode reasonCode) {
	}
	
	public void onParticipantVideoMuteNotificationComplete(
			Conference conference, Participant participant,
			boolean isMuteLocal, DVParticipantReasonCode reasonCode) {
	}

	public void onParticipantAudioMuteNotificationComplete(
			Conference conference, Participant participant,
			boolean isMuteLocal, DVParticipantReasonCode reasonCode) {
	}

	public void onPresenterChanged(Conference conference, Participant oldPresenter,
			Participant newPresenter) {
	}

	public void onActiveSpeakerChanged(Conference conference, Participant oldActiveSpeaker,
			Participant newActiveSpeaker) {
	}

	public void onParticipantVideoLayoutChanged(Conference conference,
			Participant participant, String newVideoLayoutID, DVParticipantReasonCode reasonCode) {
	}

	public void onCustomVideoLayoutChanged(Conference conference, DVConferenceControlReasonCode reasonCode) {
	}

	public void onParticipantVideoBroadcastStateChanged(Conference conference,
			Participant participant,
			DVParticipantVideoBroadcastState newVideoBroadcastState,
			DVParticipantReasonCode reasonCode) {
	}

	/**
	 * Empty default. The video, audio, text and presentation mode callbacks pass the mode as a
	 * plain int, not an enum, so an override must interpret the number itself.
	 */
	public void onParticipantVideoModeChanged(Conference conference,
			Participant participant, int newParticipantVideoMode, DVParticipantReasonCode reasonCode) {
	}

	public void onParticipantAudioModeChanged(Conference conference,
			Participant participant, int newParticipantAudioMode,
			DVParticipantReasonCode reasonCode) {
	}

	public void onParticipantSpeakingLanguageChanged(Conference conference,
			Participant participant, String oldLanguage, String newLanguage) {
	}

	public void onParticipantTranscriptionLanguageChanged(
			Conference conference, Participant participant, String oldLanguage,
			String newLanguage) {
	}

	public void onParticipantTranslationLanguageChanged(Conference conference,
			Participant participant, String oldLanguage, String newLanguage) {
	}

	public void onActiveSpeakerHighlightingSettingChanged(
			Conference conference, Participant participant,
			boolean isEnabled, DVParticipantReasonCode reasonCode) {
	}

	public void onParticipantTaggingSettingChanged(Conference conference,
			Participant participant, boolean isEnabled, DVParticipantReasonCode reasonCode) {
	}

	public void onParticipantTextModeChanged(Conference conference,
			Participant participant, int newParticipantTextMode,
			DVParticipantReasonCode reasonCode) {
	}

	public void onParticipantPresentationModeChanged(Conference conference,
			Participant participant, int newParticipantPresentationMode,
			DVParticipantReasonCode reasonCode) {
	}

	/**
	 * Empty default. Being partly in service and being back in service are separate callbacks, so
	 * a subclass that tracks availability must override both.
	 */
	public void onPartiallyInService(Conference conference) {
	}

	public void onBackInService(Conference conference) {
	}
	
	public void onPendingUserAction(Conference conference) {
	}
	
	public void onVideoLayoutsUpdated(Conference conference) {
	}

	/**
	 * Empty default. The layout object, its new mode and the reason code come together in this one
	 * call.
	 */
	public void onVideoLayoutModeChanged(Conference conference, CustomVideoLayout customVideoLayout, DVConferenceVideoLayoutMode mode, DVConferenceControlReasonCode reasonCode) {
	}
	
	public void onSetParticipantLanguageComplete(Conference conference,
			Participant participant, DVParticipantReasonCode reasonCode) {
	}
	
}
