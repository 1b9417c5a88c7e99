/*
 * Commands and capabilities per video source, each keyed by a byte ID: it lists the source IDs,
 * their names and the default one, reports pan, tilt, zoom, focus, motion video and normal or
 * double resolution SI support, and sends PTZF moves, source selection with a mode, and preset
 * store or activate.
 */
package com.dallezo.mediaengine;

public interface FECCManager extends MediaEngineObject
  {
  byte getPresetsNum();
  byte getDefaultVideoSourceID();
  boolean isPanSupported(byte videoSourceID);
  boolean isTiltSupported(byte videoSourceID);
  boolean isZoomSupported(byte videoSourceID);
  boolean isFocusSupported(byte videoSourceID);
  boolean isMotionVideoSupported(byte videoSourceID);
  boolean isNormalResolutionSISupported(byte videoSourceID);
  boolean isDoubleResolutionSISupported(byte videoSourceID);
  void sendCommandPTZF(byte videoSourceID, int path);
  void sendCommandPTZFStart(byte videoSourceID);
  void sendCommandPTZFStop(byte videoSourceID);
  void sendCommandSelectVideoSource(byte videoSourceID, DVFECCVideoMode mode);
  void sendCommandStorePreset(byte preset);
  void sendCommandActivatePreset(byte preset);
  byte[] getVideoSourceIDs();
  String videoSourceName(byte videoSourceID);
  }
