/*
 * Exposes one native device's identity, type and flags, plus per-device metering, all read or
 * changed through the handle in nativeThis. Every method except release, finalize and toString
 * checks the handle and throws AlreadyReleased after release. toString delegates to getUniqueId,
 * so it also throws after release.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVDeviceType;
import com.dallezo.mediaengine.Device;

class DeviceImpl implements Device {
	
	/**
	 * Native address; zero after release. The public calls check it before use.
	 */
	protected long nativeThis;
	
	/**
	 * Runs when the object is garbage-collected and frees the native side if release was never
	 * called. The zeroed handle makes it a no-op otherwise.
	 */
	protected void finalize() {
		release();
	}

	public void release() {
		// Zeroing after the free stops a second release or finalize from freeing the same address
		// again.
		if (nativeThis != 0) {
			nativeRelease(nativeThis);
			nativeThis = 0;
		}
	}

	public String getUniqueId() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetUniqueId(nativeThis);
	}

	public String getCompositeIdentifier() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetCompositeIdentifier(nativeThis);
	}

	public String getName() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetName(nativeThis);
	}

	public DVDeviceType getType() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetType(nativeThis);
	}

	public boolean getIsExcluded() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetIsExcluded(nativeThis);
	}

	public String getDriverVersion() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetDriverVersion(nativeThis);
	}

	public boolean getIsInternal() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetIsInternal(nativeThis);
	}

	public void editProperties(int properties) {
		// The properties int is passed to native unchanged; its bits are not interpreted in Java.
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeEditProperties(nativeThis, properties);
	}

	public int getIndicators() {
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeGetIndicators(nativeThis);
	}

	public void enableMetering(int interval) {
		// The interval goes to native as the update interval.
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeEnableMetering(nativeThis, interval);
	}

	public double queryMeteringValue(int meteringId) {
		// Reads the current value for one metering id. Java keeps no cache, so each call goes to
		// native.
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeQueryMeteringValue(nativeThis, meteringId);
	}

	public void disableMetering(int interval) {
		// The int passed here reaches native as a metering id.
		if (nativeThis == 0) throw new AlreadyReleased();
		nativeDisableMetering(nativeThis, interval);
	}

	public boolean isMeteringEnabled(int meteringId) {
		// Reports per metering id, as answered natively.
		if (nativeThis == 0) throw new AlreadyReleased();
		return nativeIsMeteringEnabled(nativeThis, meteringId);
	}

	public String toString() {
		// Unlike Object's default, this calls native and throws AlreadyReleased on a released
		// device. Logging or string-building a released device therefore fails.
		return getUniqueId();
	}

	private native String nativeGetUniqueId(long nativeThis);

	private native String nativeGetCompositeIdentifier(long nativeThis);

	private native String nativeGetName(long nativeThis);

	private native DVDeviceType nativeGetType(long nativeThis);

	private native boolean nativeGetIsExcluded(long nativeThis);

	private native String nativeGetDriverVersion(long nativeThis);

	private native boolean nativeGetIsInternal(long nativeThis);

	private native void nativeEditProperties(long nativeThis, int devEdit);

	private native int nativeGetIndicators(long nativeThis);

	private native void nativeEnableMetering(long nativeThis, int updateInterval);

	private native double nativeQueryMeteringValue(long nativeThis, int meteringID);

	private native void nativeDisableMetering(long nativeThis, int meteringID);

	private native boolean nativeIsMeteringEnabled(long nativeThis, int meteringID);

	private native void nativeRelease(long nativeThis);
}
