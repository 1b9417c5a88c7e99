package com.dallezo.mediaengine;

import android.content.Context;

/**
 * Entry point of the media engine: loads the native library and hands out the MediaEngine, which,
 * like every other object of this API, comes from native code.
 */
public class MediaEngineLibrary
{
   static
   {
      System.loadLibrary("mediaengine");
   }

   /**
    * Sets the directory where the native crash handler writes its minidumps. Call it before
    * createMediaEngine.
    */
   public static void setBreakpadPath(String path)
   {
      nativeSetBreakpadPath(path);
   }

   /**
    * Creates the media engine. The context is the one the engine works in.
    */
   public static MediaEngine createMediaEngine(Context context)
   {
      return nativeCreateMediaEngine(context);
   }

   /**
    * JNI binds these by name and signature, so any rename or signature change must be matched in
    * native code.
    */
   private static native void nativeSetBreakpadPath(String path);
   private static native MediaEngine nativeCreateMediaEngine(Context context);
}
