/*
 * Callbacks for one CSTA session: state changes with a reason code, and incoming requests and
 * responses by integer ID, including request timeouts and response failures with a code.
 */
package com.dallezo.mediaengine;

public interface CSTASessionEventListener extends EventListener
  {
  void onCSTASessionState(CSTASession session, CSTASessionState state, DVCSTAReasonCode reasonCode);
  void onIncomingRequest(CSTASession session, int requestID, String body);
  void onIncomingRequestTimeout(CSTASession session, int requestID, String body);
  void onIncomingResponse(CSTASession session, int responseID, String body, String content);
  void onIncomingResponseFailure(CSTASession session, int responseID, String body, int code);
  }
