/*
 * Declares the operations on one call: state and info queries, paired getters and setters for
 * media offers, permissions, bitrates and the video surface, and actions such as invite, answer,
 * hold, transfer and hangup. Listeners added through addEventListener implement CallEventListener,
 * whose callbacks receive this Call as their first argument. It extends MediaEngineObject.
 */
package com.dallezo.mediaengine;

import android.view.Surface;

public interface Call extends MediaEngineObject
  {
  void addEventListener(CallEventListener listener);
  /**
   * Returns a Call rather than void, as acceptTransfer does below, so a transfer hands the caller
   * a call object back.
   */
  Call dualTransfer(String targetURL1, String targetDisplayName1, String targetURL2, String targetDisplayName2);
  boolean getAcceptPresentation();
  boolean getAcceptVideo();
  boolean getAllowAudio();
  boolean getAllowVideo();
  int getAllowedAudioMode();
  int getAllowedVideoMode();
  int getAudioMode();
  String getCallID();
  CallInfo getCallInfo();
  DVCallMode getMode();
  String getOriginalCallID();
  OutgoingPresentation getOutgoingPresentation();
  int getPreferredReceiveBitrate();
  int getPresentationMode();
  Call getPreviousCall();
  DVCallReasonCode getReasonCode();
  Certificate getRemoteCertificate();
  DVRemotePeerType getRemotePeerType();
  int getSIPResultCode();
  DVCallState getState();
  SIPSubType getSubType();
  String getTransferTargetDisplayName();
  String getTransferTargetURL();
  boolean getUseDynamicBandwidth();
  boolean getUseRemoteOffer();
  int getVideoMode();
  Surface getVideoWindowHandle();
  boolean getIsChatEnabled();
  boolean getLyncEmergencyCall();
  boolean getHasAudio();
  boolean getHasVideo();
  boolean getOfferVideo();
  boolean getH323Call();
  int getMinimumTransmitBitrate();
  int getMaximumTransmitBitrate();
  int getMaximumReceiveBitrate();
  TextManager getTextManager();
  int getTextMode();
  boolean getOfferPresentation();
  boolean getOfferText();
  String getConversationID();
  DVCallMode getNextMode();
  int getNegotiatedTransmitBitrate();
  int getNegotiatedReceiveBitrate();
  IncomingPresentation getIncomingPresentation();
  DTMFTransmissionMode getDTMFTransmitMode();
  FECCManager getFECCManager();
  
  /**
   * Each setter in this block has a getter above for the same property, e.g. setAllowVideo with
   * getAllowVideo.
   */
  void setAcceptPresentation(boolean acceptPresentation);
  void setAcceptVideo(boolean acceptVideo);
  void setAllowAudio(boolean allowAudio);
  void setAllowVideo(boolean allowVideo);
  void setAllowedAudioMode(int allowedAudioMode);
  void setAllowedVideoMode(int allowedVideoMode);
  void setPreferredReceiveBitrate(int kbps);
  void setUseDynamicBandwidth(boolean useDynamicBandwidth);
  void setUseRemoteOffer(boolean useRemoteOffer);
  /**
   * Takes the same android.view.Surface type that getVideoWindowHandle returns.
   */
  void setVideoWindowHandle(Surface videoWindowHandle);
  void setMinimumTransmitBitrate(int kbps);
  void setMaximumTransmitBitrate(int kbps);
  void setMaximumReceiveBitrate(int kbps);
  void setOfferPresentation(boolean offerPresentation);
  void setOfferText(boolean offerText);
  void setOfferVideo(boolean offerVideo);
  /**
   * Actions start here; acceptTransfer and rejectTransfer are the counterparts of the
   * onTransferOffered callback in CallEventListener.
   */
  Call acceptTransfer();
  void answer();
  void hangup();
  void hold();
  void invite();
  /**
   * notifyUser is a boxed Boolean, unlike the primitive flags elsewhere in this interface, so
   * callers can pass null.
   */
  void redirect(String targetURL, Boolean notifyUser);
  void refuse(int responseCode);
  void reinvite();
  void rejectTransfer();
  void remove();
  void removeEventListener(CallEventListener listener);
  void resume();
  void sendDTMFTone(DTMFDigit digit);
  void setDTMFTransmitMode(DTMFTransmissionMode mode);
  void transfer(String targetURL, String targetDisplayName);
  
}
