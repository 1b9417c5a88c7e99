/*
 * Starts or stops an image presentation and reports its state and reason code.
 */
package com.dallezo.mediaengine;

public interface OutgoingPresentation extends MediaEngineObject
  {
  void startImagePresentation();
  void stopPresentation();
  DVPresentationReasonCode getReasonCode();
  DVPresentationState getPresentationState();
  }
