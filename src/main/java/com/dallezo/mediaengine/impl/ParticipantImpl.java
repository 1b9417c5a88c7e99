/*
 * Wraps one conference participant held by a native media engine, forwarding each Java call to a
 * private native method keyed by the handle in nativeThis. Every public operation apart from
 * release first rejects a zero handle with AlreadyReleased, so callers get a Java exception
 * instead of handing a cleared handle to native code. Reads such as state, modes and languages go
 * to the native side on every call, and nothing is stored in this object. Commands such as hold,
 * mute or layout changes return nothing to the caller. Calling release, directly or through
 * finalize, frees the native object once and leaves the wrapper unusable.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVParticipantReasonCode;
import com.dallezo.mediaengine.DVParticipantSelfVideoVisibility;
import com.dallezo.mediaengine.DVParticipantState;
import com.dallezo.mediaengine.DVParticipantVideoBroadcastState;
import com.dallezo.mediaengine.DVRecordingSessionState;
import com.dallezo.mediaengine.Participant;

class ParticipantImpl implements Participant
{
  /**
   * Address of the native participant object, passed as the first argument to every native method
   * below; 0 means there is no native object, and within this class only release writes it,
   * setting it back to 0.
   */
  protected long nativeThis;
  
  /**
   * Runs when the garbage collector reclaims the wrapper, so a participant that was never released
   * still has its native object freed; because release checks for 0, an earlier explicit release
   * makes this call do nothing.
   */
  protected void finalize()
  {
    release();
  }
  
  @Override
  public void release()
  {
    // This check makes release idempotent: a second call, or the finalizer after an explicit call,
    // finds 0 and skips nativeRelease, so the native object is freed at most once per handle.
    if (nativeThis != 0)
    {
      nativeRelease(nativeThis);
      // Clearing the handle after the native free is what turns every later call on this wrapper
      // into an AlreadyReleased exception rather than a native call with a freed address.
      nativeThis = 0;
    }
  }
  
  @Override
  public String getID()
  {
    // The same guard opens every method of this class except release, so no native method here is
    // ever reached with a zero handle.
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    // Nothing is cached here; each call asks the native participant again, so the value reflects
    // the native state at the moment of the call.
    return nativeGetID(nativeThis);
  }
  
  @Override
  public String getURI()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    return nativeGetURI(nativeThis);
  }
  
  @Override
  public String getCallID()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    return nativeGetCallID(nativeThis);
  }
  
  @Override
  public String getDisplayName()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    return nativeGetDisplayName(nativeThis);
  }
  
  @Override
  public boolean getIsSelf()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    return nativeGetIsSelf(nativeThis);
  }
  
  @Override
  public DVParticipantState getState()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    // The enum constant comes straight from the native method; no mapping from numbers to enum
    // values happens in Java.
    return nativeGetState(nativeThis);
  }
  
  @Override
  public DVParticipantReasonCode getReasonCode()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    return nativeGetReasonCode(nativeThis);
  }
  
  @Override
  public int getSIPResultCode()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    // The SIP result code is returned as the raw int the native side reports, with no translation
    // or range check here.
    return nativeGetSIPResultCode(nativeThis);
  }
  
  @Override
  public int getAllowedActions()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    // Returns the allowed actions as one int from the native side; isActionAllowed below asks the
    // native side about a single action instead of decoding this value in Java.
    return nativeGetAllowedActions(nativeThis);
  }
  
  @Override
  public DVParticipantSelfVideoVisibility getSelfVideoVisibility()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    return nativeGetSelfVideoVisibility(nativeThis);
  }
  
  @Override
  public DVParticipantVideoBroadcastState getVideoBroadcastState()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    return nativeGetVideoBroadcastState(nativeThis);
  }
  
  @Override
  public String getVideoLayout()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    return nativeGetVideoLayout(nativeThis);
  }

  @Override
  public boolean getIsMaintenance()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    return nativeGetIsMaintenance(nativeThis);
  }

  @Override
  public boolean getIsHighPriority()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    return nativeGetIsHighPriority(nativeThis);
  }

  @Override
  public boolean getIsTaggingEnabled()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    return nativeGetIsTaggingEnabled(nativeThis);
  }

  @Override
  public boolean getIsActiveSpeakerHighlightingEnabled()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    return nativeGetIsActiveSpeakerHighlightingEnabled(nativeThis);
  }

  @Override
  public boolean getIsOnHold()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    return nativeGetIsOnHold(nativeThis);
  }
  
  @Override
  public boolean getIsAudioMute()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    return nativeGetIsAudioMute(nativeThis);
  }
  
  @Override
  public int getAudioMode()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    // The audio, video, presentation and text mode getters each return a raw int from native code
    // with no range check in Java.
    return nativeGetAudioMode(nativeThis);
  }
  
  @Override
  public int getVideoMode()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    return nativeGetVideoMode(nativeThis);
  }
    
  @Override
  public int getPresentationMode()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    return nativeGetPresentationMode(nativeThis);
  }
  
  @Override
  public int getTextMode()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    return nativeGetTextMode(nativeThis);
  }

  @Override
  public String getSpeakingLanguage()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    // The three language getters pass the native string through unchanged, including null if the
    // native side returns one.
    return nativeGetSpeakingLanguage(nativeThis);
  }

  @Override
  public String getTranslationLanguage()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    return nativeGetTranslationLanguage(nativeThis);
  }

  @Override
  public String getTranscriptionLanguage()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    return nativeGetTranscriptionLanguage(nativeThis);
  }

  @Override
  public DVRecordingSessionState getRecordingState()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    return nativeGetRecordingState(nativeThis);
  }

  @Override
  public void hold()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    // Returns nothing to the caller; whether the hold took effect is not reported by this method.
    nativeHold(nativeThis);
  }
  
  @Override
  public void resume()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    nativeResume(nativeThis);
  }
  
  @Override
  public void hangup()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    nativeHangup(nativeThis);
  }
  
  @Override
  public void mute()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    nativeMute(nativeThis);
  }
  
  @Override
  public void unmute()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    nativeUnmute(nativeThis);
  }
  
  /**
   * Removing the participant does not release this wrapper: nativeThis stays nonzero, so later
   * getters still reach the native object until release is called.
   */
  @Override
  public void remove()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    nativeRemove(nativeThis);
  }
  
  @Override
  public void hideSelfVideo()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    nativeHideSelfVideo(nativeThis);
  }
  
  @Override
  public void showSelfVideo()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    nativeShowSelfVideo(nativeThis);
  }
  
  @Override
  public void startVideoBroadcast()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    nativeStartVideoBroadcast(nativeThis);
  }
  
  @Override
  public void stopVideoBroadcast()
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    nativeStopVideoBroadcast(nativeThis);
  }
  
  @Override
  public void modifyVideoLayout(String layout)
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    // The layout string goes to native code unchanged, including null, with no validation in Java.
    nativeModifyVideoLayout(nativeThis, layout);
  }
  
  @Override
  public boolean isActionAllowed(int action)
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    // The action code is passed as given; the yes or no answer is computed entirely on the native
    // side.
    return nativeIsActionAllowed(nativeThis, action);
  }

  @Override
  public void enableTagging(boolean value)
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    nativeEnableTagging(nativeThis, value);
  }

  @Override
  public void enableActiveSpeakerHighlighting(boolean value)
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    nativeEnableActiveSpeakerHighlighting(nativeThis, value);
  }

  @Override
  public void click(int x, int y, int width, int height)
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    // Coordinates and size are forwarded exactly as given, with no bounds check or scaling in
    // Java.
    nativeClick(nativeThis, x, y, width, height);
  }

  @Override
  public void modifyVideoLayoutPane(int pane, String layout)
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    // Both the pane number and the layout string are forwarded unchanged; nothing here checks that
    // the pane exists.
    nativeModifyVideoLayoutPane(nativeThis, pane, layout);
  }
  
  @Override
  public void audioMuteNotification(boolean value)
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    nativeAudioMuteNotification(nativeThis, value);
  }
  
  @Override
  public void videoMuteNotification(boolean value)
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }
    
    nativeVideoMuteNotification(nativeThis, value);
  }

  @Override
  public void localRecordingNotification(boolean value)
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    nativeLocalRecordingNotification(nativeThis, value);
  }

  @Override
  public void setLanguage(String speakingLanguage, String translationLanguage, String transcriptionLanguage)
  {
    if (nativeThis == 0)
    {
      throw new AlreadyReleased();
    }

    // All three languages travel in one native call, so they are set together rather than through
    // three separate setters.
    nativeSetLanguage(nativeThis, speakingLanguage, translationLanguage, transcriptionLanguage);
  }

  @Override
  public String toString()
  {
    // Delegates to getID, so printing or logging a released participant throws AlreadyReleased
    // instead of returning text.
    return getID();
  }

  /**
   * Native entry points implemented outside Java; each takes the participant handle as its first
   * argument, and the public methods above only call them after the zero check.
   */
  private native void nativeRelease(long nativeThis);
  
  private native String nativeGetID(long nativeThis);
  private native String nativeGetURI(long nativeThis);
  private native String nativeGetCallID(long nativeThis);
  
  private native String nativeGetDisplayName(long nativeThis);
  private native boolean nativeGetIsSelf(long nativeThis);

  /**
   * These natives return Java enum objects directly, so the native side is responsible for
   * creating the right constant.
   */
  private native DVParticipantState nativeGetState(long nativeThis);
  private native DVParticipantReasonCode nativeGetReasonCode(long nativeThis);
  private native int nativeGetSIPResultCode(long nativeThis);
  private native int nativeGetAllowedActions(long nativeThis);
  
  private native DVParticipantSelfVideoVisibility nativeGetSelfVideoVisibility(long nativeThis);
  private native DVParticipantVideoBroadcastState nativeGetVideoBroadcastState(long nativeThis);
  private native String nativeGetVideoLayout(long nativeThis);

  private native boolean nativeGetIsMaintenance(long nativeThis);
  private native boolean nativeGetIsHighPriority(long nativeThis);
  private native boolean nativeGetIsTaggingEnabled(long nativeThis);
  private native boolean nativeGetIsActiveSpeakerHighlightingEnabled(long nativeThis);
  private native boolean nativeGetIsOnHold(long nativeThis);
  private native boolean nativeGetIsAudioMute(long nativeThis);
  
  private native int nativeGetAudioMode(long nativeThis);
  private native int nativeGetVideoMode(long nativeThis);
  private native int nativeGetPresentationMode(long nativeThis);
  private native int nativeGetTextMode(long nativeThis);
  
  private native String nativeGetSpeakingLanguage(long nativeThis);
  private native String nativeGetTranslationLanguage(long nativeThis);
  private native String nativeGetTranscriptionLanguage(long nativeThis);
  
  private native DVRecordingSessionState nativeGetRecordingState(long nativeThis);
  
  private native void nativeHold(long nativeThis);
  private native void nativeResume(long nativeThis);
  private native void nativeHangup(long nativeThis);
  
  private native void nativeMute(long nativeThis);
  private native void nativeUnmute(long nativeThis);
  private native void nativeRemove(long nativeThis);
  
  private native void nativeHideSelfVideo(long nativeThis);
  private native void nativeShowSelfVideo(long nativeThis);
  private native void nativeStartVideoBroadcast(long nativeThis);
  private native void nativeStopVideoBroadcast(long nativeThis);
  
  private native void nativeModifyVideoLayout(long nativeThis, String layout);
  /**
   * Companion to nativeGetAllowedActions, answering for one action code rather than returning the
   * whole int.
   */
  private native boolean nativeIsActionAllowed(long nativeThis, int action);

  private native void nativeEnableTagging(long nativeThis, boolean value);

  private native void nativeEnableActiveSpeakerHighlighting(long nativeThis, boolean value);

  private native void nativeClick(long nativeThis, int x, int y, int width, int height);

  private native void nativeModifyVideoLayoutPane(long nativeThis, int pane, String layout);
  
  private native void nativeAudioMuteNotification(long nativeThis, boolean value);
  
  private native void nativeVideoMuteNotification(long nativeThis, boolean value);

  private native void nativeLocalRecordingNotification(long nativeThis, boolean value);

  /**
   * Takes the handle plus the three language strings in the same order setLanguage receives them.
   */
  private native void nativeSetLanguage(long nativeThis, String speakingLanguage, String translationLanguage, String transcriptionLanguage);
}
