/*
 * No-op defaults for the call created and removed callbacks of CallsEventListener, built on
 * EventAdapter through an Activity, View or Handler constructor.
 */
package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class CallsEventAdapter extends EventAdapter implements CallsEventListener
  {
  public CallsEventAdapter(final Activity activity)
    {
    super(activity);
    }

  public CallsEventAdapter(final View view)
    {
    super(view);
    }

  public CallsEventAdapter(final Handler handler)
    {
    super(handler);
    }

  @Override
  public void onCallCreated(final Call call)
    {
    }
  
  @Override
  public void onCallRemoved(final Call call)
    {
    }
  
  }
