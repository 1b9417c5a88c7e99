/*
 * Mailbox settings and state with reason, and per message type whether messages wait and a count
 * summary.
 */
package com.dallezo.mediaengine;

public interface MWIMailbox extends MediaEngineObject
  {
  boolean getEnabled();
  String getPreferredMailboxURI();
  String getMailboxURI();
  DVMailboxState getState();
  DVMailboxStateReason getStateReason();
  void setMailboxSettings(boolean aEnabled, String aPreferredMailboxURI);
  boolean isMessageWaiting(DVMessageType aMessageType);
  MessagesSummary getMessagesSummary(DVMessageType aMessageType);
  }
