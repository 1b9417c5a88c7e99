/*
 * Text reports of system environment, devices and program, with terminal variants of two.
 */
package com.dallezo.mediaengine;

public interface HardwareCaps extends MediaEngineObject
  {
  String getSystemEnvironment();
  String getDevicesInformation();
  String getProgramInformation();
  String getTerminalSystemEnvironment();
  String getTerminalProgramInformation();
  }
