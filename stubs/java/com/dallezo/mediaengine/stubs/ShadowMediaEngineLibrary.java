// Stand-in for the native media engine (the JNI library behind com.dallezo.mediaengine.impl), which
// can't be had here: no library is loaded, and the engine it hands out is a MediaEngineImpl with a
// handle that only these shadows know.
package com.dallezo.mediaengine.stubs;

import android.content.Context;

import com.dallezo.mediaengine.MediaEngine;
import com.dallezo.mediaengine.MediaEngineLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaEngineLibrary.class)
public class ShadowMediaEngineLibrary {

    /** The one handle the stand-in gives its objects; any value but 0 works. */
    static final long HANDLE = 1;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void nativeSetBreakpadPath(String path) {
    }

    @Implementation
    protected static MediaEngine nativeCreateMediaEngine(Context context) {
        return (MediaEngine) newImpl("MediaEngineImpl");
    }

    /** An object of the package-private impl class, holding the handle, as native code makes them. */
    static Object newImpl(String implClassName) {
        try {
            Object impl = ReflectionHelpers.callConstructor(Class.forName("com.dallezo.mediaengine.impl." + implClassName));
            ReflectionHelpers.setField(impl, "nativeThis", HANDLE);
            return impl;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
