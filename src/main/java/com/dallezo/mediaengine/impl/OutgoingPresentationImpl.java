/*
 * Wraps a native outgoing presentation whose handle is held in nativeThis, letting callers start
 * an image presentation, stop it, and read its state, type and reason code. Every public method
 * except release reads the handle once, throws AlreadyReleased if it is zero, and otherwise
 * forwards to a private native method. release silently skips a zero handle, and finalize calls
 * release when the garbage collector reclaims the object.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.DVPresentationReasonCode;
import com.dallezo.mediaengine.DVPresentationState;
import com.dallezo.mediaengine.DVPresentationType;

class OutgoingPresentationImpl implements com.dallezo.mediaengine.OutgoingPresentation {
        protected void finalize() {
                release();
        }

        public void release() {
                long tmp = nativeThis;
                if (tmp != 0) {
                        nativeRelease(tmp);
                }
        }

        public void startImagePresentation() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeStartImagePresentation(tmp);
        }

        public void stopPresentation() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                nativeStopPresentation(tmp);
        }

        public DVPresentationReasonCode getReasonCode() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetReasonCode(tmp);
        }

        public DVPresentationState getPresentationState() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetPresentationState(tmp);
        }

        public DVPresentationType getPresentationType() {
                long tmp = nativeThis;
                if (tmp == 0) {throw new AlreadyReleased();}
                return nativeGetPresentationType(tmp);
        }

        private native DVPresentationState nativeGetPresentationState(long tmp);
        private native DVPresentationType nativeGetPresentationType(long tmp);
        private native DVPresentationReasonCode nativeGetReasonCode(long tmp);
        private native void nativeRelease(long tmp);
        private native void nativeStartImagePresentation(long tmp);
        private native void nativeStopPresentation(long tmp);

        /**
         * Handle to the native presentation. A value of 0 makes every method except release throw
         * AlreadyReleased. No method in this class assigns it.
         */
        protected long nativeThis;
}
