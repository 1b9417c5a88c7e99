/*
 * Callbacks for a conference gaining a participant, with its state and reason code, or losing one.
 */
package com.dallezo.mediaengine;

public interface ParticipantsEventListener extends EventListener
  {
  void onParticipantCreated(Conference conference, Participant newParticipant, DVParticipantState state, DVParticipantReasonCode reasonCode);
  void onParticipantRemoved(Conference conference, Participant participant);
  }
