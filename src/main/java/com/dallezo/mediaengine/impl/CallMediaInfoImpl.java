/*
 * Wraps a native call media-information object behind the CallMediaInfo interface, exposing audio
 * devices and rates, main and presentation video capture, playback and transmit figures, reception
 * status and echo statistics. All state is the single handle in nativeThis: every public getter
 * first checks it, throws AlreadyReleased when it is zero, and otherwise passes it to one matching
 * private native method that produces the value. release() frees the native object once and zeroes
 * the handle, and finalize() calls release() so that an object dropped without an explicit release
 * still frees it when collected. Getters therefore only work before release(); after it, each one
 * throws.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CallMediaInfo;
import com.dallezo.mediaengine.MEAudioReceptionStatus;
import com.dallezo.mediaengine.MEVideoReceptionStatus;
import com.dallezo.mediaengine.VideoDeviceStatus;

/**
 * Information about media streams in a call.
 */
class CallMediaInfoImpl implements CallMediaInfo {
	/**
	 * Non-zero while a native object is held; zero means there is no object or it was already
	 * released, and it is the value every guard tests. The constructor leaves it at its default of
	 * 0, and being protected it can be set by subclasses or other classes in this package.
	 */
	protected long nativeThis;		// handle of the native object

	/**
	 * Runs release() when the collector reclaims the object; because release() checks for zero, an
	 * earlier explicit release makes this call do nothing rather than free the same native object
	 * twice.
	 */
	protected void finalize()
	{
		release();
	}
	
	/**
	 * Builds a wrapper with no native object attached, so every getter throws AlreadyReleased
	 * until nativeThis holds a non-zero handle.
	 */
	public CallMediaInfoImpl() {
		super();
	}

	public void release() {
		// The zero check frees each handle at most once, so repeated release() calls and the later
		// finalize() call do nothing.
		if (nativeThis != 0) {
			nativeRelease(nativeThis);
			// Zeroing the handle after the native free is what makes later getters throw
			// AlreadyReleased and keeps a second nativeRelease from receiving the same handle.
			nativeThis = 0;
		}
	}
	
	public String getAudioCaptureDevice() {
		// Same guard as in every getter below: a zero handle means release() has run or no object
		// was attached, so the call fails with AlreadyReleased instead of handing 0 to native
		// code.
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetAudioCaptureDevice(nativeThis);
	}

	public int getAudioTransmitSamplingRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetAudioTransmitSamplingRate(nativeThis);
	}

	public String getAudioPlaybackDevice() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetAudioPlaybackDevice(nativeThis);
	}

	public int getAudioReceiveSamplingRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetAudioReceiveSamplingRate(nativeThis);
	}

	public String getVideoCaptureDevice() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoCaptureDevice(nativeThis);
	}

	/**
	 * The VideoDeviceStatus object is created on the native side and returned as is; the Java
	 * layer does no conversion or caching.
	 */
	public VideoDeviceStatus getVideoCaptureDeviceStatus() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoCaptureDeviceStatus(nativeThis);
	}

	public int getVideoCaptureWidth() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoCaptureWidth(nativeThis);
	}

	public int getVideoCaptureHeight() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoCaptureHeight(nativeThis);
	}

	/**
	 * The aspect ratio comes as a separate numerator and denominator, for example num 16 and denom
	 * 9 for 16:9. To get the ratio, divide as doubles: 16 / 9 in int arithmetic gives 1, not about
	 * 1.78, and a denominator of 0 in int division throws ArithmeticException.
	 */
	public int getVideoCapturePictureAspectRatioNum() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoCapturePictureAspectRatioNum(nativeThis);
	}

	public int getVideoCapturePictureAspectRatioDenom() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoCapturePictureAspectRatioDenom(nativeThis);
	}

	/**
	 * Capture frame rate is available in three forms, nominal, current and average, each a double
	 * read by its own native call with no scaling in Java.
	 */
	public double getVideoCaptureNominalRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoCaptureNominalRate(nativeThis);
	}

	public double getVideoCaptureCurrentRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoCaptureCurrentRate(nativeThis);
	}

	public double getVideoCaptureAverageRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoCaptureAverageRate(nativeThis);
	}

	/**
	 * Playback offers method, size, aspect ratio and current and average rate, but unlike capture
	 * it has no device status getter and no nominal rate getter.
	 */
	public String getVideoPlaybackMethod() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoPlaybackMethod(nativeThis);
	}

	public int getVideoPlaybackWidth() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoPlaybackWidth(nativeThis);
	}

	public int getVideoPlaybackHeight() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoPlaybackHeight(nativeThis);
	}

	public int getVideoPlaybackPictureAspectRatioNum() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoPlaybackPictureAspectRatioNum(nativeThis);
	}

	public int getVideoPlaybackPictureAspectRatioDenom() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoPlaybackPictureAspectRatioDenom(nativeThis);
	}

	public double getVideoPlaybackCurrentRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoPlaybackCurrentRate(nativeThis);
	}

	public double getVideoPlaybackAverageRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoPlaybackAverageRate(nativeThis);
	}

	/**
	 * Resolution constraints are plain ints passed through unchanged from native code; no value
	 * range is enforced in Java.
	 */
	public int getTransmitResolutionConstraint() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetTransmitResolutionConstraint(nativeThis);
	}

	public int getReceiveResolutionConstraint() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetReceiveResolutionConstraint(nativeThis);
	}

	/**
	 * Transmit width and height come from their own native calls, separate from the capture size
	 * read by getVideoCaptureWidth and getVideoCaptureHeight, so the two sizes can be compared.
	 */
	public int getVideoTransmitWidth() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoTransmitWidth(nativeThis);
	}

	public int getVideoTransmitHeight() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoTransmitHeight(nativeThis);
	}

	/**
	 * The presentation getters from here to getPresentationVideoTransmitHeight mirror the main
	 * video getters one for one, with the same return types, each backed by its own native method
	 * for the presentation stream.
	 */
	public String getPresentationVideoCaptureDevice() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoCaptureDevice(nativeThis);
	}

	public VideoDeviceStatus getPresentationVideoCaptureDeviceStatus() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoCaptureDeviceStatus(nativeThis);
	}

	public int getPresentationVideoCaptureWidth() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoCaptureWidth(nativeThis);
	}

	public int getPresentationVideoCaptureHeight() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoCaptureHeight(nativeThis);
	}

	public int getPresentationVideoCapturePictureAspectRatioNum() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoCapturePictureAspectRatioNum(nativeThis);
	}

	public int getPresentationVideoCapturePictureAspectRatioDenom() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoCapturePictureAspectRatioDenom(nativeThis);
	}

	public double getPresentationVideoCaptureNominalRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoCaptureNominalRate(nativeThis);
	}

	public double getPresentationVideoCaptureCurrentRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoCaptureCurrentRate(nativeThis);
	}

	public double getPresentationVideoCaptureAverageRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoCaptureAverageRate(nativeThis);
	}

	public String getPresentationVideoPlaybackMethod() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoPlaybackMethod(nativeThis);
	}

	public int getPresentationVideoPlaybackWidth() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoPlaybackWidth(nativeThis);
	}

	public int getPresentationVideoPlaybackHeight() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoPlaybackHeight(nativeThis);
	}

	public int getPresentationVideoPlaybackPictureAspectRatioNum() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoPlaybackPictureAspectRatioNum(nativeThis);
	}

	public int getPresentationVideoPlaybackPictureAspectRatioDenom() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoPlaybackPictureAspectRatioDenom(nativeThis);
	}

	public double getPresentationVideoPlaybackCurrentRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoPlaybackCurrentRate(nativeThis);
	}

	public double getPresentationVideoPlaybackAverageRate() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoPlaybackAverageRate(nativeThis);
	}

	public int getPresentationTransmitResolutionConstraint() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationTransmitResolutionConstraint(nativeThis);
	}

	public int getPresentationReceiveResolutionConstraint() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationReceiveResolutionConstraint(nativeThis);
	}

	public int getPresentationVideoTransmitWidth() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoTransmitWidth(nativeThis);
	}

	public int getPresentationVideoTransmitHeight() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetPresentationVideoTransmitHeight(nativeThis);
	}

	/**
	 * Video and audio reception status come back as MEVideoReceptionStatus and
	 * MEAudioReceptionStatus objects built in native code.
	 */
	public MEVideoReceptionStatus getVideoReceptionStatus() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoReceptionStatus(nativeThis);
	}

	public MEAudioReceptionStatus getAudioReceptionStatus() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetAudioReceptionStatus(nativeThis);
	}

	public String getVideoCaptureFormat() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetVideoCaptureFormat(nativeThis);
	}
	
	/**
	 * The echo figures differ in type: the reset count is an int, while echo attenuation, residual
	 * echo, echo coupling and mic audio level are doubles returned without scaling.
	 */
	public int getAECResets() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetAECResets(nativeThis);
	}

	public double getEchoAttenuation() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetEchoAttenuation(nativeThis);
	}

	public double getResidualEcho() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetResidualEcho(nativeThis);
	}

	public double getEchoCoupling() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetEchoCoupling(nativeThis);
	}

	public double getMicAudioLevel() {
		if (0 == nativeThis) throw new AlreadyReleased();
		return nativeGetMicAudioLevel(nativeThis);
	}
	//////////////////////////////////////////////////////////////////////
	// JNI native methods.

	private native void nativeRelease(long nativeThis);
	/**
	 * Each native method takes the handle as a parameter rather than reading the field, so the
	 * Java guard alone decides whether a handle reaches native code; each public getter pairs with
	 * exactly one of these methods, and release() with nativeRelease.
	 */
	private native int nativeGetAECResets(long nativeThis);
	private native double nativeGetEchoAttenuation(long nativeThis);
	private native double nativeGetResidualEcho(long nativeThis);
	private native double nativeGetEchoCoupling(long nativeThis);
	private native double nativeGetMicAudioLevel(long nativeThis);
	private native String nativeGetAudioCaptureDevice(long nativeThis);
	private native int nativeGetAudioTransmitSamplingRate(long nativeThis);
	private native String nativeGetAudioPlaybackDevice(long nativeThis);
	private native int nativeGetAudioReceiveSamplingRate(long nativeThis);
	private native String nativeGetVideoCaptureDevice(long nativeThis);
	private native VideoDeviceStatus nativeGetVideoCaptureDeviceStatus(long nativeThis);
	private native int nativeGetVideoCaptureWidth(long nativeThis);
	private native int nativeGetVideoCaptureHeight(long nativeThis);
	private native int nativeGetVideoCapturePictureAspectRatioNum(long nativeThis);
	private native int nativeGetVideoCapturePictureAspectRatioDenom(long nativeThis);
	private native double nativeGetVideoCaptureNominalRate(long nativeThis);
	private native double nativeGetVideoCaptureCurrentRate(long nativeThis);
	private native double nativeGetVideoCaptureAverageRate(long nativeThis);
	private native String nativeGetVideoPlaybackMethod(long nativeThis);
	private native int nativeGetVideoPlaybackWidth(long nativeThis);
	private native int nativeGetVideoPlaybackHeight(long nativeThis);
	private native int nativeGetVideoPlaybackPictureAspectRatioNum(long nativeThis);
	private native int nativeGetVideoPlaybackPictureAspectRatioDenom(long nativeThis);
	private native double nativeGetVideoPlaybackCurrentRate(long nativeThis);
	private native double nativeGetVideoPlaybackAverageRate(long nativeThis);
	private native int nativeGetTransmitResolutionConstraint(long nativeThis);
	private native int nativeGetReceiveResolutionConstraint(long nativeThis);
	private native int nativeGetVideoTransmitWidth(long nativeThis);
	private native int nativeGetVideoTransmitHeight(long nativeThis);
	private native String nativeGetPresentationVideoCaptureDevice(long nativeThis);
	private native VideoDeviceStatus nativeGetPresentationVideoCaptureDeviceStatus(long nativeThis);
	private native int nativeGetPresentationVideoCaptureWidth(long nativeThis);
	private native int nativeGetPresentationVideoCaptureHeight(long nativeThis);
	private native int nativeGetPresentationVideoCapturePictureAspectRatioNum(long nativeThis);
	private native int nativeGetPresentationVideoCapturePictureAspectRatioDenom(long nativeThis);
	private native double nativeGetPresentationVideoCaptureNominalRate(long nativeThis);
	private native double nativeGetPresentationVideoCaptureCurrentRate(long nativeThis);
	private native double nativeGetPresentationVideoCaptureAverageRate(long nativeThis);
	private native String nativeGetPresentationVideoPlaybackMethod(long nativeThis);
	private native int nativeGetPresentationVideoPlaybackWidth(long nativeThis);
	private native int nativeGetPresentationVideoPlaybackHeight(long nativeThis);
	private native int nativeGetPresentationVideoPlaybackPictureAspectRatioNum(long nativeThis);
	private native int nativeGetPresentationVideoPlaybackPictureAspectRatioDenom(long nativeThis);
	private native double nativeGetPresentationVideoPlaybackCurrentRate(long nativeThis);
	private native double nativeGetPresentationVideoPlaybackAverageRate(long nativeThis);
	private native int nativeGetPresentationTransmitResolutionConstraint(long nativeThis);
	private native int nativeGetPresentationReceiveResolutionConstraint(long nativeThis);
	private native int nativeGetPresentationVideoTransmitWidth(long nativeThis);
	private native int nativeGetPresentationVideoTransmitHeight(long nativeThis);
	private native MEVideoReceptionStatus nativeGetVideoReceptionStatus(long nativeThis);
	private native MEAudioReceptionStatus nativeGetAudioReceptionStatus(long nativeThis);
	private native String nativeGetVideoCaptureFormat(long nativeThis);
}
