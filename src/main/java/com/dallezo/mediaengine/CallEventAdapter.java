/*
 * Implements every CallEventListener callback with an empty body, so a subclass overrides only the
 * call state, transfer, info, presentation or FECC events it cares about. Each constructor just
 * forwards its Activity, View or Handler to EventAdapter.
 */
package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class CallEventAdapter extends EventAdapter implements CallEventListener
  {
  public CallEventAdapter(final Activity activity)
    {
    super(activity);
    }

  public CallEventAdapter(final View view)
    {
    super(view);
    }

  public CallEventAdapter(final Handler handler)
    {
    super(handler);
    }

  /**
   * The defaults do nothing, so calling super from an override has no effect.
   */
  @Override
  public void onCallState(final Call call, final DVCallState callState, final DVCallMode callMode, 
      final DVCallMode videoSessionCallMode, final DVCallReasonCode reasonCode, int resultCode)
    {
    }
  
  @Override
  public void onTransferOffered(final Call call, final String targetURL, final String targetDisplayName)
    {
    }
  
  @Override
  public void onUpdatedInfo(final Call call, final CallInfo callInfo)
    {
    }
  
  @Override
  public void onIncomingPresentationState(final Call call, final DVPresentationState presentationState, final DVPresentationReasonCode reasonCode)
    {
    }
  
  @Override
  public void onOutgoingPresentationState(final Call call, final DVPresentationState presentationState, final DVPresentationReasonCode reasonCode)
    {
    }
  
  @Override
  public void onUpdatedFECCState(final Call call)
    {
    }
  
}
