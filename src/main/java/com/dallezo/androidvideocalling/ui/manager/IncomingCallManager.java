/*
 * Tracks one incoming call from the moment it is announced, by a push or by the call controller
 * reporting an available call, until it is started, declined, missed or given up, and reports the
 * outcome to an attached Callback. One instance lives in a static field and discards itself once
 * no call is unprocessed and no activity is attached, so getInstance then builds a fresh one.
 * While waiting, it keeps the video calling service running, listens on the event bus and arms a
 * 25 second timeout on the main looper. Accept or decline requests made before the controller
 * holds the call are queued as a pending action and carried out later by
 * checkPendingActionCanBePerformed.
 */
package com.dallezo.androidvideocalling.ui.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.CallController;
import com.dallezo.androidvideocalling.logic.service.CallRing;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.events.CallCreatedEvent;
import com.dallezo.androidvideocalling.logic.service.events.CallDeclinedEvent;
import com.dallezo.androidvideocalling.logic.service.events.EndpointStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.MissedCallPushNotificationEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.androidvideocalling.prefs.MeetingPrefs;
import com.dallezo.androidvideocalling.ui.activity.intent.CallActivityHelper;
import com.dallezo.androidvideocalling.ui.activity.intent.IncomingCallActivityIntent;
import com.dallezo.androidvideocalling.ui.activity.state.MainActivityState;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncomingCallManager
{
    private static final Logger LOG = LoggerFactory.getLogger(IncomingCallManager.class);

    /**
     * Timeout in milliseconds (25 seconds) for cancelWaitingForIncomingCallRunnable; it is
     * re-armed each time listening starts and each time an action is queued.
     */
    public static final int DELAY_TO_WAIT_FOR_INCOMING_CALL = 25000;

    /**
     * Call details stored by setCallData; this class only writes them, and callers read the public
     * fields.
     */
    public String remoteDisplayName;
    public String remoteURL;
    public boolean isAudioOnly;

    /**
     * Lazily created singleton, reset to null by detachActivity, onFailure and the outcome events,
     * so the next getInstance starts with cleared flags and no pending action.
     */
    private static IncomingCallManager instance;

    /**
     * Static, so it is shared by every instance; it is used only to start the service when the
     * service is not already starting or running.
     */
    private static ServiceManager serviceManager = new ServiceManager();

    /**
     * A user choice made before the controller could act on it; NONE means nothing is queued, and
     * ACCEPT and ACCEPT_AUDIO_ONLY differ only in the isAudioOnly value passed to
     * performCallAccept.
     */
    private enum PendingAction
    {
        NONE, ACCEPT, ACCEPT_AUDIO_ONLY, DECLINE
    }

    /**
     * Receives outcomes on the main thread: onCallFinished when the call is declined or missed or
     * there is nothing to wait for, onCallStarted with the created call's audio-only flag, and
     * onFailure on timeout or network loss.
     */
    public interface Callback
    {
        void onCallFinished();

        void onCallStarted(boolean isAudioOnly);

        void onFailure();
    }

    private Callback callback = null;

    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * Bound to the main looper, so the timeout runs on the same thread as the MAIN-mode event
     * handlers and never races with them on the flags.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Tells the outcome handlers whether they may tear the manager down; while an activity is
     * attached, teardown is left to detachActivity.
     */
    private boolean activityAttached = false;

    /**
     * Set by handlePushAboutIncomingCall; together with the flag below it feeds
     * hasUnprocessedIncomingCall, and both are always cleared together.
     */
    private boolean hasPendingIncomingCallPush = false;

    /**
     * Snapshot, taken in attachActivity, of whether the controller already holds an incoming call.
     */
    private boolean hasPendingIncomingCallOnMELevel = false;

    public static IncomingCallManager getInstance()
    {
        if (instance == null)
        {
            instance = new IncomingCallManager();
        }
        return instance;
    }

    public void attachActivity(Callback callback)
    {
        LOG.trace("attachActivity()");

        this.callback = callback;

        activityAttached = true;

        // isOperational is checked first, so getCallController is consulted only while the service
        // is operational.
        hasPendingIncomingCallOnMELevel = VideoCallingService.isOperational()
                                          && VideoCallingService.getCallController().isIncomingCallAvailable();

        // If a push or the controller reports a call, listening and the timeout start; otherwise
        // the callback is told at once that there is nothing to wait for.
        if (hasUnprocessedIncomingCall())
        {
            startListenForIncomingCallEvents();
        }
        else
        {
            callback.onCallFinished();
        }
    }

    public void detachActivity()
    {
        LOG.trace("detachActivity()");

        callback = null;

        // With a call still unprocessed, the event subscription and the timeout stay alive, so
        // outcome events can still clean up after the activity is gone; otherwise the singleton is
        // dropped here.
        if (!hasUnprocessedIncomingCall())
        {
            stopListenForIncomingCallEvents();
            instance = null;
        }

        activityAttached = false;
    }

    private void startListenForIncomingCallEvents()
    {
        LOG.trace("startListenForIncomingCallEvents()");

        // This lets a push that arrives while the service is stopped bring the service up, so the
        // call can reach the controller.
        if (!VideoCallingService.isInitializingOrInitialized())
        {
            serviceManager.startService(VideoCallingApp.getContext());
        }

        // Removing before posting keeps a single timeout, measured from the latest call: started
        // at 0 s and again at 10 s, it fires at 35 s, not 25 s.
        uiHandler.removeCallbacks(cancelWaitingForIncomingCallRunnable);
        uiHandler.postDelayed(cancelWaitingForIncomingCallRunnable, DELAY_TO_WAIT_FOR_INCOMING_CALL);

        VideoCallingService.registerEventBus(this);
    }

    private void stopListenForIncomingCallEvents()
    {
        LOG.trace("stopListenForIncomingCallEvents()");

        VideoCallingService.unregisterEventBus(this);

        uiHandler.removeCallbacks(cancelWaitingForIncomingCallRunnable);
    }

    public boolean hasUnprocessedIncomingCall()
    {
        return hasPendingIncomingCallPush || hasPendingIncomingCallOnMELevel;
    }

    public void setCallData(String remoteDisplayName,
                            String remoteURL,
                            boolean isAudioOnly)
    {
        LOG.trace("setCallData(): remoteDisplayName=" + remoteDisplayName
                  + ", remoteURL=" + remoteURL
                  + ", isAudioOnly=" + isAudioOnly);

        this.remoteDisplayName = remoteDisplayName;
        this.remoteURL = remoteURL;
        this.isAudioOnly = isAudioOnly;
    }

    public void acceptCall(boolean isAudioOnly)
    {
        LOG.trace("acceptCall(): isAudioOnly=" + isAudioOnly);

        // The call is acted on immediately only when the service is operational and the controller
        // already holds it; otherwise the request is queued.
        if (VideoCallingService.isOperational()
            && VideoCallingService.getCallController().isIncomingCallAvailable())
        {
            performCallAccept(isAudioOnly);
        }
        else
        {
            // Example: acceptCall(true) made before the call reaches the controller stores
            // ACCEPT_AUDIO_ONLY.
            goToPendingState(isAudioOnly ? PendingAction.ACCEPT_AUDIO_ONLY : PendingAction.ACCEPT);
        }
    }

    public void declineCall()
    {
        LOG.trace("declineCall()");

        if (VideoCallingService.isOperational()
            && VideoCallingService.getCallController().isIncomingCallAvailable())
        {
            performCallDecline();
        }
        else
        {
            goToPendingState(PendingAction.DECLINE);
        }
    }

    private void goToPendingState(PendingAction pendingAction)
    {
        LOG.trace("goToPendingState() action: " + pendingAction);

        // A later request overwrites an earlier queued one, so the last choice wins.
        this.pendingAction = pendingAction;
        // The timeout is restarted so the queued action gets a full 25 seconds for the call to
        // arrive.
        uiHandler.removeCallbacks(cancelWaitingForIncomingCallRunnable);
        uiHandler.postDelayed(cancelWaitingForIncomingCallRunnable, DELAY_TO_WAIT_FOR_INCOMING_CALL);

        // SIP registration is renewed only when the service is operational and registration is
        // enabled; any exception is printed and swallowed, so queuing the action itself never
        // fails.
        SipRegistrationManager registrationManager = SipRegistrationManager.getInstance();
        if (VideoCallingService.isOperational() && !registrationManager.isDisabled())
        {
            try
            {
                registrationManager.register(VideoCallingApp.getContext());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public boolean hasPendingAction()
    {
        return pendingAction != PendingAction.NONE;
    }

    private void performCallAccept(boolean isAudioOnly)
    {
        LOG.trace("performCallAccept()");

        // Clearing both flags after the controller call makes hasUnprocessedIncomingCall false, so
        // a later detachActivity tears the manager down.
        VideoCallingService.getCallController().processIncomingCall(true, isAudioOnly);

        hasPendingIncomingCallOnMELevel = false;
        hasPendingIncomingCallPush = false;

        // Restores the saved main screen state so the user's name is sent as the SIP display name;
        // checked controller or helper exceptions are rethrown unchecked.
        MainActivityState state = MainActivityState.getInstance();
        state.restore(VideoCallingApp.getContext());
        try
        {
            VideoCallingService.getEndpointController().setSipDisplayName(state.name.get());
        }
        catch (IllegalControllerStateException | IllegalHelperStateException e)
        {
            throw new RuntimeException(e);
        }
    }

    private void performCallDecline()
    {
        LOG.trace("performCallDecline()");

        VideoCallingService.getCallController().processIncomingCall(false, false);

        hasPendingIncomingCallOnMELevel = false;
        hasPendingIncomingCallPush = false;
    }

    /**
     * It does nothing when no action is queued, or when the controller still lacks the call; in
     * that case the action stays queued until this runs again or the timeout fires.
     */
    public void checkPendingActionCanBePerformed()
    {
        if (pendingAction == PendingAction.NONE)
        {
            return;
        }

        if (VideoCallingService.isOperational()
            && VideoCallingService.getCallController().isIncomingCallAvailable())
        {
            switch (pendingAction)
            {
                case ACCEPT:
                case ACCEPT_AUDIO_ONLY:
                    boolean isAudioOnly = pendingAction == PendingAction.ACCEPT_AUDIO_ONLY;
                    performCallAccept(isAudioOnly);
                    break;

                case DECLINE:
                    performCallDecline();
                    break;
            }

            // The action is reset only after it has been performed, so an unsuccessful check keeps
            // it for the next attempt.
            pendingAction = PendingAction.NONE;
        }
    }

    /**
     * Shared failure path for the timeout and for network loss: it notifies any callback, clears
     * both flags and tears down only when no activity is attached.
     */
    private void onFailure()
    {
        LOG.trace("onFailure()");

        if (callback != null)
        {
            callback.onFailure();
        }

        hasPendingIncomingCallOnMELevel = false;
        hasPendingIncomingCallPush = false;

        if (!activityAttached)
        {
            stopListenForIncomingCallEvents();
            instance = null;
        }
    }

    /**
     * It runs only if it has not been removed first, and it reports failure only when the call has
     * still not reached the controller; if the call is available by then, it does nothing.
     */
    private Runnable cancelWaitingForIncomingCallRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            LOG.info("cancelWaitingForIncomingCallRunnable run()");

            // if the incoming call hasn't been received in a given period, finish waiting

            if (!VideoCallingService.isOperational()
                || !VideoCallingService.getCallController().isIncomingCallAvailable())
            {
                // Failure is reported when the service is still not operational or still has no
                // call.
                LOG.info("Incoming call waiting timeout!");

                onFailure();

                // This stops the ringtone or beep started by handlePushAboutIncomingCall, so it
                // does not outlast the abandoned call.
                if (CallRing.isRinging())
                {
                    CallRing.stopRinging();
                }
            }
        }
    };

    /**
     * When a call is already alive, it plays a beep and asks the call screen to show an incoming
     * call dialog; otherwise it plays a full ringtone and opens the incoming call screen. Ringing
     * starts only if nothing is ringing yet. In both branches the push flag is set, so a later
     * attach treats the call as unprocessed.
     */
    public void handlePushAboutIncomingCall(String remoteDisplayName, String remoteUrl, boolean isAudioOnly)
    {
        CallController callController = VideoCallingService.getCallController();

        if (callController != null && callController.isCallAlive())
        {
            if (!CallRing.isRinging())
            {
                CallRing.startBeepRinging();
            }

            Intent showIncomingDialog = new CallActivityHelper.IntentBuilder()
                    .setAction("ACTION_SHOW_INCOMING_CALL_DIALOG")
                    .setIncomingCallRemoteDisplayName(remoteDisplayName)
                    .setIncomingCallRemoteUrl(remoteUrl)
                    .setIncomingCallIsAudioOnly(isAudioOnly)
                    .build(VideoCallingApp.getContext());

            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            showIncomingDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VideoCallingApp.getContext().startActivity(showIncomingDialog);
        }
        else
        {
            if (!CallRing.isRinging())
            {
                CallRing.startRinging(VideoCallingApp.getContext());
            }

            IncomingCallActivityIntent intent = new IncomingCallActivityIntent();
            intent.setRemoteDisplayName(remoteDisplayName);
            intent.setRemoteURL(remoteUrl);
            intent.setAudioOnly(isAudioOnly);
            intent.invoke(VideoCallingApp.getContext());
        }

        hasPendingIncomingCallPush = true;
    }

    /**
     * Event bus events
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallDeclinedEvent event)
    {
        LOG.debug("onMessageEvent(): CallDeclinedEvent");

        // A declined call counts as finished; the flags are cleared whether or not a callback is
        // attached.
        if (callback != null)
        {
            callback.onCallFinished();
        }

        hasPendingIncomingCallOnMELevel = false;
        hasPendingIncomingCallPush = false;

        if (!activityAttached)
        {
            stopListenForIncomingCallEvents();
            instance = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EndpointStateChangedEvent event)
    {
        EndpointHelper.EndpointState endpointState = event.getState();

        LOG.debug("onMessageEvent(): EndpointStateChangedEvent" + ", state=" + endpointState);

        // Only a network-down state counts as failure; every other endpoint state is logged and
        // ignored.
        if (endpointState == EndpointHelper.EndpointState.EP_STATE_NETWORK_DOWN)
        {
            onFailure();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallCreatedEvent event)
    {
        LOG.debug("onMessageEvent(): CallCreatedEvent");

        if (callback != null)
        {
            // The muted-mic preference is applied only when a callback is attached, and before
            // that callback is told the call started.
            boolean isJoinWithMutedMic = MeetingPrefs.isJoinWithMutedMic(VideoCallingApp.getContext());
            if (isJoinWithMutedMic)
            {
                VideoCallingService.getEndpointController().muteMicrophone(isJoinWithMutedMic, true);
            }

            callback.onCallStarted(event.isAudioOnly());
        }

        hasPendingIncomingCallOnMELevel = false;
        hasPendingIncomingCallPush = false;

        if (!activityAttached)
        {
            stopListenForIncomingCallEvents();
            instance = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MissedCallPushNotificationEvent event)
    {
        LOG.debug("onMessageEvent(): MissedCallPushNotificationEvent");

        // A missed call is reported like a declined one, as finished.
        if (callback != null)
        {
            callback.onCallFinished();
        }

        hasPendingIncomingCallOnMELevel = false;
        hasPendingIncomingCallPush = false;

        if (!activityAttached)
        {
            stopListenForIncomingCallEvents();
            instance = null;
        }
    }

}
