package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

/**
 * Implements EventListener by holding the context (activity, view or handler)
 * that was passed to the constructor. The other contexts are null.
 */
public class EventAdapter implements EventListener
{
   /**
    * Only the field for the constructor that ran is set; the other two stay null, so callers must
    * null-check each getter.
    */
   private Handler mHandler;
   private Activity mActivity;
   private View mView;

   public EventAdapter(Handler h)
   {
      mHandler = h;
   }

   public EventAdapter(Activity h)
   {
      mActivity = h;
   }

   public EventAdapter(View h)
   {
      mView = h;
   }

   @Override
   public Activity getListenerActivity()
   {
      return mActivity;
   }

   @Override
   public View getListenerView()
   {
      return mView;
   }

   @Override
   public Handler getListenerHandler()
   {
      return mHandler;
   }
}
