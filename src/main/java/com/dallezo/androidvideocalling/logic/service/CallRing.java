/*
 * Plays the incoming-call alert through one shared instance: startRinging chooses a ringtone,
 * vibration or nothing from the device ringer mode, startBeepRinging plays a call-waiting tone,
 * and stopRinging tears down whichever of the three is active. Every public entry point is static
 * synchronized on the class, so calls run one at a time and may call each other. Each start calls
 * stopRinging first, so an earlier sound is released before its field is overwritten. Audio focus
 * is requested only on the ringtone path and is given up only when a ringtone is stopped.
 */
package com.dallezo.androidvideocalling.logic.service;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which is responsible for starting/stopping ringtone and vibrator.
 * TODO: convert to normal class (remove static)
 */
public class CallRing {

    private static final Logger LOG = LoggerFactory.getLogger(CallRing.class);

    private Vibrator mVibrator;
    private Ringtone ringtone;
    private AudioManager audioManager;
    private AudioFocusRequest audioFocusRequest;
    private ToneGenerator toneGenerator;

    /**
     * Passed to Vibrator.vibrate with repeat index 0: wait 500 ms, vibrate 250 ms, pause 250 ms,
     * vibrate 500 ms, then loop from the start until stopRinging calls cancel().
     */
    public static final long[] VIBRATION_PATTERN = {500, 250, 250, 500};

    private static CallRing mInstance = new CallRing();

    /**
     * Only logs focus changes; losing focus does not stop or duck the ringtone.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = focusChange -> {
        LOG.info("onAudioFocusChange: " + focusChange);
    };

    private static CallRing getInstance() {
        return mInstance;
    }

    /**
     * On Android O and later, the transient focus request is built once here, tagged as a
     * ringtone, with its callbacks on the main looper. stopRinging must pass this same object to
     * abandonAudioFocusRequest. Below O the field stays null and the listener-based focus calls
     * are used instead.
     */
    public CallRing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build())
                    .setOnAudioFocusChangeListener(audioFocusChangeListener,
                            new Handler(Looper.getMainLooper()))
                    .build();
        }

    }

    public static synchronized void startRinging(Context context) {
        LOG.trace("startRinging()");
        CallRing callRing = getInstance();
        // Clears any earlier ringtone, vibration or beep so its reference is not lost when the
        // fields are reassigned below. The nested call works because synchronized is reentrant on
        // the class lock.
        stopRinging();

        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // Silent mode, or any other ringer mode value, starts nothing and leaves all three fields
        // null, so isRinging stays false.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                // Kept on the instance so that stopRinging can give up focus on the same manager
                // that requested it.
                callRing.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    callRing.audioManager.requestAudioFocus(callRing.audioFocusRequest);
                else
                    callRing.audioManager.requestAudioFocus(callRing.audioFocusChangeListener,
                        AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                callRing.ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                callRing.ringtone.play();
                break;
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                callRing.mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                callRing.mVibrator.vibrate(VIBRATION_PATTERN, 0);
                break;
        }
    }
    public static synchronized void startBeepRinging() {
        LOG.trace("startBeepRinging()");
        stopRinging();
        CallRing callRing = getInstance();
        // Volume 100 is the top of ToneGenerator's 0–100 scale, and the tone plays on the
        // voice-call stream rather than the ring stream.
        callRing.toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);
        callRing.toneGenerator.startTone(ToneGenerator.TONE_SUP_CALL_WAITING);
    }

    public static synchronized void stopRinging() {
        LOG.trace("stopRinging()");
        CallRing callRing = getInstance();
        // audioManager is set only together with ringtone on the normal-mode path, so it is
        // non-null whenever this branch runs and is cleared with it.
        if (callRing.ringtone != null) {
            callRing.ringtone.stop();
            callRing.ringtone = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                callRing.audioManager.abandonAudioFocusRequest(callRing.audioFocusRequest);
            else
                callRing.audioManager.abandonAudioFocus(callRing.audioFocusChangeListener);
            callRing.audioManager = null;
        }
        if (callRing.mVibrator != null) {
            callRing.mVibrator.cancel();
            callRing.mVibrator = null;
        }
        if (callRing.toneGenerator != null) {
            callRing.toneGenerator.stopTone();
            // Frees the generator's native resources; each startBeepRinging creates a new
            // ToneGenerator.
            callRing.toneGenerator.release();
            callRing.toneGenerator = null;
        }
    }

    public static synchronized boolean isRinging() {
        LOG.trace("isRinging()");
        boolean ringing = false;
        CallRing callRing = getInstance();

        // Any one of the three active resources counts as ringing; stopRinging nulls all three,
        // which makes this false again.
        if (callRing.ringtone != null)
            ringing = true;
        if (callRing.mVibrator != null)
            ringing = true;
        if (callRing.toneGenerator != null)
            ringing = true;
        return ringing;
    }
}
