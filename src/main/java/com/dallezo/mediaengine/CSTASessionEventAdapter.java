/*
 * Gives empty defaults for every CSTASessionEventListener callback, so a subclass overrides only
 * the session-state, request or response events it needs. The three constructors differ only in
 * whether they hand an Activity, a View or a Handler to EventAdapter.
 */
package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class CSTASessionEventAdapter extends EventAdapter implements CSTASessionEventListener
  {
  public CSTASessionEventAdapter(final Activity activity)
    {
    super(activity);
    }

  public CSTASessionEventAdapter(final View view)
    {
    super(view);
    }

  public CSTASessionEventAdapter(final Handler handler)
    {
    super(handler);
    }

  /**
   * No-op body, so an override need not call super.
   */
  @Override
  public void onCSTASessionState(final CSTASession session, final CSTASessionState state, final DVCSTAReasonCode reasonCode)
    {
    }
  
  @Override
  public void onIncomingRequest(final CSTASession session, final int requestID, final String body)
    {
    }
  
  @Override
  public void onIncomingRequestTimeout(final CSTASession session, final int requestID, final String body)
    {
    }
  
  @Override
  public void onIncomingResponse(final CSTASession session, final int responseID, final String body, final String content)
    {
    }
  
  @Override
  public void onIncomingResponseFailure(final CSTASession session, final int responseID, final String body, final int code)
    {
    }
  
  }
