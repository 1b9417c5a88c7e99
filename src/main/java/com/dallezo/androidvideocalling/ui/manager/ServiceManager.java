package com.dallezo.androidvideocalling.ui.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.MediaEngineConfiguration;
import com.dallezo.androidvideocalling.logic.service.MediaEngineController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.events.EndpointStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.ServiceInitializedEvent;
import com.dallezo.androidvideocalling.logic.service.events.ServiceStopsEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ServiceManager is the class to provide API for controling and
 * handling of {@link VideoCallingService} status changes.
 * Activity should follow these steps to consume the API and handle some service events thru Callback:
 * - On Activity.onCreate() attach activity client to ServiceManager by calling attachActivity(Callback)
 * - On Activity.onDestroy() detach activity client from ServiceManager by calling detachActivity().
 */
public class ServiceManager {

    /**
     * Callbacks are delivered on the main thread through the event handlers below, and only while
     * an activity is attached.
     */
    public interface Callback {

        /**
         * Callback for handling the result of {@link VideoCallingService} initialization.
         * @param failureCode valid failure code MECInitializationFailureCode. Please check MediaEngineController enumeration for additional information
         */
        void onServiceInitializationFailed(MediaEngineController.MECInitializationFailureCode failureCode);

        /**
         * Callback for handling the result of {@link VideoCallingService} state changes.
         * @param endpointOperational boolean denotes endpoint operational status. Valid values: true - for operational endpoint. false - otherwise.
         * @param networkDown boolean denotes network status. Valid values: true - the network is down. false - otherwise.
         */
        void onServiceStateChanged(boolean endpointOperational, boolean networkDown);

        void onServiceStop();
    }

    private static final Logger LOG = LoggerFactory.getLogger(ServiceManager.class);

    // CallBack implementer.
    private Callback callback;

    // Status of the VideoCallingService and MediaEngine endpoint used by ServiceManager.
    // Used by the application life cycle, status shows operational status of the endpoint.
    private static boolean isOperational = false;
    /**
     * Static, so the last known state is shared by every instance and outlives activities. Each
     * attach reloads it from the service.
     */
    private static boolean isNetworkDown = false;

    /**
     * Sets the client's callback to the {@link ServiceManager},
     * enables event handling and sets the service running status.
     * Typically used in the Activity.onCreate() declaration
     * @param callback a valid callback
     */
    public void attachActivity(Callback callback) {
        // Stores the client's callback
        this.callback = callback;

        // Enables event handling
        VideoCallingService.registerEventBus(this);

        // Events sent before registration were missed, so the current state is read directly.
        isOperational = VideoCallingService.isOperational();
        isNetworkDown = VideoCallingService.isNetworkDown();
    }

    /**
     * Disables event handling and removes callback from the {@link ServiceManager}
     * Typically used in the Activity.onDestroy() declaration
     */
    public void detachActivity() {
        VideoCallingService.unregisterEventBus(this);
        // After this no callback is invoked. Every handler checks for null.
        callback = null;
    }

    /**
     * Starts VideoCallingService
     * @param ctx a valid context to start service
     */
    public void startService(Context ctx) {
        LOG.info("Starting service");

        // Cleared so isOperational() stays false until an EndpointStateChangedEvent reports the
        // operational state.
        isOperational = false;

        // From API 26 a plain startService from the background can throw. A service started with
        // startForegroundService must call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(new Intent(ctx.getApplicationContext(), VideoCallingService.class));
        }
        else {
            ctx.startService(new Intent(ctx.getApplicationContext(), VideoCallingService.class));
        }
    }

    /**
     * Stops the VideoCallingService
     */
    public void stopService() {
        LOG.info("Stopping service");

        // Ending is only attempted on an initialized service; otherwise this does nothing.
        if(isInitialized()) {
            VideoCallingService.endService();
        }
    }

    /**
     * Restarts the VideoCallingService
     * @param ctx a valid context to (re)start service
     */
    public void restartService(ContextWrapper ctx) {
        LOG.info("Restarting service");
        stopService();
        startService(ctx);
    }

    /**
     * Restarts the VideoCallingService
     * @param ctx a valid context to (re)start service
     */
    public void restartService(ContextWrapper ctx, MediaEngineConfiguration mediaEngineConfiguration) {
        LOG.info("Restarting service");
        stopService();
        // Runs between stop and start so the service starts with the new configuration.
        VideoCallingService.reinitializeSync(mediaEngineConfiguration);
        startService(ctx);
    }

    /** VideoCallingService state getters **/
    public boolean isNetworkDown() {
        return isNetworkDown;
    }
    public boolean isOperational() {
        // The cached flag may remain from an earlier run, so it only counts while the service is
        // initialized.
        return isInitialized() && isOperational;
    }
    /**
     * Short-circuits, so the call controller is only queried when operational.
     */
    public boolean isIncomingCallAvailable() { return isOperational() && VideoCallingService.getCallController().isIncomingCallAvailable(); }
    public boolean isCallExists() {
        return isOperational() && VideoCallingService.getCallController().isCallAlive();
    }
    public boolean isTransferredCallExists() {
        return isOperational() && VideoCallingService.getCallController().isTransferredCallActive();
    }
    private static boolean isInitialized() {
        return VideoCallingService.isInitialized();
    }

    /**
     * Initialization failure cases handling in the API user application.
     * @param failureCode valid MECInitializationFailureCode cases in MediaEngineController
     */
    private void onServiceInitializationFailed(MediaEngineController.MECInitializationFailureCode failureCode) {
        // Only license failures show a toast here. Other codes are reported to the callback alone.
        switch(failureCode) {
            case MEC_FAILURE_LICENSE_EXPIRED:
                VideoCallingApp.showToast(R.string.error_me_license_expired_message);
                break;
            case MEC_FAILURE_LICENSE_INVALID:
                VideoCallingApp.showToast(R.string.error_me_license_invalid_message);
                break;
            default:
                break;
        }
    }

    /**
     * Here you can do additional actions that should be performed by the client when service initialization succeed.
     */
    private void onServiceInitializationSucceeded() {
        // Nothing is done by default
    }

    /**
     * Event bus listener for VideoCallingService initialized event.
     * Handles service initialization results by overriding this event handler.
     * @param event a valid ServiceInitializedEvent instance that handles service initialization result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServiceInitializedEvent event) {
        boolean isServiceInitializationSuccessful = event.isSuccessful();
        LOG.info("onMessageEvent(): ServiceInitializedEvent, successful=" + isServiceInitializationSuccessful);

        // The client callback runs first, then the built-in handling.
        if(isServiceInitializationSuccessful == true) {
            onServiceInitializationSucceeded();
        }
        else {
            if(callback != null) {
                callback.onServiceInitializationFailed(event.getFailureCode());
            }
            onServiceInitializationFailed(event.getFailureCode());
        }
    }

    /**
     * Event bus listener for VideoCallingService message event.
     * Handles service status changes by overriding this event handler.
     * @param event a valid EndpointStateChangedEvent event that handles the service status changes
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EndpointStateChangedEvent event) {
        EndpointHelper.EndpointState endpointState = event.getState();
        LOG.info("onMessageEvent(): EndpointStateChangedEvent, state=" + endpointState);

        // Each flag maps to exactly one state. Any other state clears both; e.g. NETWORK_DOWN
        // gives operational=false and networkDown=true.
        isOperational = endpointState == EndpointHelper.EndpointState.EP_STATE_OPERATIONAL;
        isNetworkDown = endpointState == EndpointHelper.EndpointState.EP_STATE_NETWORK_DOWN;

        if(callback != null) {
            callback.onServiceStateChanged(isOperational, isNetworkDown);
        }
    }

    /**
     * Event bus listener of VideoCallingService stop event.
     * Handles service termination by overriding this event handler.
     * @param event a ServiceStopsEvent instance that handles the VideoCallingService stop event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServiceStopsEvent event) {
        // The cached status flags are left unchanged here.
        if(callback != null) {
            callback.onServiceStop();
        }
    }
}
