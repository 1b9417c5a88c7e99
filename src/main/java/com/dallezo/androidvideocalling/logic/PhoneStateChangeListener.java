/*
 * Reacts to cellular call state changes by first forwarding each state to AudioController. It then
 * holds the current video call through VideoCallingService's CallController when the handset goes
 * off-hook, and unholds it on a return to idle from off-hook. The previous state and isHandup live
 * in static fields, so every listener instance shares them. The argument passed to hold depends on
 * the order of transitions: it is true only when off-hook directly follows ringing.
 */
package com.dallezo.androidvideocalling.logic;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.service.AudioController;
import com.dallezo.androidvideocalling.logic.service.CallController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 *PhoneStateListener class
 */
public class PhoneStateChangeListener extends PhoneStateListener {
    private static final Logger LOG = LoggerFactory.getLogger(PhoneStateChangeListener.class);

    /**
     * Set true on off-hook and false on ringing, and left unchanged on idle.
     */
    public static boolean isHandup = false;
    /**
     * Starts as idle, so an off-hook arriving first is treated as not coming from ringing.
     */
    private static int mPreviousState = TelephonyManager.CALL_STATE_IDLE;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        AudioController.getInstance(VideoCallingApp.getApplication()).onCellPhoneCallStateChanged(state);

        // May be null, and both branches that use it check before calling.
        final CallController callController = VideoCallingService.getCallController();

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                LOG.info("Phone state is IDLE");
                // Only idle after off-hook unholds; idle straight after ringing does nothing here.
                if (mPreviousState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    LOG.info("The handset is down. Unmute Microphone & Speaker, Camera muted");
                    if (callController != null) {
                        try {
                            // Failures are caught so they do not escape the listener; the previous
                            // state is still set to idle afterwards.
                            callController.unhold();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                mPreviousState = TelephonyManager.CALL_STATE_IDLE;
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                LOG.info("Phone state is OFFHOOK");
                LOG.info("The handset is up. Mute Camera, Microphone & Speaker");
                isHandup = true;
                // Computed before mPreviousState is overwritten: RINGING→OFFHOOK gives hold(true),
                // while IDLE→OFFHOOK gives hold(false).
                boolean hold = mPreviousState == TelephonyManager.CALL_STATE_RINGING;
                mPreviousState = TelephonyManager.CALL_STATE_OFFHOOK;
                if (callController != null) {
                    try {
                        callController.hold(hold);
                    } catch (Exception e) {
                        LOG.error("onCallStateChanged- hold() failed: " + e);
                    }
                }
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                LOG.info("Phone state is RINGING");
                mPreviousState = TelephonyManager.CALL_STATE_RINGING;
                isHandup = false;
                break;
        }
    }
}
