/*
 * Live calls: lookup by ID or index, whether a new call is allowed and why not, creation with
 * optional proxy and local IP, and listeners.
 */
package com.dallezo.mediaengine;

public interface Calls extends MediaEngineObject
  {
  int numCalls();
  Call getCallById(String callId);
  Call getCallByIndex(int idx);
  boolean getIsNewCallAllowed();
  DVNewCallAllowedReasonCode getReasonCode();
  Call createNewCall(String from, String to);
  Call createNewCallEx(String from, String to, String proxyIP, String localIP);
  void removeTerminatedCalls();
  void addEventListener(CallsEventListener l);
  void removeEventListener(CallsEventListener l);
  }
