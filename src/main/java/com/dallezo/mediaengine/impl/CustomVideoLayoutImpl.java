/*
 * Forwards a custom video layout's reads and pane edits to a native object through the handle in
 * nativeThis. After release, every method except release throws AlreadyReleased. The int arguments
 * for sizes, order and selectability pass through with no Java-side range checks, so the native
 * side enforces any limits.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.CustomVideoLayout;
import com.dallezo.mediaengine.DVCustomVideoLayoutVideoSource;
import com.dallezo.mediaengine.Participant;

class CustomVideoLayoutImpl implements CustomVideoLayout {

    /**
     * Native address, zero once released. Every method except release checks it before use.
     */
    protected long nativeThis;

    @Override
    protected void finalize() {
        release();
    }

    @Override
    public void release() {
        if (nativeThis != 0) {
            nativeRelease(nativeThis);
            nativeThis = 0;
        }
    }

    @Override
    public int getLogicalWidth() {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        return nativeGetLogicalWidth(nativeThis);
    }

    @Override
    public int getLogicalHeight() {
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        return nativeGetLogicalHeight(nativeThis);
    }

    @Override
    public void addPane(DVCustomVideoLayoutVideoSource videoSource,
            Participant participant, int width, int height, int order,
            int selectability) {
        // The video source, the participant and the four ints are forwarded in the same order to
        // nativeAddPane. Nothing, including a null participant, is checked in Java.
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        nativeAddPane(nativeThis, videoSource, participant, width, height,
                order, selectability);
    }

    @Override
    public void removePane(int width, int height) {
        // A pane is named only by this width and height pair. What happens when no pane matches is
        // decided natively.
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        nativeRemovePane(nativeThis, width, height);
    }

    @Override
    public void editPane(int width, int height, int etmWidth, int etmHeight,
            int order, int selectability) {
        // The first pair of ints names the pane to change, and the etm pair, order and
        // selectability carry the new values, all passed unchanged.
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        nativeEditPane(nativeThis, width, height, etmWidth, etmHeight, order,
                selectability);
    }

    @Override
    public void apply() {
        // Takes no arguments. Any pane changes it acts on are held on the native side, not in this
        // class.
        if (nativeThis == 0) {
            throw new AlreadyReleased();
        }
        nativeApply(nativeThis);
    }

    // JNI methods

    private native int nativeGetLogicalWidth(long nativeThis);

    private native int nativeGetLogicalHeight(long nativeThis);

    private native void nativeAddPane(long nativeThis,
            DVCustomVideoLayoutVideoSource videoSource, Participant participant,
            int width, int height, int order, int selectability);

    private native void nativeRemovePane(long nativeThis, int width, int height);

    private native void nativeEditPane(long nativeThis, int width, int height,
            int etmWidth, int etmHeight, int order, int selectability);

    private native void nativeApply(long nativeThis);

    private native void nativeRelease(long nativeThis);
}
