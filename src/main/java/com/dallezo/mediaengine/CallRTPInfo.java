/*
 * Looks up the RTP details of one stream by its ID.
 */
package com.dallezo.mediaengine;

public interface CallRTPInfo extends MediaEngineObject
  {
  CallRTPStreamInfo getCallRTPInfoById(String id);
  }
