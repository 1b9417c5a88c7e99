package com.dallezo.mediaengine;

/**
 * @brief Interface to control audio, video, and camera on a per-call basis.
 */
public interface MediaControls extends MediaEngineObject
{
   /**
    * Enable CameraType camera on the next call.
    * This method must be called before the call is attempted or no change to camera will occur. NOP in case of calls in progress.
    */
   public void selectCamera(CameraType cameraSelection);

   /**
    * Use this method to tell whether a particular camera is available.
    */
   public boolean isCameraAvailable(CameraType cameraSelection);

   /**
    * Use this method to determine which camera profile is active.
    */
   public CameraType getCurrentCamera();

   /**
    * Use this method to mute the audio input channel during a call.
    */
   public void setAudioInputMute(boolean audioMute);

   /**
    * Use this method to determine whether audio input is mute during the call.
    */
   public boolean getAudioInputMute();

   /**
    * Use this method to mute the audio output channel during a call.
    */
   public void setAudioOutputMute(boolean audioMute);

   /**
    * Use this method to determine whether audio output is mute during the call.
    */
   public boolean getAudioOutputMute();

   /**
    * Use this method to mute or unmute the camera during a call.
    */
   public void setVideoMute(boolean videoMute);

   /**
    * On Android system to emulate video input as one of testing methods This
    * method can be useful in sending Video even if no Camera is connected to
    * Android or device.
    * 
    * @param simulate
    *           If true video input will be emulated, otherwise real camera will
    *           be used
    * */
   public void simulateVideoInputDevice(boolean simulate);

   /**
    * Set path top vidio input file which contain test .264 video.
    * 
    * @param fileName
    *           The string contains path to .264 file .
    * */
   public void setVideoSourceFile(String fileName);

   /**
    * Set path top audio input file.<br>
    * Audio input supports  .mp3 files
    * 
    * @param fileName
    *           The string contains path to .mp3 file
    * */
   public void setAudioSourceFile(String fileName);

   /**
    * Use this method to determine whether video is mute during the call.
    */
   public boolean getVideoMute();

   /**
    * Use this method to start ringing.
    */
   public void startRinging();

   /**
    * Use this method to stop ringing.
    */
   public void stopRinging();

   /**
    * Use this method to set an audio file to use in place of ringing.
    */
   public void setRingtoneFile(String expandedPath);

   /**
    * Use this method to retrieve the current audio file to use in place of ringing.
    */
   public String getRingtoneFile();

   /**
    * Use this method to retrieve the video window handles.
    */
   public WindowHandles getPreviewWindowHandles();

   /**
    * Use this method to enable or disable the use of acoustic echo cancellation.
    */
   public void setAcousticEchoCancellation(boolean aec);

   /**
    * Use this method to retrieve the current state of acoustic echo cancellation.
    */
   public boolean getAcousticEchoCancellation();

   /**
    * Use this method to enable control of the system microphone gain, if possible. Default value is false.
    */
   public void setMicrophoneGainControl(boolean onOff);

   /**
    * Use this method to retrieve state of microphone gain control.
    */
   public boolean getMicrophoneGainControl();

   /**
    * Use this method to retrieve the average microphone speech level over a one audio packet reporting period (20ms typically) in DBfs.
    * 0 dbfs is full scale signal and anything above that is clipping.
    */
   public int getAverageSpeechLevel();

   /**
    * Use this method to set whether outgoing and incoming calls start with video mute on.
    */
   public void setStartCallsWithVideoMuteOn(boolean startWithVideoMuteOn);

   /**
    * Use this method to get whether outgoing and incoming calls start with video mute on.
    */
   public boolean getStartCallsWithVideoMuteOn();

   /**
    * Use this method to set whether the Media Engine will seek to place the remote video in the center of the presentation window or not .
    */
   public void setCenterRemoteVideo(boolean centerRemoteVideo);

   /**
    * Use this method to get whether the Media Engine is configured to place the remote video in the center of the presentation window or not .
    */
   public boolean getCenterRemoteVideo();

   /**
    * Use this method to sets the orientation state (portrait/landscape) of the player.
    */
   public void setOrientation(DVOrientation orientation);

   /**
    * Use this method to get the orientation state (portrait/landscape) of the player.
    */
   public DVOrientation getOrientation();

   /**
    * Use this method to obtain whether camera is availabl or not.
    */
   public boolean getCameraAcquired();

   /**
    * Use this method to set whether optimized data sharing is used or not. This option is used for content distribution (slides, documents) and provides the benefit of much reduced bandwidth usage and delivery time.
    */
   public void setOptimizeDataSharing(boolean dataSharingOn);

   /**
    * Use this method to get whether optimized data sharing is used or not.
    */
   public boolean getOptimizeDataSharing();

   /**
    * Sets choice to be used when AEC and MS Noise Gate are applied.
    * This parameter is not acted on if set during an on going call.
    * Default value is true (i.e. use MS Noise Gate)
    */
   public void setAECDefault(boolean aECAndNoiseGate);
}
