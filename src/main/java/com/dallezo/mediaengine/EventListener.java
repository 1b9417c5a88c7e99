package com.dallezo.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

/**
 * Base of every listener: the activity, view or handler on whose thread its callbacks run.
 */
public interface EventListener
{
   public Activity getListenerActivity();

   public View getListenerView();

   public Handler getListenerHandler();
}
