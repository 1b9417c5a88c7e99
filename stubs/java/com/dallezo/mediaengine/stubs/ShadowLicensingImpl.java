// Stand-in for the native media engine (the JNI library behind com.dallezo.mediaengine.impl), which
// can't be had here: its licensing refuses, always, so nothing passes the app's licence check.
package com.dallezo.mediaengine.stubs;

import com.dallezo.mediaengine.MELicenseStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.dallezo.mediaengine.impl.LicensingImpl")
public class ShadowLicensingImpl {

    @Implementation
    protected MELicenseStatus nativeGetStatus(long nativeThis) {
        return MELicenseStatus.MEL_MISSING_OR_INVALID_LICENSE;
    }

    @Implementation
    protected void nativeRelease(long nativeThis) {
    }
}
