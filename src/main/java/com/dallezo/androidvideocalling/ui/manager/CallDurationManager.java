/*
 * Shows the elapsed call time as HH:MM:SS, refreshed about every second through Callback while an
 * activity is attached. The start time is taken from the call controller the first time attach or
 * a CallStateChangedEvent sees an established call. From then on, one Handler runnable reposts
 * itself while both isStarted and isAttached hold. attachActivity paints right away and then
 * registers on the event bus. detachActivity unregisters, cancels pending ticks and clears the
 * callback.
 */
package com.dallezo.androidvideocalling.ui.manager;

import android.os.Handler;

import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.events.CallStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallDurationManager {

    private static final Logger LOG = LoggerFactory.getLogger(CallDurationManager.class);

    private static final int CALL_DURATION_TIMER_PERIOD = 1000; //ms
    private Callback callback;
    /**
     * A Handler built with no Looper argument uses the looper of the constructing thread, so ticks
     * run on that thread.
     */
    private Handler callDurationTimerHandler = new Handler();
    private long callDurationStartTime;
    private boolean isAttached = false;
    /**
     * Latched once the call is first seen established and never reset here, so the start time is
     * captured only once per manager.
     */
    private boolean isStarted = false;
    private Runnable callDurationTimerRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // Elapsed milliseconds are turned into whole seconds and split into hours, minutes and
            // seconds. For example, 3725000 ms gives 3725 s, which is 62 minutes and 5 seconds,
            // then 1 hour and 2 minutes, shown as "01:02:05". Locale.US keeps the digits ASCII.
            int durationInSec = ((int) ((currentTime - callDurationStartTime) / 1000));
            int durationInMinutes = durationInSec / 60;
            int seconds = durationInSec % 60;
            int hours = durationInMinutes / 60;
            int minutes = durationInMinutes % 60;
            String timerText = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);

            if (callback != null) {
                callback.onCallDurationUpdated(timerText);
            }

            // Stops the loop after detach, because detachActivity clears isAttached before
            // removing callbacks.
            if (isStarted && isAttached) {
                callDurationTimerHandler.postDelayed(this, CALL_DURATION_TIMER_PERIOD);
            }
        }
    };

    public void attachActivity(Callback callback) throws IllegalControllerStateException, IllegalHelperStateException {
        LOG.trace("attachActivity()");

        // Set before handleCallState so an already established call starts ticking immediately on
        // attach.
        this.isAttached = true;

        this.callback = callback;
        handleCallState(VideoCallingService.getCallController().getCallProperties());
        VideoCallingService.registerEventBus(this);
    }

    public void detachActivity() {
        LOG.trace("detachActivity()");

        VideoCallingService.unregisterEventBus(this);
        this.isAttached = false;
        this.callDurationTimerHandler.removeCallbacks(this.callDurationTimerRunnable);
        this.callback = null;
    }

    private void handleCallState(CallProperties callProperties) throws IllegalControllerStateException {
        // The start time is the controller's call start time, not the moment this event arrived,
        // so re-attaching mid-call shows the true elapsed time.
        if (!isStarted && callProperties.isCallEstablished()) {
            LOG.debug("Starting Call Duration Timer");
            callDurationStartTime = VideoCallingService.getCallController().getCallStartTime();
            isStarted = true;
        }
        if (isStarted && isAttached) {
            // Keep a single timer loop running
            callDurationTimerHandler.removeCallbacks(callDurationTimerRunnable);
            callDurationTimerHandler.post(callDurationTimerRunnable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallStateChangedEvent event) {
        LOG.debug("onMessageEvent(): CallStateChangedEvent");

        try {
            CallProperties callProperties = event.getProperties();
            handleCallState(callProperties);

        } catch (IllegalControllerStateException e) {
            LOG.error("DurationM.onMessageEvent(): CallStateChangedEvent", e);
            // The failure is rethrown unchecked rather than swallowed, because without a start
            // time the timer cannot be shown correctly.
            throw new RuntimeException(e);
        }
    }

    public interface Callback {
        void onCallDurationUpdated(String timerText);
    }
}
