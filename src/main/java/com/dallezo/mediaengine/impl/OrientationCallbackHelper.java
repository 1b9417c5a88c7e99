/*
 * Extends Android's OrientationEventListener, passing a context and sensor rate to its
 * constructor, and declares a native callback taking the orientation angle.
 */
package com.dallezo.mediaengine.impl;

import android.view.OrientationEventListener;

class OrientationCallbackHelper extends OrientationEventListener {
        private OrientationCallbackHelper(android.content.Context context, int rate) {
                super(context, rate);
        }

        public void onOrientationChanged(int orientation) {
        }

        private native void nativeOnOrientationChanged(int orientation);
}
