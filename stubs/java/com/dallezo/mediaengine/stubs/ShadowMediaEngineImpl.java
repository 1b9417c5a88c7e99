// Stand-in for the native media engine (the JNI library behind com.dallezo.mediaengine.impl), which
// can't be had here: the natives of MediaEngineImpl on the start-up path, up to the licence check.
package com.dallezo.mediaengine.stubs;

import com.dallezo.mediaengine.Licensing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.dallezo.mediaengine.impl.MediaEngineImpl")
public class ShadowMediaEngineImpl {

    @Implementation
    protected void nativeSetAppFilesPath(long nativeThis, String path) {
    }

    @Implementation
    protected void nativeInitialize(long nativeThis, String profile) {
    }

    @Implementation
    protected String nativeGetVersion(long nativeThis) {
        return "0.0 (stand-in, no native media engine)";
    }

    @Implementation
    protected String nativeGetBuildDate(long nativeThis) {
        return "none (stand-in)";
    }

    @Implementation
    protected Licensing nativeGetLicensing(long nativeThis) {
        return (Licensing) ShadowMediaEngineLibrary.newImpl("LicensingImpl");
    }

    @Implementation
    protected void nativeTerminate(long nativeThis) {
    }

    @Implementation
    protected void nativeRelease(long nativeThis) {
    }
}
