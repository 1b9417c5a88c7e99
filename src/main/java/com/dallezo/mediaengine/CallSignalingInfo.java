/*
 * Read-only SIP signaling details of a call: INVITE response and warning fields, route, remote
 * server, user agent and Via headers.
 */
package com.dallezo.mediaengine;

public interface CallSignalingInfo extends MediaEngineObject
  {
  int getSIPInviteResponseCode();
  String getSIPInviteResponseMessage();
  int getSIPInviteWarningCode();
  String getSIPInviteWarningHost();
  String getSIPInviteWarningMessage();
  String getSIPRoute();
  String getRemoteSIPServer();
  String getRemoteSIPUserAgent();
  String getSIPVias();
  }
