/*
 * Holds one shared outgoing presentation frame with its width and height in static volatile
 * fields; setFrame replaces all three as given, and the getters return the latest values, null and
 * 0 before any call.
 */
package com.dallezo.mediaengine;

import android.graphics.Bitmap;

public class OutgoingPresentationPicture
{
   private static volatile Bitmap frame = null;
   private static volatile int width = 0;
   private static volatile int height = 0;

   public static Bitmap getFrame()
   {
      return frame;
   }

   public static void setFrame(Bitmap data, int width, int height)
   {
      OutgoingPresentationPicture.frame = data;
      OutgoingPresentationPicture.width = width;
      OutgoingPresentationPicture.height = height;
   }

   public static int getWidth()
   {
      return width;
   }

   public static int getHeight()
   {
      return height;
   }
}
