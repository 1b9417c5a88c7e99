/*
 * Read-only RTP totals: frame, packet and byte counts as longs, average jitter and duration as
 * doubles, and the codec name.
 */
package com.dallezo.mediaengine;

public interface CallRTPTotalInfo extends MediaEngineObject
  {
  long getFrames();
  long getSkippedFrames();
  long getDroppedFrames();
  double getAverageJitter();
  long getPackets();
  long getWireBytes();
  long getPayloadBytes();
  long getLatePackets();
  long getLostPackets();
  long getRestoredPackets();
  long getDroppedPackets();
  double getDuration();
  String getCodec();
  }
