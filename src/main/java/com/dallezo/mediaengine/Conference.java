/*
 * Operations on one conference: capability checks such as getCanMuteAll, state and reason-code
 * queries, lock, mute and layout controls, and lifecycle actions. accept, createCall and
 * initialize each return a Call and getCall exposes one, linking the conference to the Call
 * interface. Listeners are added with addEventListener and removed with removeEventListener.
 */
package com.dallezo.mediaengine;

public interface Conference extends MediaEngineObject
  {
  void addEventListener(ConferenceEventListener listener);
  boolean getCanModifyConferenceLock();
  boolean getCanMuteAll();
  boolean getCanMuteOtherParticipant();
  boolean getCanUnmuteAll();
  boolean getCanUnmuteOtherParticipant();
  DVConferenceConnectionReasonCode getConnectionReasonCode();
  DVConferenceConnectionState getConnectionState();
  DVConferenceControlReasonCode getControlReasonCode();
  CustomVideoLayout getCustomVideoLayout();
  String getGuestPin();
  String getID();
  String getInvitationFromDisplayName();
  String getInvitationFromURI();
  boolean getIsFailureResponsesIgnored();
  boolean getIsLocked();
  boolean getIsMuteAll();
  boolean getIsSTTEnabled();
  Participant getPresenter();
  DVRecordingSessionState getRecordingState();
  int getSIPResultCode();
  String getURI();
  DVConferenceVideoLayoutMode getVideoLayoutMode();
  String[] getVideoLayouts();
  /**
   * Pairs with getCanModifyConferenceLock, the capability query, and getIsLocked, the current lock
   * state.
   */
  void modifyLock(boolean lockConference);
  void setIgnoreFailureResponses(boolean ignoreFailureResponses);
  void setVideoLayoutMode(DVConferenceVideoLayoutMode videoLayoutMode);
  Call getCall();
  Participant getActiveSpeaker();
  String getConversationID();
  Participants getParticipants();
  Call accept();
  Call createCall();
  Call initialize();
  void leave();
  void muteAll();
  void reject();
  void remove();
  void removeEventListener(ConferenceEventListener listener);
  void unmuteAll();
  
  }
