/*
 * Empty defaults for the session created and removed callbacks of CSTASessionsEventListener;
 * subclasses override what they need, and the constructor chosen decides whether EventAdapter gets
 * an Activity, a View or a Handler.
 */
package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class CSTASessionsEventAdapter extends EventAdapter implements CSTASessionsEventListener
  {
  public CSTASessionsEventAdapter(final Activity activity)
    {
    super(activity);
    }

  public CSTASessionsEventAdapter(final View view)
    {
    super(view);
    }

  public CSTASessionsEventAdapter(final Handler handler)
    {
    super(handler);
    }

  @Override
  public void onCSTASessionCreated(final CSTASession session)
    {
    }
  
  @Override
  public void onCSTASessionRemoved(final CSTASession session)
    {
    }
  
  }
