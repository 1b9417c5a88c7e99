package com.dallezo.mediaengine;

/**
 * Base of every object handed out by the media engine.
 */
public interface MediaEngineObject
{
   /**
    * Frees the native object behind this one.
    */
   public void release();
}
