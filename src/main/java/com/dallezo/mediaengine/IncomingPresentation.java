package com.dallezo.mediaengine;

import android.view.Surface;

/**
 * @brief represents an incoming presentation.
 */
public interface IncomingPresentation extends MediaEngineObject
{
   /**
    * Use this method to determine the state of an incoming presentation.
    * @return DVPresentationState the state of the presentation
    */
   public DVPresentationState getPresentationState();

   /**
    * Use this method to get the reason code associated with the active state of an incoming presentation.
    * @return DVPresentationReasonCode the reason code of the presentation state
    */
   public DVPresentationReasonCode getReasonCode();

   /**
    * Use this method to set the native handle of the window to use for showing incoming presentation video.
    * The presentation video can be sent as a seperate stream or in the main media stream associated with the call.
    */
   public void setVideoWindowHandle(Surface handle);

   /**
    * Use this method to obtain the native handle of the window for showing incoming presentation video.
    * The presentation video can be sent as a seperate stream or in the main media stream associated with the call.
    */
   public Surface getVideoWindowHandle();

   /**
    * Use this method to stop an existing presentation.
    */
   public void stopPresentation();
}
