/*
 * Wraps a native media-controls object behind the MediaControls interface. Each public method
 * checks the handle in nativeThis and, while it is nonzero, passes it with the caller's arguments
 * to one matching private native method, returning that method's result unchanged. After release
 * clears the handle, every public method except release throws AlreadyReleased, so all calls must
 * come before release. The settings cover audio and video mute, camera choice, orientation, echo
 * cancellation, gain control, source files and the ringtone.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CameraType;
import com.dallezo.mediaengine.DVOrientation;
import com.dallezo.mediaengine.MediaControls;
import com.dallezo.mediaengine.WindowHandles;

class MediaControlsImpl implements MediaControls
{
	/**
	 * Handle to the native object, passed as the first argument of every native call; zero marks
	 * the wrapper as released. No code in this class ever sets it to a nonzero value, and while it
	 * is zero every public method other than release throws AlreadyReleased.
	 */
	protected long nativeThis;

	/**
	 * Calls release when the garbage collector finalizes the object, so a wrapper dropped without
	 * release still frees its native object. If release already ran, the zero handle turns this
	 * into a no-op.
	 */
	protected void finalize() { release(); }
	@Override
	public void release() {
		// The zero check means repeated release calls, including the one from finalize, skip the
		// native call, so this wrapper frees its native object at most once.
		if (nativeThis != 0)
			nativeRelease(nativeThis);
		// Clearing the handle after freeing it makes later accessor calls throw AlreadyReleased
		// instead of passing a freed handle to native code.
		nativeThis = 0;
	}

	@Override
	public WindowHandles getPreviewWindowHandles() {
		// The same zero check opens every accessor below; without it a released wrapper would hand
		// a zero handle to native code.
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetPreviewWindowHandles(nativeThis);
	}

	@Override
	public void simulateVideoInputDevice(boolean simulate) {
		// The flag is passed straight through, and no Java field records whether simulation is on.
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSimulateVideoInputDevice(nativeThis, simulate);
	}

	@Override
	public void setVideoSourceFile(String filePath) {
		if (nativeThis == 0) throw new AlreadyReleased();
		// The path goes to native code as given; nothing here checks it for null or for an
		// existing file.
		nativeSetVideoSourceFile(nativeThis, filePath);
	}

	@Override
	public boolean getAudioInputMute() {
		if (nativeThis == 0) throw new AlreadyReleased();
		// Mute state lives only in the native object and this wrapper caches nothing, so every
		// getter queries native code again.
		return nativeGetAudioInputMute(nativeThis);
	}

	@Override
	public void setAudioInputMute(boolean mute) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetAudioInputMute(nativeThis, mute);
	}

	@Override
	public boolean getAudioOutputMute() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetAudioOutputMute(nativeThis);
	}

	@Override
	public void setAudioOutputMute(boolean mute) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetAudioOutputMute(nativeThis, mute);
	}

	@Override
	public boolean getVideoMute() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetVideoMute(nativeThis);
	}

	@Override
	public void setVideoMute(boolean mute) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetVideoMute(nativeThis, mute);
	}
	
	@Override
	public boolean getOptimizeDataSharing() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetOptimizeDataSharing(nativeThis);
	}

	@Override
	public void setOptimizeDataSharing(boolean enable) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetOptimizeDataSharing(nativeThis, enable);
	}
	
	@Override
	public boolean getCameraAcquired() {
		if (nativeThis == 0) throw new AlreadyReleased();
		// This class has no setter for this value; it can only be read.
		return nativeGetCameraAcquired(nativeThis);
	}

	@Override
	public boolean getStartCallsWithVideoMuteOn() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetStartCallsWithVideoMuteOn(nativeThis);
	}

	@Override
	public void setStartCallsWithVideoMuteOn(boolean enable) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetStartCallsWithVideoMuteOn(nativeThis, enable);
	}

	@Override
	public DVOrientation getOrientation() {
		if (nativeThis == 0) throw new AlreadyReleased();
		// Orientation crosses into native code as a DVOrientation object; a null argument is not
		// rejected on the Java side.
		return nativeGetOrientation(nativeThis);
	}
	@Override
	public void setOrientation(DVOrientation orientation) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetOrientation(nativeThis, orientation);
	}
	
	@Override
	public boolean getAcousticEchoCancellation() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetAcousticEchoCancellation(nativeThis);
	}

	@Override
	public void setAcousticEchoCancellation(boolean aec) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetAcousticEchoCancellation(nativeThis, aec);
	}

	@Override
	public boolean getCenterRemoteVideo() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetCenterRemoteVideo(nativeThis);
	}
	@Override
	public void setCenterRemoteVideo(boolean center) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetCenterRemoteVideo(nativeThis, center);
	}

	@Override
	public void setAudioSourceFile(String filePath) {
		if (nativeThis == 0) throw new AlreadyReleased();
		// Like setVideoSourceFile, the path is forwarded without any Java-side checks.
		nativeSetAudioSourceFile(nativeThis, filePath);
	}

	@Override
	public String getRingtoneFile() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetRingtoneFile(nativeThis);
	}
	@Override
	public void setRingtoneFile(String filePath) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetRingtoneFile(nativeThis, filePath);
	}

	@Override
	public void startRinging() {
		if (nativeThis == 0) throw new AlreadyReleased();
		// Starting and stopping ringing are separate native calls, and nothing here tracks whether
		// ringing is in progress, so stopRinging is forwarded even if startRinging was never
		// called.
		nativeStartRinging(nativeThis);
	}
	@Override
	public void stopRinging() {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeStopRinging(nativeThis);
	}

	@Override
	public boolean getMicrophoneGainControl() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetMicrophoneGainControl(nativeThis);
	}
	@Override
	public void setMicrophoneGainControl(boolean enable) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetMicrophoneGainControl(nativeThis, enable);
	}
	
	@Override
	public int getAverageSpeechLevel() {
		if (nativeThis == 0) throw new AlreadyReleased();
		// The int comes back from native code unchanged; no range is enforced here.
		return nativeGetAverageSpeechLevel(nativeThis);
	}
	
	@Override
	public void setAECDefault (boolean enable) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSetAECDefault(nativeThis, enable);
	}
	
	@Override
	public CameraType getCurrentCamera() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetCurrentCamera(nativeThis);
	}
	@Override
	public boolean isCameraAvailable(CameraType cameraType) {
		if (nativeThis == 0) throw new AlreadyReleased();
		// isCameraAvailable and selectCamera are independent calls; selectCamera does not check
		// availability first, so a caller who needs that check must call isCameraAvailable itself.
		return nativeIsCameraAvailable(nativeThis, cameraType);
	}
	@Override
	public void selectCamera(CameraType cameraType) {
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeSelectCamera(nativeThis, cameraType);
	}

	/**
	 * Each native method takes the handle as an explicit first parameter rather than reading the
	 * field, and each public method above calls exactly one of them.
	 */
	private native void nativeRelease(long nativeThis);
	private native WindowHandles nativeGetPreviewWindowHandles(long nativeThis);
	private native void nativeSimulateVideoInputDevice(long nativeThis, boolean simulate);
	private native void nativeSetVideoSourceFile(long nativeThis, String filePath);
	private native boolean nativeGetAudioInputMute(long nativeThis);
	private native void nativeSetAudioInputMute(long nativeThis, boolean mute);
	private native boolean nativeGetAudioOutputMute(long nativeThis);
	private native void nativeSetAudioOutputMute(long nativeThis, boolean mute);
	private native boolean nativeGetVideoMute(long nativeThis);
	private native void nativeSetVideoMute(long nativeThis, boolean mute);
	private native boolean nativeGetOptimizeDataSharing(long nativeThis);
	private native void nativeSetOptimizeDataSharing(long nativeThis, boolean enable);
	private native boolean nativeGetCameraAcquired(long nativeThis);
	private native boolean nativeGetStartCallsWithVideoMuteOn(long nativeThis);
	private native void nativeSetStartCallsWithVideoMuteOn(long nativeThis, boolean enable);
	private native DVOrientation nativeGetOrientation(long nativeThis);
	private native void nativeSetOrientation(long nativeThis, DVOrientation orientation);
	private native boolean nativeGetAcousticEchoCancellation(long nativeThis);
	private native void nativeSetAcousticEchoCancellation(long nativeThis, boolean aec);
	private native boolean nativeGetCenterRemoteVideo(long nativeThis);
	private native void nativeSetCenterRemoteVideo(long nativeThis, boolean center);
	private native void nativeSetAudioSourceFile(long nativeThis, String filePath);
	private native String nativeGetRingtoneFile(long nativeThis);
	private native void nativeSetRingtoneFile(long nativeThis, String filePath);
	private native void nativeStartRinging(long nativeThis);
	private native void nativeStopRinging(long nativeThis);
	private native boolean nativeGetMicrophoneGainControl(long nativeThis);
	private native void nativeSetMicrophoneGainControl(long nativeThis, boolean enable);
	private native int nativeGetAverageSpeechLevel(long nativeThis);
	private native void nativeSetAECDefault (long nativeThis, boolean enable);
	private native CameraType nativeGetCurrentCamera(long nativeThis);
	private native boolean nativeIsCameraAvailable(long nativeThis, CameraType cameraType);
	private native void nativeSelectCamera(long nativeThis, CameraType cameraType);
}
