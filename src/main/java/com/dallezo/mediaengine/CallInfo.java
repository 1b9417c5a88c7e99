/*
 * Record of one call as the call log holds it: ID, type, both parties, start, accept and end times
 * with end reason, and signaling, RTP and media details; it can delete itself from the log and
 * carries a settable sync-pending flag and metadata string.
 */
package com.dallezo.mediaengine;

import java.util.Date;

public interface CallInfo extends MediaEngineObject
  {
  String getCallID();
  DVCallType getType();
  String getRemoteDisplayName();
  String getRemoteURL();
  String getRemoteContact();
  String getLocalDisplayName();
  String getLocalURL();
  Date getStartTime();
  Date getAcceptTime();
  Date getEndTime();
  DVCallReasonCode getEndReasonCode();
  CallSignalingInfo getSignalingInfo();
  CallRTPInfo getRTPInfo();
  CallMediaInfo getMediaInfo();
  void deleteFromCallLog();
  String getPreviousCallID();
  boolean getRemoteSupportsTransfer();
  boolean getSynchronizationPending();
  void setSynchronizationPending(boolean synchronizationPending);
  String getMetaData();
  void setMetaData(String metaData);
  boolean getSecured();
  }
