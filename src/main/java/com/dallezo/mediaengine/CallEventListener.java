/*
 * Callback contract for a single Call: state changes, transfer offers, updated call info, incoming
 * and outgoing presentation state, and FECC updates, each given the Call it concerns first.
 * CallEventAdapter supplies empty defaults.
 */
package com.dallezo.mediaengine;

public interface CallEventListener extends EventListener
  {
  void onCallState(Call call, DVCallState callState, DVCallMode callMode, DVCallMode videoSessionCallMode, DVCallReasonCode reasonCode, int resultCode);
  void onTransferOffered(Call call, String targetURL, String targetDisplayName);
  void onUpdatedInfo(Call call, CallInfo callInfo);
  void onIncomingPresentationState(Call call, DVPresentationState presentationState, DVPresentationReasonCode reasonCode);
  void onOutgoingPresentationState(Call call, DVPresentationState presentationState, DVPresentationReasonCode reasonCode);
  void onUpdatedFECCState(Call call);
  
  }
