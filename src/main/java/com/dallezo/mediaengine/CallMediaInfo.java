/*
 * Read-only media statistics for a call: reception status and sampling rates; capture, playback
 * and transmit figures for the main video and, under a Presentation prefix, for the presentation
 * stream; and audio device names with microphone level and echo measures. Frame rates are doubles,
 * while sizes, aspect ratio parts and constraints are ints.
 */
package com.dallezo.mediaengine;

public interface CallMediaInfo extends MediaEngineObject
  {
  MEVideoReceptionStatus getVideoReceptionStatus();
  int getReceiveResolutionConstraint();
  MEAudioReceptionStatus getAudioReceptionStatus();
  int getAudioReceiveSamplingRate();

  double getVideoCaptureAverageRate();
  double getVideoCaptureCurrentRate();
  double getVideoCaptureNominalRate();
  int getVideoCaptureHeight();
  /**
   * The aspect ratio comes as two ints; a numerator of 16 and a denominator of 9 give 16/9 ≈ 1.78,
   * so divide them as doubles, because integer division would give 1.
   */
  int getVideoCapturePictureAspectRatioDenom();
  int getVideoCapturePictureAspectRatioNum();
  int getVideoCaptureWidth();
  VideoDeviceStatus getVideoCaptureDeviceStatus();
  String getVideoCaptureDevice();
  double getVideoPlaybackAverageRate();
  double getVideoPlaybackCurrentRate();
  int getVideoPlaybackHeight();
  int getVideoPlaybackPictureAspectRatioDenom();
  int getVideoPlaybackPictureAspectRatioNum();
  int getVideoPlaybackWidth();
  String getVideoPlaybackMethod();
  int getTransmitResolutionConstraint();
  int getAudioTransmitSamplingRate();
  
  /**
   * Repeats the video capture, playback and resolution-constraint getters for the presentation
   * stream.
   */
  double getPresentationVideoCaptureAverageRate();
  double getPresentationVideoCaptureCurrentRate();
  double getPresentationVideoCaptureNominalRate();
  int getPresentationVideoCaptureHeight();
  int getPresentationVideoCapturePictureAspectRatioDenom();
  int getPresentationVideoCapturePictureAspectRatioNum();
  int getPresentationVideoCaptureWidth();
  VideoDeviceStatus getPresentationVideoCaptureDeviceStatus();
  String getPresentationVideoCaptureDevice();
  double getPresentationVideoPlaybackAverageRate();
  double getPresentationVideoPlaybackCurrentRate();
  int getPresentationVideoPlaybackHeight();
  int getPresentationVideoPlaybackPictureAspectRatioDenom();
  int getPresentationVideoPlaybackPictureAspectRatioNum();
  int getPresentationVideoPlaybackWidth();
  String getPresentationVideoPlaybackMethod();
  int getPresentationReceiveResolutionConstraint();
  int getPresentationTransmitResolutionConstraint();
  
  String getAudioCaptureDevice();
  String getAudioPlaybackDevice();
  double getMicAudioLevel();
  double getEchoAttenuation();
  double getEchoCoupling();
  double getResidualEcho();
  int getAECResets();
  
  /**
   * Transmit sizes are reported apart from capture sizes, so the sent picture can be compared with
   * the captured one.
   */
  int getVideoTransmitWidth();
  int getVideoTransmitHeight();
  int getPresentationVideoTransmitWidth();
  int getPresentationVideoTransmitHeight();
  
  String getVideoCaptureFormat();
  }
