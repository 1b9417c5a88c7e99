/*
 * Conference participants: lookup by ID or index, adding self, by dial-out, by transfer or dual
 * transfer of a Call, or by URI and display name as regular, non-AV or dial-in, plus listeners.
 */
package com.dallezo.mediaengine;

public interface Participants extends MediaEngineObject
  {
  int numParticipants();
  Participant getParticipantById(String pid);
  Participant getParticipantByIndex(int index);
  void addSelf();
  void addSelfDialOut();
  void addByTransfer(Call call);
  void addByDualTransfer(Call call);
  void addParticipant(String uri, String displayName);
  void addNonAVParticipant(String uri, String displayName);
  void addDialInParticipant(String uri, String displayName);
  void addEventListener(ParticipantsEventListener dvPListener);
  void removeEventListener(ParticipantsEventListener dvPListener);
  }
