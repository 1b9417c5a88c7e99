/*
 * Runs as an Android service that owns the media engine controller, publishes itself as a
 * process-wide instance and turns engine callbacks into EventBus events for the UI. onCreate
 * starts a handler thread, creates the MediaEngineController with a Handler on it, registers doze,
 * thermal and telephony listeners, sets the main notification and then starts engine
 * initialization. The engine answers through the Callback methods, and
 * onMediaEngineControllerStateChange captures the endpoint and call controllers once it reports
 * initialized. Static accessors read the instance under mInstanceLock, and readiness checks read
 * the engine state under mMediaEngineStateLock. Notification handlers decide whether the service
 * stays in the foreground, and screen sharing adds a second notification whose stop action comes
 * back through onStartCommand.
 */
package com.dallezo.androidvideocalling.logic.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.PhoneStateChangeListener;
import com.dallezo.androidvideocalling.logic.feedbackreporting.AzureFeedbackHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.MediaEngineConfiguration;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.events.CallCreatedEvent;
import com.dallezo.androidvideocalling.logic.service.events.CallDeclinedEvent;
import com.dallezo.androidvideocalling.logic.service.events.CallStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.CalledIntoConferenceEvent;
import com.dallezo.androidvideocalling.logic.service.events.ConferenceCallEstablishedEvent;
import com.dallezo.androidvideocalling.logic.service.events.EndpointStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.IceStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.IncomingPresentationStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.MediaControlStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.MicMutedByHostEvent;
import com.dallezo.androidvideocalling.logic.service.events.OutgoingPresentationStartFailedEvent;
import com.dallezo.androidvideocalling.logic.service.events.OutgoingPresentationStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.PendingUserActionEvent;
import com.dallezo.androidvideocalling.logic.service.events.SIPRegistrationStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.SelfParticipantStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.ServiceEvent;
import com.dallezo.androidvideocalling.logic.service.events.ServiceInitializedEvent;
import com.dallezo.androidvideocalling.logic.service.events.ServiceStopsEvent;
import com.dallezo.androidvideocalling.logic.service.events.UserActionCompleteEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.androidvideocalling.ui.activity.CallActivity;
import com.dallezo.androidvideocalling.ui.activity.MainActivity;
import com.dallezo.androidvideocalling.ui.activity.intent.CallActivityHelper;
import com.dallezo.androidvideocalling.ui.activity.intent.IncomingCallActivityIntent;
import com.dallezo.androidvideocalling.ui.manager.ApplicationSettings;
import com.dallezo.androidvideocalling.ui.manager.SipRegistrationManager;
import com.dallezo.androidvideocalling.utils.doze.DozeModeReceiver;
import com.dallezo.mediaengine.DVConferenceControlReasonCode;
import com.dallezo.mediaengine.DVParticipantReasonCode;
import com.dallezo.mediaengine.DVParticipantState;
import com.dallezo.mediaengine.DVSIPCompatibilityMode;

import java.util.EnumSet;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives engine reports through MediaEngineController.Callback and idle-mode changes through
 * DozeModeListener; most callbacks only wrap their arguments in an event and post it on the
 * default EventBus, while a few also update notifications, the floating view or ringing.
 */
public class VideoCallingService extends Service
        implements MediaEngineController.Callback, DozeModeReceiver.DozeModeListener {

    // ***************************************************
    // Below are listed inner classes and interfaces
    // ***************************************************

    public interface Notifications {
        /**
         * Fills the given builder and returns the id to post it under; setNotificationsHandler
         * passes that id to startForeground, and both handlers in this class return
         * NOTIFICATION_ID, so switching between them reuses one notification slot.
         */
        int configureNotification(NotificationCompat.Builder notificationBuilder);
    }

    // ************************************************************
    // Below are listed static methods and their wrappers
    // ************************************************************

    public static void endService() {
        // Calls stopSelf on the current instance, which leads to onDestroy; getInstance is null
        // when no service exists, so the service must have been created before this is called.
        LOG.debug("endService()");
        getInstance().stopSelf();
    }

    public static MediaEngineConfiguration getConfiguration() {
        getInstance();
        // Returns the static configuration, which can be set before the service exists; onCreate
        // creates a default MediaEngineConfiguration only when none was stored.
        return configuration;
    }

    /**
     * Only replaces the static reference; onCreate hands the stored value to the engine when the
     * service is created, and reinitializeSync hands over a new one.
     */
    public static void setConfiguration(MediaEngineConfiguration configuration) {
        VideoCallingService.configuration = configuration;
    }

    /**
     * Return the current {@link CallController} for the active call
     *
     * @return current {@link CallController}
     */
    @Nullable
    public static CallController getCallController() {
        LOG.trace("getCallController()");
        // mCallController is assigned only when the engine reports MEC_STATE_INITIALIZED, so this
        // returns null both before the service exists and while the engine is still initializing.
        VideoCallingService instance = getInstance();
        if (instance == null) {
            LOG.trace("getCallController(): VideoCallingService instance == null");
            return null;
        }
        return instance.mCallController;
    }

    /**
     * Return the current {@link EndpointController} for the MediaEngineController
     *
     * @return current {@link EndpointController} for the MediaEngineController
     */
    @Nullable
    public static EndpointController getEndpointController() {
        LOG.trace("getEndpointController()");
        // Like getCallController, this is null until the engine first reports initialized, because
        // mEndpointController is captured in the same step.
        VideoCallingService instance = getInstance();
        if (instance == null) {
            LOG.trace("getEndpointController(): VideoCallingService instance == null");
            return null;
        }
        return instance.mEndpointController;
    }

    /**
     * Return the current {@link MediaEngineController}
     *
     * @return current {@link MediaEngineController}
     */
    @Nullable
    public static MediaEngineController getMediaEngineController() {
        LOG.trace("getMediaEngineController()");
        // Unlike the other two controllers, this one is non-null whenever an instance exists,
        // since onCreate assigns it before publishing mInstance.
        VideoCallingService instance = getInstance();
        if (instance == null) {
            LOG.trace("getMediaEngineController(): VideoCallingService instance == null");
            return null;
        }
        return instance.mMediaEngineController;
    }

    /**
     * Return if instance of the service exists
     *
     * @return true if instance exists
     */
    public static boolean isInitializingOrInitialized() {
        LOG.debug("isInitializingOrInitialized()");
        // True from the moment onCreate publishes mInstance, which is before the engine reports
        // back, until onDestroy clears it; it says nothing about the engine state.
        return getInstance() != null;
    }

    /**
     * Return if instance of the service exists and its MediaEngineController is initialized
     *
     * @return true if the service is initialized
     */
    public static boolean isInitialized() {
        VideoCallingService videoCallingService = getInstance();
        // Needs both an existing instance and an engine state equal to MEC_STATE_INITIALIZED, read
        // under the state lock.
        return (videoCallingService != null && videoCallingService.isServiceInitialized());

    }

    /**
     * Return if service, MediaEngineController are initialized and EndpointController is in operational state
     *
     * @return true if service and EndpointController are in operational state
     */
    public static boolean isOperational() {
        LOG.debug("isOperational()");
        VideoCallingService instance = getInstance();
        if (instance != null) {
            try {
                // Short-circuits, so the endpoint controller is queried only after the engine is
                // initialized and the controller was captured; a thrown controller or helper state
                // exception is logged and reported as false, the same as not operational.
                return instance.isServiceInitialized() && instance.mEndpointController != null && instance.mEndpointController.isOperational();
            } catch (IllegalControllerStateException | IllegalHelperStateException e) {
                LOG.error("S.isOperational() exception: " + e.getMessage());
            }
        }
        return false;

    }

    /**
     * Return true if SIP endpoint network state is DOWN
     *
     * @return true if SIP endpoint network state is DOWN
     */
    public static boolean isNetworkDown() {
        LOG.debug("isNetworkDown()");
        VideoCallingService instance = getInstance();
        if (instance != null) {
            try {
                // Returns false when the service is missing, uninitialized or the query throws, so
                // false means only that a down network was not confirmed.
                return instance.isServiceInitialized() && instance.mEndpointController != null && instance.mEndpointController.isNetworkDown();
            } catch (IllegalControllerStateException | IllegalHelperStateException e) {
                LOG.error("S.isNetworkDown() exception: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Use this method to configure, assign and update current notification
     *
     * @param notificationsHandler object which provides the configureNotification method
     */
    public static void setNotificationsHandler(Notifications notificationsHandler) {
        LOG.trace("setNotificationsHandler()");
        VideoCallingService instance = getInstance();
        if (instance == null) {
            LOG.warn("Failed setting notification handler for service. Service is not initialized");
            return;
        }
        // The handler is stored on the instance and a fresh builder on the general channel is made
        // on each call, so every handler starts from a builder with only the group key set.
        instance.mNotificationsHandler = notificationsHandler;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(instance, instance.getString(R.string.general_notification_channel_id))
                .setGroup(instance.getString(R.string.general_notification_group_key));

        // The handler chooses the id; with both handlers returning NOTIFICATION_ID, the new
        // notification replaces the one posted before.
        int notificationID = instance.mNotificationsHandler.configureNotification(notificationBuilder);

        // only the call notification keeps the service in the foreground
        if (notificationsHandler.equals(call)) {
            // From Q on, startForeground takes a service type; FOREGROUND_SERVICE_TYPE_MANIFEST
            // uses all types declared for this service in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                instance.startForeground(notificationID, notificationBuilder.build(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
            } else {
                instance.startForeground(notificationID, notificationBuilder.build());
            }
            LOG.info("Notification created with id: " + notificationID);
        } else {
            // all other handlers leave the foreground state
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the service first enters the foreground with this notification
                // and then leaves it; stopForeground(true) also removes the notification it was
                // showing.
                instance.startForeground(notificationID, notificationBuilder.build());
            }
            instance.stopForeground(true);
            LOG.info("Service stopForeground");
        }
    }

    public static void registerEventBus(Object subscriber) {
        LOG.trace("registerEventBus()");
        try {
            // Checks registration first because EventBus.register throws when a subscriber is
            // registered twice; an EventBusException, such as one for a subscriber without
            // @Subscribe methods, is printed rather than rethrown.
            if (!mEventBus.isRegistered(subscriber))
                mEventBus.register(subscriber);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    public static void unregisterEventBus(Object subscriber) {
        LOG.trace("unregisterEventBus()");
        mEventBus.unregister(subscriber);
    }

    private static void postEvent(ServiceEvent serviceEvent) {
        LOG.trace("postEvent(): " + serviceEvent.getClass().getSimpleName());
        // Posts synchronously from the calling thread; each subscriber's ThreadMode decides the
        // thread it receives the event on.
        mEventBus.post(serviceEvent);
    }

    /**
     * Stores the new configuration and restarts the engine synchronously, terminateSync first and
     * then initializeSync with the same configuration; both calls share one try, so an exception
     * from terminateSync is printed and initializeSync is skipped.
     */
    public static void reinitializeSync(MediaEngineConfiguration configuration) {
        getInstance();
        VideoCallingService.configuration = configuration;
        try {
            getInstance().mMediaEngineController.terminateSync();
            getInstance().mMediaEngineController.initializeSync(getInstance(), configuration);
        } catch (IllegalControllerStateException e) {
            e.printStackTrace();
        } catch (IllegalHelperStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Return the service instance. It is set in onCreate and cleared in onDestroy
     *
     * @return running service or null if not created yet
     */
    public static VideoCallingService getInstance() {
        // The lock pairs with the writes in onCreate and onDestroy, so callers on other threads,
        // such as the engine callbacks, see the published reference or null.
        mInstanceLock.lock();
        try {
            return mInstance;
        } finally {
            mInstanceLock.unlock();
        }
    }

    // ************************************************
    // Below are listed private non-static methods
    // ************************************************

    private boolean isServiceInitialized() {
        // Uses the same lock that onMediaEngineControllerStateChange holds while capturing the
        // controllers and storing the new state, so a true result means mEndpointController and
        // mCallController were already assigned.
        mMediaEngineStateLock.lock();
        try {
            return mMediaEngineState == MediaEngineController.MediaEngineControllerState.MEC_STATE_INITIALIZED;
        } finally {
            mMediaEngineStateLock.unlock();
        }
    }

    private void dumpDeviceInformation() {
        LOG.trace("dumpDeviceInformation()");
        LOG.info("DEVICE=" + Build.DEVICE + "\nMODEL=" + Build.MODEL + "\nSDK=" + Build.VERSION.SDK_INT);
    }

    // ************************************************************
    // Below are listed overrides of the super-class
    // methods
    // ************************************************************

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOG.info("onStartCommand(), intent = " + intent + ", flags = " + flags + ", startId = " + startId);

        // The intent is null when the system recreates the service after START_STICKY, and an
        // intent without an action matches no case; the actions come from PendingIntents built by
        // the call and share-screen notifications.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                // Hang-up action of the call notification: screen sharing is stopped first when an
                // outgoing presentation is active, then the call is hung up; if reading the
                // properties throws, sharing is left as it is and hangup still runs.
                case INTENT_ACTION_HANG_UP:
                    CallController callController = getCallController();
                    if (callController != null) {
                        boolean mediaPresentationActive = false;
                        try {
                            mediaPresentationActive = callController.getCallProperties().isOutgoingPresentationActive();
                        } catch (IllegalControllerStateException exc) {
                            LOG.error("onHangupClicked(): failed to getCallProperties: " + exc);
                        }
                        if (mediaPresentationActive)
                            stopScreenSharing();

                        callController.hangup();
                    }

                    break;
                // Stops only when isOperational is true; in any other state the request is ignored
                // and the service keeps running.
                case INTENT_ACTION_STOP:
                    if (isOperational()) {
                        stopSelf();
                    }
                    break;
                // Sent by the share-screen notification: stops sharing and brings CallActivity
                // forward; FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                // context.
                case STOP_SHARING_ACTION:
                    stopScreenSharing();
                    Intent activityIntent = new CallActivityHelper.IntentBuilder().build(this);
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(activityIntent);
                    break;
            }
        }

        // START_STICKY: if the service is killed by the system when in a started state,
        // the system will try to re-create the service again as soon as the resources are available.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LOG.trace("onBind()");
        return null; // returns null to deny binding
    }

    @Override
    public void onCreate() {
        LOG.trace("onCreate()");
        super.onCreate();

        dumpDeviceInformation();

        // A dedicated thread gives the engine controller its own Looper, so engine work stays off
        // the main thread; onDestroy quits it only after terminateSync has returned.
        handlerThread = new HandlerThread(getApplicationContext().getPackageName() + "-handler-thread");
        handlerThread.start();

        mMediaEngineController = new MediaEngineController(this, new Handler(handlerThread.getLooper()));

        // Keeps a configuration set through setConfiguration or left from an earlier instance, and
        // creates a default one only when none exists.
        if (configuration == null)
            configuration = new MediaEngineConfiguration();

        // The state is set before mInstance is published, so static checks on the new instance
        // read NOT_INITIALIZED rather than a null state.
        mMediaEngineStateLock.lock();
        try {
            mMediaEngineState = MediaEngineController.MediaEngineControllerState.MEC_STATE_NOT_INITIALIZED;
        } finally {
            mMediaEngineStateLock.unlock();
        }

        // publish this service as the current instance
        mInstanceLock.lock();
        try {
            mInstance = this;
        } finally {
            mInstanceLock.unlock();
        }

        // Device idle changes reach onDozeModeChanged, which suspends or resumes SIP on the
        // endpoint controller; onDestroy unregisters this receiver.
        dozeModeReceiver = new DozeModeReceiver();
        dozeModeReceiver.setDozeModeListener(this);
        registerReceiver(dozeModeReceiver, new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The thermal listener exists only from Q on; it is stored as Object and cast back both
        // here and in onDestroy, where it is removed under the same SDK check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            thermalStatusListener = (PowerManager.OnThermalStatusChangedListener) status ->
                    LOG.info("onThermalStatusChanged: " + status);
            powerManager.addThermalStatusListener((PowerManager.OnThermalStatusChangedListener) thermalStatusListener);
        }

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateChangeListener = new PhoneStateChangeListener();
        // Any exception from listen is logged, so onCreate continues without call-state updates
        // instead of failing.
        try {
            telephonyManager.listen(phoneStateChangeListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception ex) {
            LOG.error("Error on TelephonyManager.listen(..., LISTEN_CALL_STATE)", ex);
        }

        // Instantiate AudioController
        AudioController.getInstance(this).updateAudioModeStatus();
        shareScreenController = new ShareScreenController();
        // Cancels any notification under SHARING_NOTIFICATION_ID before sharing can start with the
        // new controller.
        cancelShareScreenNotification();
        sipRegistrationManager = SipRegistrationManager.getInstance();
        // The floating view gets the same ShareScreenController instance that startScreenSharing
        // and stopScreenSharing use.
        floatingViewController = new FloatingViewController(shareScreenController);

        // Initial orientation, passed to startScreenSharing and compared in
        // onConfigurationChanged.
        screenOrientation = getResources().getConfiguration().orientation;
        // mInstance is already published above, so setNotificationsHandler finds the instance; the
        // main handler leaves the service out of the foreground.
        setNotificationsHandler(main);

        // Started last: the engine reports its state on the handler thread, which needs the state
        // reset and the share screen controller above.
        mMediaEngineController.initialize(this, configuration);
    }

    @Override
    public void onDestroy() {
        LOG.debug("onDestroy()");
        super.onDestroy();
        // Leaves the foreground and removes the notification before the engine is torn down.
        stopForeground(true);

        try {
            // terminateSync runs before the handler thread is quit, because the engine controller
            // was given a Handler bound to that thread's Looper.
            mMediaEngineController.terminateSync();
        } catch (IllegalControllerStateException | IllegalHelperStateException exc) {
            LOG.error("S.onDestroy", exc);
        }

        handlerThread.quit();
        handlerThread = null;

        // Posted while mInstance is still set, so subscribers reacting to it can still reach the
        // instance through the static accessors.
        postEvent(new ServiceStopsEvent());
        unregisterReceiver(dozeModeReceiver);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            powerManager.removeThermalStatusListener((PowerManager.OnThermalStatusChangedListener) thermalStatusListener);
        }

        try {
            // LISTEN_NONE detaches the listener registered in onCreate; failures are only logged
            // so the rest of teardown still runs.
            telephonyManager.listen(phoneStateChangeListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception ex) {
            LOG.error("Error on TelephonyManager.listen(..., LISTEN_NONE)", ex);
        }

        // clear the current instance
        mInstanceLock.lock();
        try {
            // Cleared last; from here on every static accessor returns null or false.
            mInstance = null;
        } finally {
            mInstanceLock.unlock();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LOG.info("onTrimMemory: " + level);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only logs and does not stop the service.
        LOG.debug("VideoCallingService has removed");
    }

    // ************************************************************
    // Below are listed implemented methods of the
    // 'DozeModeReceiver.DozeModeListener' interface
    // ************************************************************
    @Override
    public void onDozeModeChanged(boolean isDoze) {
        // Called on entering and on leaving idle; until the engine first reports initialized the
        // endpoint controller is null, and then only an error is logged.
        LOG.debug("onDozeModeChanged, isDoze=" + isDoze);
        try {
            EndpointController endpointController = getEndpointController();
            if (endpointController != null) {
                endpointController.suspendSIPWhileDoze(isDoze);
            } else {
                LOG.error("unable to call suspendSIPWhileDoze(): endpointController == null");
            }
        } catch (IllegalControllerStateException exc) {
            LOG.error("suspendSIPWhileDoze failed: " + exc);
        }
    }

    // ************************************************************
    // Below are listed implemented methods of the
    // 'Callback' interface
    // ************************************************************

    @Override
    public void onCalledIntoConference(String conferenceCallId) {
        postEvent(new CalledIntoConferenceEvent(conferenceCallId));
    }

    @Override
    public void onCallCreated(CallProperties.CallMediaType callMediaType) {
        // Only CALL_MEDIA_TYPE_AUDIO_ONLY maps to true; any other media type is reported as not
        // audio-only.
        boolean outgoingAudioOnly = callMediaType == CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_ONLY;
        postEvent(new CallCreatedEvent(outgoingAudioOnly));
    }

    @Override
    public void onCallDeclined() {
        postEvent(new CallDeclinedEvent());
    }

    @Override
    public void onCallStateChanged(CallProperties callProperties) {
        // When the call is no longer alive: the floating view is hidden, the share notification
        // removed, the main notification restored, which drops the foreground state, and a
        // presentation-only compatibility mode is switched back to standard.
        if (!callProperties.isCallAlive()) {
            floatingViewController.hideFloatingView();
            cancelShareScreenNotification();
            setNotificationsHandler(main);
            if (mEndpointController.getSIPCompatibilityMode() == DVSIPCompatibilityMode.DVCM_PresentationOnly) {
                mEndpointController.setSIPCompatibilityMode(DVSIPCompatibilityMode.DVCM_Standard);
            }
        } else {
            try {
                // The controls state is read on the callback thread and captured; the icon update
                // is posted to the main thread, where view work must run.
                MediaControlsState mediaControlsState = mEndpointController.getMediaControlsState();
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        floatingViewController.updateIcons(mediaControlsState, callProperties);
                    }
                });
            } catch (IllegalControllerStateException e) {
                LOG.error("Failed to getMediaControlsState: " + e);
            }
        }

        // Posted in both branches, after the local cleanup or icon update has been started.
        postEvent(new CallStateChangedEvent(callProperties));
    }

    @Override
    public void onConferenceCallEstablished() {
        postEvent(new ConferenceCallEstablishedEvent());
    }

    @Override
    public void onEndpointState(EndpointHelper.EndpointState endpointState) {
        postEvent(new EndpointStateChangedEvent(endpointState));
    }

    @Override
    public void onIceState(EndpointHelper.IceState iceState) {
        postEvent(new IceStateChangedEvent(iceState));
    }

    @Override
    public void onIncomingCall(String remoteDisplayName, String remoteUrl, boolean isAudioOnly) {
        // SHOW ACTIVITY

        LOG.trace("onIncomingCall()");

        // Calls arriving while SIP registration is disabled in settings are dropped without
        // ringing or any UI.
        ApplicationSettings settings = new ApplicationSettings();
        if (!settings.isSipRegistrationEnabled()) {
            LOG.warn("Incoming call come but SIP not registered. Ignoring");
            return;
        }

        // With a call already alive, startBeepRinging and an incoming-call dialog in CallActivity
        // are used; otherwise startRinging and the incoming-call activity. In both branches
        // isRinging keeps a tone that is already playing from being started again.
        if (mCallController != null && mCallController.isCallAlive()) {
            if (!CallRing.isRinging())
                CallRing.startBeepRinging();

            Intent intent = new CallActivityHelper.IntentBuilder()
                    .setAction("ACTION_SHOW_INCOMING_CALL_DIALOG")
                    .setIncomingCallRemoteDisplayName(remoteDisplayName)
                    .setIncomingCallRemoteUrl(remoteUrl)
                    .setIncomingCallIsAudioOnly(isAudioOnly)
                    .build(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else {
            if (!CallRing.isRinging())
                CallRing.startRinging(this);

            IncomingCallActivityIntent incomingCallActivityIntent = new IncomingCallActivityIntent();
            incomingCallActivityIntent.setRemoteDisplayName(remoteDisplayName);
            incomingCallActivityIntent.setRemoteURL(remoteUrl);
            incomingCallActivityIntent.setAudioOnly(isAudioOnly);
            incomingCallActivityIntent.invoke(this);
        }
    }

    @Override
    public void onIncomingPresentationState(CallProperties callProperties) {
        // send info to UI
        postEvent(new IncomingPresentationStateChangedEvent(callProperties));
    }

    @Override
    public void onOutgoingPresentationStartFailed(OutgoingPresentationStartFailedEvent.ErrorCode errorCode) {
        // send info to UI
        postEvent(new OutgoingPresentationStartFailedEvent(errorCode));
    }

    @Override
    public void onMediaControlStateChange(final MediaControlsState mediaControlsState, EnumSet<MediaControlsState.Flag> whatChanged) {
        // The event is posted before the icon update, so subscribers get it even when reading the
        // call properties fails.
        postEvent(new MediaControlStateChangedEvent(mediaControlsState, whatChanged));

        try {
            // Call properties are read on the callback thread and captured with the new controls
            // state for the icon update on the main thread.
            CallProperties callProperties = getCallController().getCallProperties();

            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    floatingViewController.updateIcons(mediaControlsState, callProperties);
                }
            });
        } catch (IllegalControllerStateException e) {
            LOG.error("Failed to getCallProperties: " + e);
        }
    }

    @Override
    public void onMediaEngineControllerStateChange(MediaEngineController.MediaEngineControllerState newState, MediaEngineController.MECInitializationFailureCode failureCode) {
        LOG.debug("onMediaEngineControllerStateChange(): " + newState.toString());
        // Holds the state lock while capturing the controllers and storing the new state, so
        // isServiceInitialized never reports initialized before mEndpointController and
        // mCallController are set.
        mMediaEngineStateLock.lock();
        if (newState == MediaEngineController.MediaEngineControllerState.MEC_STATE_INITIALIZED) {
            try {
                mEndpointController = mMediaEngineController.getEndpointController();
                mCallController = mMediaEngineController.getCallController();
                shareScreenController.setCallController(mCallController);
            } catch (IllegalControllerStateException e) {
                // The return below skips the finally, so the lock is released here; the stored
                // state stays unchanged and the UI receives a failed initialization with
                // MEC_FAILURE_UNKNOWN.
                mMediaEngineStateLock.unlock();
                LOG.error("VCS.onMediaEngineControllerStateChange exception: " + e.getMessage());
                postEvent(new ServiceInitializedEvent(false, MediaEngineController.MECInitializationFailureCode.MEC_FAILURE_UNKNOWN));
                return;
            }
        }
        try {
            mMediaEngineState = newState;
        } finally {
            mMediaEngineStateLock.unlock();
        }

        // Runs after the lock is released, once per report of the initialized state.
        if (newState == MediaEngineController.MediaEngineControllerState.MEC_STATE_INITIALIZED)
            AzureFeedbackHelper.cacheMediaEngineInfo(this);

        // Only the two final states produce ServiceInitializedEvent: INITIALIZED gives (true,
        // failureCode) and FAILURE gives (false, failureCode), while any other state only updates
        // mMediaEngineState.
        if (newState == MediaEngineController.MediaEngineControllerState.MEC_STATE_INITIALIZED || newState == MediaEngineController.MediaEngineControllerState.MEC_STATE_FAILURE)
            //Do not expose internal engine controller states to UI layer!
            postEvent(new ServiceInitializedEvent(newState == MediaEngineController.MediaEngineControllerState.MEC_STATE_INITIALIZED, failureCode));
    }

    @Override
    public void onMicMutedByHost() {
        postEvent(new MicMutedByHostEvent());
    }

    @Override
    public void onOutgoingPresentationStarted() {
        // Acts only while the share screen controller reports sharing active: it posts the
        // stop-sharing notification and switches the floating view on the main thread.
        if (shareScreenController.isSharingActive()) {
            showShareScreenNotification();
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    floatingViewController.onShareScreenStarted();
                }
            });
        }
    }

    @Override
    public void onOutgoingPresentationState(CallProperties callProperties) {
        // send info to UI
        postEvent(new OutgoingPresentationStateChangedEvent(callProperties));
    }

    @Override
    public void onOutgoingPresentationStopped(boolean stoppedByPeer) {
        // When local sharing is still active, sharing is stopped, the floating view switched on
        // the main thread and CallActivity reopened with stoppedByPeer passed to
        // setOutgoingPresentationRejectedByME; when sharing is already inactive nothing happens.
        if (shareScreenController.isSharingActive()) {
            LOG.debug("onOutgoingPresentationStopped(): stopped by ME");
            stopScreenSharing();
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    floatingViewController.onShareScreenStopped();
                }
            });
            Intent intent = new CallActivityHelper.IntentBuilder()
                        .setOutgoingPresentationRejectedByME(stoppedByPeer)
                    .build(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onPendingUserAction() {
        postEvent(new PendingUserActionEvent());
    }

    @Override
    public void onSelfParticipantStateChanged(DVParticipantState dvParticipantState, DVParticipantReasonCode dvParticipantReasonCode) {
        postEvent(new SelfParticipantStateChangedEvent(dvParticipantState, dvParticipantReasonCode));
    }

    @Override
    public void onSIPRegistrationState(final EndpointHelper.SipRegistrationState sipRegistrationState, final EndpointHelper.SipRegistrationErrorCode sipRegistrationErrorCode) {
        // Subscribers get the event first, then SipRegistrationManager is updated on the main
        // thread with the captured final arguments.
        postEvent(new SIPRegistrationStateChangedEvent(sipRegistrationState, sipRegistrationErrorCode));

        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                sipRegistrationManager.onSIPRegistrationState(sipRegistrationState, sipRegistrationErrorCode);
            }
        });
    }

    @Override
    public void onUserActionComplete(DVConferenceControlReasonCode dvConferenceControlReasonCode) {
        postEvent(new UserActionCompleteEvent(dvConferenceControlReasonCode));
    }

    // ************************************************
    // Below are listed constants
    // ************************************************
    private static final String TAG = VideoCallingService.class.getSimpleName();

    /**
     * Actions handled in onStartCommand; the hang-up action is set on the PendingIntent behind the
     * call notification's button.
     */
    private static final String INTENT_ACTION_HANG_UP = "hangUp";
    private static final String INTENT_ACTION_STOP = "stop";

    /**
     * Returned by both notification handlers, so the service notification is a single slot
     * replaced on each switch.
     */
    public static final int NOTIFICATION_ID = 77;

    // ************************************************
    // Below are listed static variables
    // ************************************************
    private static final Logger LOG = LoggerFactory.getLogger(VideoCallingService.class);

    /**
     * Static, so it outlives a service instance; a later onCreate reuses it instead of creating a
     * default.
     */
    private static MediaEngineConfiguration configuration = null;

    /**
     * The default bus is shared by the whole process, so registerEventBus and postEvent reach
     * subscribers outside this class.
     */
    private static final EventBus mEventBus = EventBus.getDefault();

    /**
     * Guards mInstance for getInstance, onCreate and onDestroy.
     */
    private static ReentrantLock mInstanceLock = new ReentrantLock();
    private static VideoCallingService mInstance = null;

    /**
     * Builds an ongoing notification that opens MainActivity through a TaskStackBuilder; when
     * VideoCallingApp has no context it returns the id and leaves the builder untouched.
     */
    public static Notifications main = new Notifications() {
        @Override
        public int configureNotification(NotificationCompat.Builder notificationBuilder) {
            Context context = VideoCallingApp.getContext();
            if (context == null)
                return NOTIFICATION_ID;
            Intent resultIntent = new Intent(context, MainActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT, as in the call handler; the intents target
            // different activities, so the two PendingIntents do not replace each other.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder
                    .setOngoing(true)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.call_stop_video)
                    .setContentIntent(resultPendingIntent);

            return NOTIFICATION_ID;
        }
    };

    /**
     * Builds an ongoing red notification that opens CallActivity, shows the text from
     * getRemoteAddressDisplayName and adds a hang-up button that sends INTENT_ACTION_HANG_UP to
     * this service.
     */
    public static Notifications call = new Notifications() {
        @Override
        public int configureNotification(NotificationCompat.Builder notificationBuilder) {
            Context context = VideoCallingApp.getContext();
            Intent resultIntent = new Intent(context, CallActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0, PendingIntent.FLAG_UPDATE_CURRENT);

            VideoCallingService instance = getInstance();
            // Built against the current instance, so this handler relies on the service existing;
            // setNotificationsHandler calls it only after finding the instance.
            Intent hangup = new Intent(instance, VideoCallingService.class).setAction(INTENT_ACTION_HANG_UP);
            NotificationCompat.Action quitAction = new NotificationCompat.Action(0, context.getString(R.string.call_hangup_notification_button),
                    PendingIntent.getService(instance, 0, hangup, 0));

            notificationBuilder
                    .setOngoing(true)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(getRemoteAddressDisplayName())
                    .setColor(Color.RED)
                    .setSmallIcon(R.drawable.call_stop_video)
                    .setContentIntent(resultPendingIntent)
                    .addAction(quitAction);

            return NOTIFICATION_ID;
        }
    };

    /**
     * An id other than NOTIFICATION_ID, so the share-screen notification is shown alongside the
     * service notification and can be cancelled on its own.
     */
    private final static int SHARING_NOTIFICATION_ID = 12345678;

    /**
     * Sent by both the button and the body of the share-screen notification and handled in
     * onStartCommand.
     */
    private final static String STOP_SHARING_ACTION = "com.dallezo.androidvideocalling.STOP_SHARING_ACTION";

    // ************************************************
    // Below are listed non-public variables
    // ************************************************
    private ReentrantLock mMediaEngineStateLock = new ReentrantLock();
    /**
     * Guarded by mMediaEngineStateLock; set to NOT_INITIALIZED in onCreate and afterwards only by
     * onMediaEngineControllerStateChange.
     */
    private MediaEngineController.MediaEngineControllerState mMediaEngineState;
    private MediaEngineController mMediaEngineController;
    /**
     * Assigned only in onMediaEngineControllerStateChange on reaching the initialized state, and
     * not cleared anywhere in this class.
     */
    private EndpointController mEndpointController;
    private CallController mCallController;
    private Notifications mNotificationsHandler;
    private DozeModeReceiver dozeModeReceiver;
    private TelephonyManager telephonyManager;
    private PhoneStateChangeListener phoneStateChangeListener;
    private ShareScreenController shareScreenController;
    private SipRegistrationManager sipRegistrationManager;
    private FloatingViewController floatingViewController;
    /**
     * Holds the Q-only thermal listener as Object; it stays null on older SDKs.
     */
    private Object thermalStatusListener;
    private HandlerThread handlerThread;
    /**
     * Last known orientation; onConfigurationChanged compares against it so that only real changes
     * reach the share screen controller.
     */
    private int screenOrientation;
    /**
     * Moves UI work from engine callbacks onto the main thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private static String getRemoteAddressDisplayName() {
        // Uses the display name, otherwise the remote URI, then formats the part before the first
        // colon with call_room_number_text_format, or when there is no colon the part before the
        // first '@'. Example: 'room1@host' has no colon, so 'room1' is formatted; 'a:b' gives 'a'.
        String callAddress = null;
        try {
            CallController.CallInfo callInfo = getCallController().getCallInfo();
            if (StringUtils.isNotBlank(callInfo.getRemoteDisplayName())) {
                callAddress = callInfo.getRemoteDisplayName();
            } else {
                callAddress = callInfo.getRemoteURI();
            }

            // A value still blank after both choices falls back to the default recipient text,
            // which is used without formatting.
            if (StringUtils.isBlank(callAddress)) {
                callAddress = getInstance().getResources().getString(R.string.call_recipient_name_default_value_text);
            }
            else {
                String displayName[] = callAddress.split(":");
                if (displayName.length > 1) {
                    callAddress = getInstance().getString(R.string.call_room_number_text_format, displayName[0]);
                } else {
                    displayName = callAddress.split("@");
                    callAddress = getInstance().getString(R.string.call_room_number_text_format, displayName[0]);
                }
            }
        } catch (Exception exc) {
            // Any failure, including a missing call controller, is printed, and the method returns
            // whatever was assigned so far, which is null when the call info could not be read.
            exc.printStackTrace();
        }
        return callAddress;
    }

    public void startScreenSharing(MediaProjection mediaProjection) {
        LOG.debug("startScreenSharing()");
        // Passes the service as context and the last stored orientation, which
        // onConfigurationChanged keeps current.
        shareScreenController.startScreenSharing(this, mediaProjection, screenOrientation);
    }

    public void stopScreenSharing() {
        LOG.debug("stopScreenSharing()");
        // Also removes the share-screen notification; reached from the hang-up action, the
        // stop-sharing action and onOutgoingPresentationStopped.
        shareScreenController.stopScreenSharing();
        cancelShareScreenNotification();
    }

    public boolean isScreenSharingActive() {
        return shareScreenController.isSharingActive();
    }

    private void showShareScreenNotification() {
        LOG.debug("showShareScreenNotification()");

        // Both the button and a tap on the notification body send STOP_SHARING_ACTION to this
        // service, so either one stops sharing and opens CallActivity.
        Intent stopSharingIntent = new Intent(this, VideoCallingService.class);
        stopSharingIntent.setAction(STOP_SHARING_ACTION);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, stopSharingIntent, 0);
        NotificationCompat.Action stopAction = new NotificationCompat.Action(R.drawable.call_start_video,
                getResources().getString(R.string.call_share_screen_notification_title),
                pendingIntent);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.share_screen_notification_channel_id))
                .setSmallIcon(R.drawable.call_start_video)
                .addAction(stopAction)
                .setContentIntent(pendingIntent)
                .setContentTitle(getResources().getString(R.string.main_share_screen_tab))
                .setContentText(getResources().getString(R.string.call_stop_share_screen_text))
                .setGroup(getString(R.string.share_screen_notification_group_key));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(SHARING_NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    private void cancelShareScreenNotification() {
        LOG.debug("cancelShareScreenNotification()");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(SHARING_NOTIFICATION_ID);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation != screenOrientation) {
            screenOrientation = newConfig.orientation;

            if (shareScreenController != null && shareScreenController.isSharingActive()) {
                shareScreenController.onOrientationChanged(this, screenOrientation);
                floatingViewController.onOrientationChanged();
            }
        }
    }

    public void showFloatingView(boolean isAudioCall) {
        CallController callController = getCallController();
        // Shows the view only when a call controller exists and reports an active call; the
        // controller's presentation-only flag and the caller's audio flag are passed through.
        if (callController != null && callController.isCallActive())
            floatingViewController.showFloatingView(this, callController.isPresentationOnly(), isAudioCall);
    }

    public void hideFloatingView() {
        floatingViewController.hideFloatingView();
    }
}
