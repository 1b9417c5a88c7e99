package com.dallezo.androidvideocalling.logic.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.dallezo.androidvideocalling.utils.SimpleObservable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class observes for particular events within call lifetime and handles them accordingly.
 * 1. Mutes camera when user puts hand over the proximity sensor
 * 2. Lock screen light off if user is interacting with phone near his ear during the call
 */
public class CallLifetimeHandler implements SensorEventListener {

    private static final Logger LOG = LoggerFactory.getLogger(CallLifetimeHandler.class);

    /**
     * Written by onCallStart and onCallStop on the caller's thread and read on the main thread in
     * onAudioModeChanged, so it is volatile.
     */
    private volatile boolean callInProgress = false;

    private Handler mainThreadHandler;

    // Controlling lock screen lights and camera when phone near user's ear
    private final AudioController audioController;
    private PowerManager.WakeLock proximityWakeLock;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private boolean isCameraMutedOnProximitySensor;

    private static final String TAG = CallLifetimeHandler.class.getSimpleName();

    public CallLifetimeHandler(Context context) {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if(powerManager != null) {
            // proximityWakeLock stays null when there is no PowerManager or the level is
            // unsupported; acquireProximityWakeLock then returns false and the sensor listener is
            // never registered.
            if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK))
                proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE, TAG);
        }

        mainThreadHandler = new Handler(Looper.getMainLooper()); // Handler for Main Thread

        audioController = AudioController.getInstance(context);

        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    void onCallStart() {
        LOG.debug("onCallStart()");
        callInProgress = true;

        // Audio, wake lock and sensor work is posted to the main thread, so start and stop run
        // there in the order they were posted.
        mainThreadHandler.post(this::onCallStartUIThread);
    }

    void onCallStop() {
        LOG.debug("onCallStop()");

        // A stop without a prior start, or a repeated stop, posts no second teardown.
        if(!callInProgress)
            return;

        callInProgress = false;

        mainThreadHandler.post(this::onCallStopUIThread);
    }

    private void onCallStartUIThread() {
        audioController.onCallStarted();

        if(audioController.isUserMayWantToMovePhoneToTheEar()) {
            // The listener is registered only when the lock was newly acquired, so an already held
            // lock never leads to a second registration.
            if(acquireProximityWakeLock())
                sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        audioController.getAudioMode().subscribe(onAudioModeChangedListener);
    }

    private void onCallStopUIThread() {
        // Unsubscribing before onCallStopped keeps any mode change it causes from reaching
        // onAudioModeChanged.
        audioController.getAudioMode().unsubscribe(onAudioModeChangedListener);
        audioController.onCallStopped();

        releaseProximityWakeLock();
        sensorManager.unregisterListener(this);
        onProximitySensorFar();
    }

    /**
     * Acquire Proximity Wake Lock. This will turn the screen off when placed next to user's face.
     */
    private boolean acquireProximityWakeLock() {
        LOG.trace("acquireProximityWakeLock()");
        if (proximityWakeLock != null && !proximityWakeLock.isHeld()) {
            proximityWakeLock.acquire();
            return true;
        }
        return false;
    }

    /**
     * Releases Proximity Wake Lock. This will turn the screen on when distanced from user's face.
     */
    private void releaseProximityWakeLock() {
        LOG.trace("releaseProximityWakeLock()");
        // RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY keeps the screen off until the object moves away, so
        // the screen does not light up against the ear.
        if (proximityWakeLock != null && proximityWakeLock.isHeld())
            proximityWakeLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
    }

    /**
     * Callback for proximity sensor accuracy
     * Stub
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // stub
    }

    /**
     * Callback for proximity sensor events
     * Mutes and unmutes camera if needed
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Any reading below the sensor's maximum range counts as near; sensors that report
            // only near/far give the maximum range for far.
            if (sensorEvent.values[0] < sensorEvent.sensor.getMaximumRange())
                onProximitySensorNear();
            else
                onProximitySensorFar();
        }
    }

    private void onProximitySensorNear() {
        // The flag makes repeated near or far events no-ops and limits unmuting to a mute this
        // class caused.
        if (!isCameraMutedOnProximitySensor) {
            LOG.debug("onProximitySensorNear() - mute camera");
            VideoCallingService.getEndpointController().muteCamera(true);
            isCameraMutedOnProximitySensor = true;
        }
    }

    private void onProximitySensorFar() {
        if (isCameraMutedOnProximitySensor) {
            LOG.debug("onProximitySensorFar() - unmute camera");
            VideoCallingService.getEndpointController().muteCamera(false);
            isCameraMutedOnProximitySensor = false;
        }
    }

    private void onAudioModeChanged() {
        // Mode changes are ignored without wake lock support or once the call has stopped.
        if (proximityWakeLock != null && callInProgress) {
            if(audioController.isUserMayWantToMovePhoneToTheEar()) {
                if (acquireProximityWakeLock()) {
                    // camera is muted while the proximity sensor reports near
                    sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            } else {
                releaseProximityWakeLock();

                sensorManager.unregisterListener(this);
                // After unregistering, no far event will arrive, so the camera is unmuted here if
                // the sensor had muted it.
                onProximitySensorFar();
            }
        }
    }

    /**
     * A single field instance, so unsubscribe removes the same observer that subscribe added.
     */
    private SimpleObservable.Observer<AudioController.AudioMode> onAudioModeChangedListener = audioMode -> {
        onAudioModeChanged();
    };
}
