/*
 * Gatekeeper registration: state with reason code, enable flag, host, port, alias, ID, extension,
 * optional password and TTL; enable, disable, register now, and setH323Registration taking every
 * setting as a boxed value.
 */
package com.dallezo.mediaengine;

public interface H323Registration extends MediaEngineObject
  {
  DVH323RegistrationState getState();
  DVH323RegistrationReasonCode getReasonCode();
  boolean getEnabled();
  String getGatekeeperHost();
  int getGatekeeperPort();
  String getGatekeeperAlias();
  String getExtension();
  String getGatekeeperID();
  boolean getUsePassword();
  String getPassword();
  int getTTL();
  void enable();
  void disable();
  void registerNow();
  void setH323Registration(String aGatekeeperHost, Integer aGatekeeperPort, String aGatekeeperAlias, String aExtension, String aGatekeeperID, Boolean aUsePassword, String aPassword, Boolean aEnabled, Integer aTTL);
  }
