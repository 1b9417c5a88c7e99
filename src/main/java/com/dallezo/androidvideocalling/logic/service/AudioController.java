/*
 * Routes call audio between the loudspeaker, the earpiece (SPEAKER) and Bluetooth, and publishes
 * the current route through an observable AudioMode. onCallStarted registers a receiver for noisy
 * and SCO-state broadcasts and a device callback, requests transient audio focus, switches the
 * AudioManager to communication mode and routes to the preferred output; onCallStopped undoes
 * these steps. The published mode is re-derived from AudioManager state together with the
 * isScoConnected flag, which only the SCO broadcast and the cellular-call handler change.
 * Bluetooth SCO is started or stopped on a background thread that retries until that flag matches
 * the request.
 */
package com.dallezo.androidvideocalling.logic.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dallezo.androidvideocalling.utils.SimpleObservable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioController
{
    /**
     * Audio mode, available for user.
     */
    public static enum AudioMode
    {
        /**
         * In loudspeaker mode loudspeaker is ON.
         */
        LOUDSPEAKER,
        /**
         * In speaker mode sound comes from the small phone speaker (near to the ear).
         */
        SPEAKER,
        /**
         * In bluetooth mode audio goes to Bluetooth SCO audio or A2DP audio.
         */
        BLUETOOTH
    };

    private static final Logger LOG = LoggerFactory.getLogger(AudioController.class);
    
    /**
     * Singleton instance.
     */
    private static AudioController instance;
    
    /**
     * Application context from getInstance, used to register and unregister the broadcast
     * receiver.
     */
    private final Context context;
    private final AudioManager audioManager;
    
    private boolean callInProgress = false;
    /**
     * Written by SCO broadcasts on the main thread and read by the retry thread in
     * changeBluetoothSco, so volatile makes those writes visible there; a CONNECTING state also
     * counts as connected.
     */
    private volatile boolean isScoConnected = false;
    
    /**
     * Built only on API 26 and above; it stays null on older versions, where the listener-based
     * focus calls are used.
     */
    private AudioFocusRequest audioFocusRequest;
    
    /**
     * Reports LOUDSPEAKER until the first updateAudioModeStatus call reads the real routing.
     */
    private SimpleObservable<AudioMode> audioMode = new SimpleObservable<>(AudioMode.LOUDSPEAKER);
    
    /**
     * Should bluetooth be restored after incoming phone call
     */
    private boolean shouldRestoreBluetoothSco = false;
    
    /**
     * Restores Bluetooth audio when audio focus is gained again after a cellular call.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = focusChange -> {
        LOG.info("onAudioFocusChange: " + focusChange);
        // Both calls are needed: onCellPhoneCallStateChanged cleared isScoConnected, so the
        // refresh publishes a non-Bluetooth mode, which stops forceAudioModeTo from returning
        // early as already correct and makes it start SCO again.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN && shouldRestoreBluetoothSco)
        {
            updateAudioModeStatus();
            forceAudioModeTo(AudioMode.BLUETOOTH);
            shouldRestoreBluetoothSco = false;
        }
    };
    
    private BroadcastReceiver audioDevicesReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only republishes the mode from the current AudioManager state; no rerouting happens
            // here.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
            {
                LOG.info("Audio becoming noisy");
                updateAudioModeStatus();
            }
            else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction()))
            {
                // A missing extra reads as 0.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                LOG.info("Bluetooth sco audio state updated: " + state);
                // CONNECTING is treated like CONNECTED, so a start that is still pending is not
                // requested again; any other state leaves the flag unchanged, and the mode is
                // republished in every case.
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED)
                    isScoConnected = true;
                else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
                    isScoConnected = false;
                else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING)
                    isScoConnected = true;
                updateAudioModeStatus();
            }
        }
    };
    
    private AudioDeviceCallback audioDevicesCallback = new AudioDeviceCallback()
    {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices)
        {
            // Wired and Bluetooth arrivals are handled the same way: reselect the preferred
            // output, then republish; other device types are only logged.
            for (AudioDeviceInfo device : addedDevices)
            {
                LOG.info("Audio device connected: " + device.getProductName() + " type: " + device.getType());
                switch (device.getType())
                {
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                    {
                        connectToDefaultDevice();
                        updateAudioModeStatus();
                        break;
                    }
                        
                    case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                    case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    {
                        connectToDefaultDevice();
                        updateAudioModeStatus();
                        break;
                    }
                }
            }
        }
        
        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices)
        {
            // Removal mirrors arrival, so losing a device falls back through the same Bluetooth,
            // wired, loudspeaker order.
            for (AudioDeviceInfo device : removedDevices)
            {
                LOG.info("Audio device disconnected: " + device.getProductName() + " type: " + device.getType());
                switch (device.getType())
                {
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                    {
                        connectToDefaultDevice();
                        updateAudioModeStatus();
                        break;
                    }
                        
                    case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                    case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    {
                        connectToDefaultDevice();
                        updateAudioModeStatus();
                        break;
                    }
                }
            }
        }
    };

    private AudioController(Context context)
    {
        this.context = context;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= 26)
        {
            // Transient gain with voice-communication usage and speech content; focus changes are
            // delivered on the main looper.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                    .setOnAudioFocusChangeListener(audioFocusChangeListener, new Handler(Looper.getMainLooper())).build();
        }
    }

    /**
     * Lazily creates the single instance from the application context, so the long-lived object
     * holds no Activity; later calls ignore their context argument.
     */
    public static AudioController getInstance(Context context)
    {
        if (null == instance)
        {
            instance = new AudioController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Must be paired with onCallStopped, which unregisters the receiver and callback registered
     * here; Android throws when a receiver that is not registered is unregistered.
     */
    void onCallStarted()
    {
        callInProgress = true;
        // Here we listening for some events like noisy audio and all sort of sco changed
        // plugging/unplugging
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        context.registerReceiver(audioDevicesReceiver, intentFilter);
        // Attaching callback for audio devices event
        audioManager.registerAudioDeviceCallback(audioDevicesCallback, new Handler(Looper.getMainLooper()));
        // API 26 and above use the prebuilt request; older versions request the same transient
        // gain on the voice-call stream with the listener.
        if (Build.VERSION.SDK_INT >= 26)
            audioManager.requestAudioFocus(audioFocusRequest);
        else
            audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // Switch to communication mode unless it is already set
        if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
        {
            try
            {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                LOG.debug("audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION)");
                LOG.debug("audioManager.getMode(): " + audioManager.getMode());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LOG.error("Error during audioManager.setMode()");
            }
        }
        // Route audio to the devices that are already connected
        updateAudioModeStatus();
        // The refresh before this call syncs the published mode with the actual routing, so
        // forceAudioModeTo's already-correct check compares against reality; the refresh after it
        // republishes even when forceAudioModeTo returned early.
        connectToDefaultDevice();
        updateAudioModeStatus();
    }
    
    /**
     * Priority is a Bluetooth output, then a wired headset (SPEAKER, speakerphone off), then
     * loudspeaker; e.g. with a headset plugged in and no Bluetooth output, SPEAKER is chosen.
     */
    private void connectToDefaultDevice()
    {
        if (bluetoothOutputsPresented())
        {
            forceAudioModeTo(AudioMode.BLUETOOTH);
        }
        else if (audioManager.isWiredHeadsetOn())
        {
            forceAudioModeTo(AudioMode.SPEAKER);
        }
        else
        {
            forceAudioModeTo(AudioMode.LOUDSPEAKER);
        }
    }

    /**
     * Device and SCO events stop reaching this controller before the teardown below, so none of
     * them republish or reroute while the call ends.
     */
    void onCallStopped()
    {
        // Stopping all device catching
        audioManager.unregisterAudioDeviceCallback(audioDevicesCallback);
        // Removing noise catching
        context.unregisterReceiver(audioDevicesReceiver);

        callInProgress = false;
        
        // Focus is abandoned with the same request or listener that onCallStarted used to obtain
        // it.
        if (Build.VERSION.SDK_INT >= 26)
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        else
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        // Restoring audio when call is over
        if (audioManager.getMode() != AudioManager.MODE_NORMAL)
        {
            try
            {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                LOG.debug("audioManager.setMode(AudioManager.MODE_NORMAL)");
                LOG.debug("audioManager.getMode(): " + audioManager.getMode());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LOG.error("Error during audioManager.setMode()");
            }
        }

        // SCO is released last; the stop runs on the retry thread, so this returns at once.
        if (isScoConnected)
        {
            changeBluetoothSco(false);
        }
    }

    public void onUIResume()
    {

    }

    public void onUIPause()
    {

    }
    
    /**
     * Reads the current audio routing from the AudioManager and publishes it as the audio mode.
     */
    public void updateAudioModeStatus()
    {
        // Bluetooth is reported only when the broadcast flag and the AudioManager agree; otherwise
        // the speakerphone flag decides, e.g. speakerphone off gives SPEAKER.
        if (isScoConnected && audioManager.isBluetoothScoOn())
        {
            audioMode.set(AudioMode.BLUETOOTH);
        }
        else
        {
            audioMode.set(audioManager.isSpeakerphoneOn() ? AudioMode.LOUDSPEAKER : AudioMode.SPEAKER);
        }
        LOG.info("updatedAudioModeStatus: " + audioMode.get());
    }
    
    public SimpleObservable<AudioMode> getAudioMode()
    {
        return audioMode;
    }
    
    public AudioManager getAudioManager()
    {
        return audioManager;
    }
    
    /**
     * Can be used to show loudspeaker toggle button.
     * 
     * @return - whether speakerphone can be switched by calling toggleLoudspeaker().
     */
    public boolean isToggleLoudspeakerPossible()
    {
        return getAudioMode().get() == AudioMode.LOUDSPEAKER || getAudioMode().get() == AudioMode.SPEAKER;
    }
    
    /**
     * Switches between loudspeaker and phone speaker. Does nothing if
     * isToggleLoudspeakerPossible() is false.
     */
    public void toggleLoudspeaker()
    {
        if (!isToggleLoudspeakerPossible())
            return;

        // The direction comes from the AudioManager's speakerphone state, not from the published
        // mode.
        if (audioManager.isSpeakerphoneOn())
            forceAudioModeTo(AudioMode.SPEAKER);
        else
            forceAudioModeTo(AudioMode.LOUDSPEAKER);
    }

    public boolean isUserMayWantToMovePhoneToTheEar()
    {
        // True only when the earpiece route is published and no wired headset is plugged in.
        return audioMode.get() == AudioMode.SPEAKER && !audioManager.isWiredHeadsetOn();
    }
    
    
    /**
     * Forces audio routing to the given mode. Does nothing if the device is already in that mode.
     * Returns whether the resulting mode matches the requested one.
     */
    public boolean forceAudioModeTo(AudioMode audioMode)
    {
        LOG.trace("forceAudioModeTo(" + audioMode + ")");

        // Communication mode is applied here too, because this public method can also run outside
        // a call set up by onCallStarted.
        if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
        {
            try
            {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                LOG.debug("audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION)");
                LOG.debug("audioManager.getMode(): " + audioManager.getMode());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LOG.error("Error during audioManager.setMode()");
            }
        }
        
        // The check uses the published mode, which can lag behind the real routing, so callers
        // refresh it first where that matters, as onCallStarted and the focus listener do.
        if (this.audioMode.get() == audioMode)
        {
            LOG.info("Audio mode already correct");
            return true;
        }
        
        // Apply routing for the requested mode
        switch (audioMode)
        {
            case SPEAKER:
            {
                // Leaving Bluetooth takes two steps: clear the AudioManager SCO routing flag, and
                // stop the SCO link if broadcasts report it up.
                if (audioManager.isBluetoothScoOn())
                    audioManager.setBluetoothScoOn(false);

                if (isScoConnected)
                    changeBluetoothSco(false);

                audioManager.setSpeakerphoneOn(false);
                break;
            }
                
            case LOUDSPEAKER:
            {
                if (audioManager.isBluetoothScoOn())
                    audioManager.setBluetoothScoOn(false);

                if (isScoConnected)
                    changeBluetoothSco(false);

                audioManager.setSpeakerphoneOn(true);
                break;
            }
                
            case BLUETOOTH:
            {
                // Sets the SCO routing flag and starts the link only when it is not already
                // reported connected; speakerphone is left as it is.
                if (!audioManager.isBluetoothScoOn())
                    audioManager.setBluetoothScoOn(true);

                if (!isScoConnected)
                    changeBluetoothSco(true);
                break;
            }
        }
        // For BLUETOOTH the result can be false even though the switch later succeeds, because
        // isScoConnected only turns true when the SCO broadcast arrives and republishes the mode.
        updateAudioModeStatus();
        LOG.debug("audioManager.isSpeakerphoneOn(): " + audioManager.isSpeakerphoneOn());
        LOG.debug("audioManager.getMode(): " + audioManager.getMode());
        return this.audioMode.get() == audioMode;
    }
    
    /**
     * Shares the controller's lock with the retry thread's start and stop calls; a request that
     * matches the current flag returns at once.
     */
    private synchronized void changeBluetoothSco(final boolean enable)
    {
        LOG.trace("changeBluetoothSco()");
        
        if (enable && isScoConnected)
        {
            LOG.info("SCO already enabled, skipping");
            return;
        }
        
        if (!enable && !isScoConnected)
        {
            LOG.info("SCO already disabled, skipping");
            return;
        }
        
        // Runs off the caller's thread so the waits do not block it: up to 10 attempts with 200 ms
        // after each, about 2 seconds at most before giving up.
        new Thread()
        {
            public void run()
            {
                // SCO may not change state right away, so retry with a delay between attempts
                int attempt = 0;
                boolean shouldRetry = false;
                long sleepInterval = 200;
                
                do
                {
                    // Each start or stop call holds the controller's lock, the same one used by
                    // changeBluetoothSco.
                    synchronized(AudioController.this)
                    {
                        if (enable)
                        {
                            LOG.info("Starting SCO: try number " + attempt);
                            audioManager.startBluetoothSco();
                        }
                        else
                        {
                            LOG.info("Stopping SCO: try number " + attempt);
                            audioManager.stopBluetoothSco();
                        }
                        attempt++;
                    }
                    
                    try
                    {
                        Thread.sleep(sleepInterval);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    
                    // Retrying stops as soon as the broadcast-driven flag matches the requested
                    // state.
                    if (isScoConnected == enable)
                        shouldRetry = false;
                    else
                        shouldRetry = true;

                } while (shouldRetry && attempt < 10);
            }
        }.start();
    }
    
    public void onCellPhoneCallStateChanged(int state)
    {
        LOG.info("onCellPhoneCallStateChanged: " + state);

        // Only an active Bluetooth route is remembered, and clearing isScoConnected lets the focus
        // listener restart SCO once focus returns after the cellular call.
        if ((state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING)
                && audioMode.get() == AudioMode.BLUETOOTH)
        {
            shouldRestoreBluetoothSco = true;
            isScoConnected = false;
        }
    }
    
    public boolean bluetoothOutputsPresented()
    {
        return !findBluetoothAudioOutputsIfPresent().isEmpty();
    }

    public List<AudioDeviceInfo> findBluetoothAudioOutputsIfPresent()
    {
        ArrayList<AudioDeviceInfo> audioDevices = new ArrayList<>();
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        // Fewer than two output devices yield an empty list; otherwise A2DP outputs that are sinks
        // and every SCO device are collected.
        if (devices != null && devices.length > 1)
        {
            for (AudioDeviceInfo device : devices)
            {
                // Collect Bluetooth output devices
                if ((device.isSink() && device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                {
                    audioDevices.add(device);
                }
            }
        }
        return audioDevices;
    }
}
