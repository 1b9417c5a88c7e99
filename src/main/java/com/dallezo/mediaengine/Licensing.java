/*
 * License status, reason and days left; trial start, activation, deactivation and unlock by code;
 * computer ID, proxy and license XML.
 */
package com.dallezo.mediaengine;

public interface Licensing extends MediaEngineObject
  {
  MELicenseStatus getStatus();
  MELicenseReasonCode getReasonCode();
  int getDaysLeft();
  String getLicenseActivationDetails();
  void startTrialPeriod();
  void activateLicense(String aActivationCode);
  void deactivateLicense(String aDeactivationCode);
  void unlockLicense(String aUnlockCode);
  String computerID();
  void setProxy(String aHost, int aPort);
  String getLicenseXML();
  }
