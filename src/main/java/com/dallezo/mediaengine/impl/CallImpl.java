/*
 * Wraps one native call object behind the Call interface, holding its handle in nativeThis and
 * forwarding each call operation and property to a matching private native method. Each of those
 * public methods first checks that the handle is nonzero, passes it to the native method, and
 * throws AlreadyReleased once release has set the handle to zero. release can run more than once,
 * explicitly or from finalize, because it zeroes the handle after freeing it. Listener
 * registration does not touch the handle. The fireOn methods walk the current listener list and
 * hand EventDispatchHelper one Runnable per listener, which reports this call and the values given
 * to the fire method.
 */
package com.dallezo.mediaengine.impl;

import android.view.Surface;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.CallEventListener;
import com.dallezo.mediaengine.CallInfo;
import com.dallezo.mediaengine.Certificate;
import com.dallezo.mediaengine.DTMFDigit;
import com.dallezo.mediaengine.DTMFTransmissionMode;
import com.dallezo.mediaengine.DVCallMode;
import com.dallezo.mediaengine.DVCallReasonCode;
import com.dallezo.mediaengine.DVCallState;
import com.dallezo.mediaengine.DVPresentationReasonCode;
import com.dallezo.mediaengine.DVPresentationState;
import com.dallezo.mediaengine.DVRemotePeerType;
import com.dallezo.mediaengine.FECCManager;
import com.dallezo.mediaengine.IncomingPresentation;
import com.dallezo.mediaengine.OutgoingPresentation;
import com.dallezo.mediaengine.SIPSubType;
import com.dallezo.mediaengine.TextManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Package-private, so code outside com.dallezo.mediaengine.impl reaches this class only through
 * the Call interface.
 */
class CallImpl implements Call {
    /**
     * Handle of the native call object, where zero means there is no native object to use. Each
     * guarded method tests it before any native call. It is protected and non-final, so code in
     * this package or a subclass can assign it. After release sets it back to zero, every guarded
     * method throws rather than passing a freed handle to native code.
     */
    protected long nativeThis;

    /**
     * Runs when the garbage collector reclaims this object. release checks for zero, so a call
     * that was already released explicitly is not freed a second time here. If nothing calls
     * release, the native object lives until collection, whose timing the runtime does not
     * promise.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
    }

    /**
     * Unlike every other call operation here, a second call finds the handle at zero and does
     * nothing instead of throwing AlreadyReleased.
     */
    @Override
    public void release() {
        if (nativeThis != 0) {
            // The native release must come before zeroing, because zeroing first would hand 0 to
            // nativeRelease and leave the real native object unfreed.
            nativeRelease(nativeThis);
            // From here on every guarded method throws AlreadyReleased. Listeners stay registered,
            // since the listener list is independent of the handle.
            nativeThis = 0;
        }
    }

    /**
     * Every call operation and accessor below uses this same guard. A nonzero handle is passed
     * unchanged to the matching native method, and a zero handle throws AlreadyReleased.
     * AlreadyReleased must be unchecked, since none of these overrides declares it.
     */
    @Override
    public void invite() {
        if (nativeThis != 0) {
            nativeInvite(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * No call-state check happens in Java before the native answer, so this method accepts any
     * state that still has a handle.
     */
    @Override
    public void answer() {
        if (nativeThis != 0) {
            nativeAnswer(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * statusCode is passed through as given, with no range check on the Java side.
     */
    @Override
    public void refuse(int statusCode) {
        if (nativeThis != 0) {
            nativeRefuse(nativeThis, statusCode);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * Hanging up does not clear the handle. Getters still pass the guard afterwards, and release
     * is still needed to free the native object.
     */
    @Override
    public void hangup() {
        if (nativeThis != 0) {
            nativeHangup(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * Neither hold nor resume keeps a Java-side flag, so calling hold twice makes two native
     * calls. Any state they produce is read back through getState.
     */
    @Override
    public void hold() {
        if (nativeThis != 0) {
            nativeHold(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void resume() {
        if (nativeThis != 0) {
            nativeResume(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void reinvite() {
        if (nativeThis != 0) {
            nativeReinvite(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * The enum object itself is passed on, so a null digit reaches native code unchanged.
     */
    @Override
    public void sendDTMFTone(DTMFDigit digit) {
        if (nativeThis != 0) {
            nativeSendDTMFTone(nativeThis, digit);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * Unlike release, this leaves nativeThis set, so the object keeps passing the guard after
     * remove.
     */
    @Override
    public void remove() {
        if (nativeThis != 0) {
            nativeRemove(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * Both strings go to native code exactly as given, with no null or format check here.
     */
    @Override
    public void transfer(String targetURL, String targetDisplayName) {
        if (nativeThis != 0) {
            nativeTransfer(nativeThis, targetURL, targetDisplayName);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * Returns the Call object produced by native code. This object stores no reference to it, so
     * the caller must keep and release it.
     */
    @Override
    public Call dualTransfer(String targetURL1, String targetDisplayName1, String targetURL2, String targetDisplayName2) {
        if (nativeThis != 0) {
            return nativeDualTransfer(nativeThis, targetURL1, targetDisplayName1, targetURL2, targetDisplayName2);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * Like dualTransfer, this returns a Call from native code that this object does not keep.
     */
    @Override
    public Call acceptTransfer() {
        if (nativeThis != 0) {
            return nativeAcceptTransfer(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void rejectTransfer() {
        if (nativeThis != 0) {
            nativeRejectTransfer(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * notify is a boxed Boolean, so null is a third possible value and is passed on unchanged,
     * unlike the primitive flags in the setters below.
     */
    @Override
    public void redirect(String targetURL, Boolean notify) {
        if (nativeThis != 0) {
            nativeRedirect(nativeThis, targetURL, notify);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * toString also uses this method, so its AlreadyReleased check applies whenever this object is
     * printed.
     */
    @Override
    public String getCallID() {
        if (nativeThis != 0) {
            return nativeGetCallID(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public String getOriginalCallID() {
        if (nativeThis != 0) {
            return nativeGetOriginalCallID(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public String getConversationID() {
        if (nativeThis != 0) {
            return nativeGetConversationID(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * Reads the state from native code on every call. Listeners instead get the state captured
     * when fireOnCallState ran, and the two can differ if the state changed in between.
     */
    @Override
    public DVCallState getState() {
        if (nativeThis != 0) {
            return nativeGetState(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * getMode and getNextMode return the same DVCallMode type that fireOnCallState passes to
     * listeners as nMode and nNextMode.
     */
    @Override
    public DVCallMode getMode() {
        if (nativeThis != 0) {
            return nativeGetMode(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public DVCallMode getNextMode() {
        if (nativeThis != 0) {
            return nativeGetNextMode(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * The reason code and the SIP result code below match the reasonCode and sipResultCode types
     * that fireOnCallState passes to listeners.
     */
    @Override
    public DVCallReasonCode getReasonCode() {
        if (nativeThis != 0) {
            return nativeGetReasonCode(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public int getSIPResultCode() {
        if (nativeThis != 0) {
            return nativeGetSIPResultCode(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public boolean getHasAudio() {
        if (nativeThis != 0) {
            return nativeGetHasAudio(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public boolean getHasVideo() {
        if (nativeThis != 0) {
            return nativeGetHasVideo(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * The four mode getters return raw ints straight from native code. This class does no mapping
     * or validation on them.
     */
    @Override
    public int getAudioMode() {
        if (nativeThis != 0) {
            return nativeGetAudioMode(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public int getVideoMode() {
        if (nativeThis != 0) {
            return nativeGetVideoMode(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public int getPresentationMode() {
        if (nativeThis != 0) {
            return nativeGetPresentationMode(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public int getTextMode() {
        if (nativeThis != 0) {
            return nativeGetTextMode(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * Nothing is cached here, so each call asks native code again for the certificate object.
     */
    @Override
    public Certificate getRemoteCertificate() {
        if (nativeThis != 0) {
            return nativeGetRemoteCertificate(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public boolean getLyncEmergencyCall() {
        if (nativeThis != 0) {
            return nativeGetLyncEmergencyCall(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public boolean getH323Call() {
        if (nativeThis != 0) {
            return nativeGetH323Call(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public boolean getIsChatEnabled() {
        if (nativeThis != 0) {
            return nativeGetIsChatEnabled(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public DVRemotePeerType getRemotePeerType() {
        if (nativeThis != 0) {
            return nativeGetRemotePeerType(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public SIPSubType getSubType() {
        if (nativeThis != 0) {
            return nativeGetSubType(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * Fetched fresh on each call, whereas fireOnUpdatedInfo passes listeners a CallInfo that is
     * fixed when it fires.
     */
    @Override
    public CallInfo getCallInfo() {
        if (nativeThis != 0) {
            return nativeGetCallInfo(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * Each get/set pair from here down maps one property to a native getter and a native setter,
     * and the setters apply no validation of their own.
     */
    @Override
    public boolean getUseRemoteOffer() {
        if (nativeThis != 0) {
            return nativeGetUseRemoteOffer(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * The value is stored only on the native side and is read back through getUseRemoteOffer. No
     * Java field mirrors it.
     */
    @Override
    public void setUseRemoteOffer(boolean value) {
        if (nativeThis != 0) {
            nativeSetUseRemoteOffer(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public boolean getAllowAudio() {
        if (nativeThis != 0) {
            return nativeGetAllowAudio(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void setAllowAudio(boolean value) {
        if (nativeThis != 0) {
            nativeSetAllowAudio(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public boolean getAllowVideo() {
        if (nativeThis != 0) {
            return nativeGetAllowVideo(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void setAllowVideo(boolean value) {
        if (nativeThis != 0) {
            nativeSetAllowVideo(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public boolean getOfferVideo() {
        if (nativeThis != 0) {
            return nativeGetOfferVideo(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void setOfferVideo(boolean value) {
        if (nativeThis != 0) {
            nativeSetOfferVideo(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public boolean getAcceptVideo() {
        if (nativeThis != 0) {
            return nativeGetAcceptVideo(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void setAcceptVideo(boolean value) {
        if (nativeThis != 0) {
            nativeSetAcceptVideo(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public boolean getOfferPresentation() {
        if (nativeThis != 0) {
            return nativeGetOfferPresentation(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void setOfferPresentation(boolean value) {
        if (nativeThis != 0) {
            nativeSetOfferPresentation(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public boolean getAcceptPresentation() {
        if (nativeThis != 0) {
            return nativeGetAcceptPresentation(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void setAcceptPresentation(boolean value) {
        if (nativeThis != 0) {
            nativeSetAcceptPresentation(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public boolean getOfferText() {
        if (nativeThis != 0) {
            return nativeGetOfferText(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void setOfferText(boolean value) {
        if (nativeThis != 0) {
            nativeSetOfferText(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public boolean getUseDynamicBandwidth() {
        if (nativeThis != 0) {
            return nativeGetUseDynamicBandwidth(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void setUseDynamicBandwidth(boolean value) {
        if (nativeThis != 0) {
            nativeSetUseDynamicBandwidth(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public int getAllowedAudioMode() {
        if (nativeThis != 0) {
            return nativeGetAllowedAudioMode(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * The allowed-mode ints are passed through unchanged, so any int value, negative ones
     * included, reaches native code.
     */
    @Override
    public void setAllowedAudioMode(int value) {
        if (nativeThis != 0) {
            nativeSetAllowedAudioMode(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public int getAllowedVideoMode() {
        if (nativeThis != 0) {
            return nativeGetAllowedVideoMode(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void setAllowedVideoMode(int value) {
        if (nativeThis != 0) {
            nativeSetAllowedVideoMode(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public DTMFTransmissionMode getDTMFTransmitMode() {
        if (nativeThis != 0) {
            return nativeGetDTMFTransmitMode(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * A null mode is passed through as is, since the enum argument is not checked here.
     */
    @Override
    public void setDTMFTransmitMode(DTMFTransmissionMode value) {
        if (nativeThis != 0) {
            nativeSetDTMFTransmitMode(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public int getMaximumReceiveBitrate() {
        if (nativeThis != 0) {
            return nativeGetMaximumReceiveBitrate(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * Bitrate values are plain ints with no range or ordering check in Java. For example, a
     * minimum transmit bitrate of 2000 and a maximum of 1000 are both accepted and forwarded as
     * given.
     */
    @Override
    public void setMaximumReceiveBitrate(int value) {
        if (nativeThis != 0) {
            nativeSetMaximumReceiveBitrate(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public int getPreferredReceiveBitrate() {
        if (nativeThis != 0) {
            return nativeGetPreferredReceiveBitrate(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void setPreferredReceiveBitrate(int value) {
        if (nativeThis != 0) {
            nativeSetPreferredReceiveBitrate(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public int getMaximumTransmitBitrate() {
        if (nativeThis != 0) {
            return nativeGetMaximumTransmitBitrate(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void setMaximumTransmitBitrate(int value) {
        if (nativeThis != 0) {
            nativeSetMaximumTransmitBitrate(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public int getMinimumTransmitBitrate() {
        if (nativeThis != 0) {
            return nativeGetMinimumTransmitBitrate(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public void setMinimumTransmitBitrate(int value) {
        if (nativeThis != 0) {
            nativeSetMinimumTransmitBitrate(nativeThis, value);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * The negotiated bitrates are read-only here. Only the maximum, preferred and minimum values
     * above have setters.
     */
    @Override
    public int getNegotiatedTransmitBitrate() {
        if (nativeThis != 0) {
            return nativeGetNegotiatedTransmitBitrate(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public int getNegotiatedReceiveBitrate() {
        if (nativeThis != 0) {
            return nativeGetNegotiatedReceiveBitrate(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public String getTransferTargetURL() {
        if (nativeThis != 0) {
            return nativeGetTransferTargetURL(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public String getTransferTargetDisplayName() {
        if (nativeThis != 0) {
            return nativeGetTransferTargetDisplayName(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * Returns a Call produced by native code. This object keeps no reference to it.
     */
    @Override
    public Call getPreviousCall() {
        if (nativeThis != 0) {
            return nativeGetPreviousCall(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * The presentation objects come from native code on each call and are not stored in this
     * instance.
     */
    @Override
    public IncomingPresentation getIncomingPresentation() {
        if (nativeThis != 0) {
            return nativeGetIncomingPresentation(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public OutgoingPresentation getOutgoingPresentation() {
        if (nativeThis != 0) {
            return nativeGetOutgoingPresentation(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public Surface getVideoWindowHandle() {
        if (nativeThis != 0) {
            return nativeGetVideoWindowHandle(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * The Surface goes to native code as is and no Java field holds it, so getVideoWindowHandle
     * must ask native code for it each time.
     */
    @Override
    public void setVideoWindowHandle(Surface handle) {
        if (nativeThis != 0) {
            nativeSetVideoWindowHandle(nativeThis, handle);
        } else {
            throw new AlreadyReleased();
        }
    }

    /**
     * The managers are fetched from native code on every call, so repeated calls are not shown
     * here to return the same instance.
     */
    @Override
    public FECCManager getFECCManager() {
        if (nativeThis != 0) {
            return nativeGetFECCManager(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    @Override
    public TextManager getTextManager() {
        if (nativeThis != 0) {
            return nativeGetTextManager(nativeThis);
        } else {
            throw new AlreadyReleased();
        }
    }

    /***********************************************************************
     * CallEventListener callbacks
     ***********************************************************************/

    @Override
    public void addEventListener(CallEventListener listener) {
        // Not guarded by the handle, so listeners can be added and removed even after release. The
        // copy-on-write list keeps duplicates, so adding the same listener twice makes it receive
        // every event twice.
        listeners.add(listener);
    }

    @Override
    public void removeEventListener(CallEventListener listener) {
        // Removes only the first occurrence matched by equals, so after a double add one remove
        // leaves the listener registered once. A removal during a fire loop does not affect that
        // loop.
        listeners.remove(listener);
    }

    /**
     * Each add or remove copies the backing array, and each for-each loop in the fire methods
     * walks the array as it was when the loop began. Changes made by listener code or by other
     * threads therefore never throw ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<CallEventListener> listeners = new CopyOnWriteArrayList<CallEventListener>();

    /**
     * The five arguments are final so that each anonymous Runnable captures the values passed at
     * fire time, rather than re-reading native state later. With two listeners, two Runnables are
     * built and handed to EventDispatchHelper.dispatchCallback one after the other, and that
     * helper decides when they run.
     */
    private void fireOnCallState(final DVCallState nState, final DVCallMode nMode, final DVCallMode nNextMode, final DVCallReasonCode reasonCode, final int sipResultCode) {
        // With no listeners the loop body never runs and nothing is dispatched.
        for (final CallEventListener listener : listeners)
            EventDispatchHelper.dispatchCallback(listener, new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         // CallImpl.this makes the call, not the anonymous
                                                         // Runnable, the source reported to the listener.
                                                         listener.onCallState(CallImpl.this, nState, nMode, nNextMode, reasonCode, sipResultCode);
                                                     }
                                                 }
            );
    }
    /**
     * Uses the same dispatch pattern, and the one CallInfo object is shared by every listener's
     * Runnable rather than copied for each.
     */
    private void fireOnUpdatedInfo(final CallInfo callInfo) {
        for (final CallEventListener listener : listeners)
            EventDispatchHelper.dispatchCallback(listener, new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         listener.onUpdatedInfo(CallImpl.this, callInfo);
                                                     }
                                                 }
            );
    }
    /**
     * Passes the transfer target strings to each listener exactly as received, including nulls.
     */
    private void fireOnTransferOffered(final String targetURL, final String targetDisplayName) {
        for (final CallEventListener listener : listeners)
            EventDispatchHelper.dispatchCallback(listener, new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         listener.onTransferOffered(CallImpl.this, targetURL, targetDisplayName);
                                                     }
                                                 }
            );
    }
    /**
     * The incoming and outgoing presentation variants differ only in which listener method they
     * call. Both pass the state and reason code captured at fire time.
     */
    private void fireOnIncomingPresentationState(final DVPresentationState presentationState, final DVPresentationReasonCode reasonCode) {
        for (final CallEventListener listener : listeners)
            EventDispatchHelper.dispatchCallback(listener, new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         listener.onIncomingPresentationState(CallImpl.this, presentationState, reasonCode);
                                                     }
                                                 }
            );
    }
    private void fireOnOutgoingPresentationState(final DVPresentationState presentationState, final DVPresentationReasonCode reasonCode) {
        for (final CallEventListener listener : listeners)
            EventDispatchHelper.dispatchCallback(listener, new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         listener.onOutgoingPresentationState(CallImpl.this, presentationState, reasonCode);
                                                     }
                                                 }
            );
    }
    /**
     * Carries nothing but the call, so a listener must read any FECC data through this object.
     * Those getters throw AlreadyReleased if release ran before the callback executes.
     */
    private void fireOnUpdatedFECCState() {
        for (final CallEventListener listener : listeners)
            EventDispatchHelper.dispatchCallback(listener, new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         listener.onUpdatedFECCState(CallImpl.this);
                                                     }
                                                 }
            );
    }


    /***********************************************************************
     * Native
     ***********************************************************************/

    private native void nativeRelease(long nativeThis);

    /**
     * Each native method takes the handle as an explicit argument instead of reading nativeThis,
     * so the zero check in the Java wrapper is the only one this class performs.
     */
    private native void nativeInvite(long nativeThis);

    private native void nativeAnswer(long nativeThis);

    private native void nativeRefuse(long nativeThis, int statusCode);

    private native void nativeHangup(long nativeThis);

    private native void nativeHold(long nativeThis);

    private native void nativeResume(long nativeThis);

    private native void nativeReinvite(long nativeThis);

    private native void nativeSendDTMFTone(long nativeThis, DTMFDigit digit);

    private native void nativeRemove(long nativeThis);

    private native void nativeTransfer(long nativeThis, String targetURL, String targetDisplayName);

    /**
     * Returns a Call built by native code, and the Java wrapper returns it without storing it.
     */
    private native Call nativeDualTransfer(long nativeThis, String targetURL1, String targetDisplayName1, String targetURL2, String targetDisplayName2);

    private native Call nativeAcceptTransfer(long nativeThis);

    private native void nativeRejectTransfer(long nativeThis);

    /**
     * Takes the boxed Boolean from redirect unchanged, so null can reach native code.
     */
    private native void nativeRedirect(long nativeThis, String targetURL, Boolean notify);

    private native String nativeGetCallID(long nativeThis);

    private native String nativeGetOriginalCallID(long nativeThis);

    private native String nativeGetConversationID(long nativeThis);

    private native DVCallState nativeGetState(long nativeThis);

    private native DVCallMode nativeGetMode(long nativeThis);

    private native DVCallMode nativeGetNextMode(long nativeThis);

    private native DVCallReasonCode nativeGetReasonCode(long nativeThis);

    private native int nativeGetSIPResultCode(long nativeThis);

    private native boolean nativeGetHasAudio(long nativeThis);

    private native boolean nativeGetHasVideo(long nativeThis);

    private native int nativeGetAudioMode(long nativeThis);

    private native int nativeGetVideoMode(long nativeThis);

    private native int nativeGetPresentationMode(long nativeThis);

    private native int nativeGetTextMode(long nativeThis);

    private native Certificate nativeGetRemoteCertificate(long nativeThis);

    private native boolean nativeGetLyncEmergencyCall(long nativeThis);

    private native boolean nativeGetH323Call(long nativeThis);

    private native boolean nativeGetIsChatEnabled(long nativeThis);

    private native DVRemotePeerType nativeGetRemotePeerType(long nativeThis);

    private native SIPSubType nativeGetSubType(long nativeThis);

    private native CallInfo nativeGetCallInfo(long nativeThis);

    private native boolean nativeGetUseRemoteOffer(long nativeThis);

    private native void nativeSetUseRemoteOffer(long nativeThis, boolean value);

    private native boolean nativeGetAllowAudio(long nativeThis);

    private native void nativeSetAllowAudio(long nativeThis, boolean value);

    private native boolean nativeGetAllowVideo(long nativeThis);

    private native void nativeSetAllowVideo(long nativeThis, boolean value);

    private native boolean nativeGetOfferVideo(long nativeThis);

    private native void nativeSetOfferVideo(long nativeThis, boolean value);

    private native boolean nativeGetAcceptVideo(long nativeThis);

    private native void nativeSetAcceptVideo(long nativeThis, boolean value);

    private native boolean nativeGetOfferPresentation(long nativeThis);

    private native void nativeSetOfferPresentation(long nativeThis, boolean value);

    private native boolean nativeGetAcceptPresentation(long nativeThis);

    private native void nativeSetAcceptPresentation(long nativeThis, boolean value);

    private native boolean nativeGetOfferText(long nativeThis);

    private native void nativeSetOfferText(long nativeThis, boolean value);

    private native boolean nativeGetUseDynamicBandwidth(long nativeThis);

    private native void nativeSetUseDynamicBandwidth(long nativeThis, boolean value);

    private native int nativeGetAllowedAudioMode(long nativeThis);

    private native void nativeSetAllowedAudioMode(long nativeThis, int value);

    private native int nativeGetAllowedVideoMode(long nativeThis);

    private native void nativeSetAllowedVideoMode(long nativeThis, int value);

    private native DTMFTransmissionMode nativeGetDTMFTransmitMode(long nativeThis);

    private native void nativeSetDTMFTransmitMode(long nativeThis, DTMFTransmissionMode value);

    private native int nativeGetMaximumReceiveBitrate(long nativeThis);

    private native void nativeSetMaximumReceiveBitrate(long nativeThis, int value);

    private native int nativeGetPreferredReceiveBitrate(long nativeThis);

    private native void nativeSetPreferredReceiveBitrate(long nativeThis, int value);

    private native int nativeGetMaximumTransmitBitrate(long nativeThis);

    private native void nativeSetMaximumTransmitBitrate(long nativeThis, int value);

    private native int nativeGetMinimumTransmitBitrate(long nativeThis);

    private native void nativeSetMinimumTransmitBitrate(long nativeThis, int value);

    private native int nativeGetNegotiatedTransmitBitrate(long nativeThis);

    private native int nativeGetNegotiatedReceiveBitrate(long nativeThis);

    private native String nativeGetTransferTargetURL(long nativeThis);

    private native String nativeGetTransferTargetDisplayName(long nativeThis);

    private native Call nativeGetPreviousCall(long nativeThis);

    private native IncomingPresentation nativeGetIncomingPresentation(long nativeThis);

    private native OutgoingPresentation nativeGetOutgoingPresentation(long nativeThis);

    private native Surface nativeGetVideoWindowHandle(long nativeThis);

    /**
     * Receives the Surface as an object reference, so the same Surface can later be handed back by
     * nativeGetVideoWindowHandle.
     */
    private native void nativeSetVideoWindowHandle(long nativeThis, Surface handle);

    private native FECCManager nativeGetFECCManager(long nativeThis);

    private native TextManager nativeGetTextManager(long nativeThis);

    /**
     * Delegates to getCallID, so printing, logging or concatenating a released call throws
     * AlreadyReleased instead of producing text.
     */
    @Override
    public String toString() {
        return getCallID();
    }
}
