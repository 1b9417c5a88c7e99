/*
 * RTP details of one stream: local and remote ports, remote IP, sending TOS values, and current
 * and total statistics each way.
 */
package com.dallezo.mediaengine;

public interface CallRTPStreamInfo extends MediaEngineObject
  {
  String getMediaType();
  int getLocalRTPPort();
  int getLocalRTCPPort();
  String getRemoteIP();
  int getRemoteRTPPort();
  int getRemoteRTCPPort();
  int getSendingMediaTOS();
  int getSendingControlTOS();
  CallRTPCurrentInfo getCurrentSending();
  CallRTPCurrentInfo getCurrentReceiving();
  CallRTPTotalInfo getTotalSending();
  CallRTPTotalInfo getTotalReceiving();
  }
