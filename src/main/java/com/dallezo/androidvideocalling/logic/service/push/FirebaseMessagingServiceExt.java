/*
 * Handles Firebase Cloud Messaging pushes about SIP calls, and token refreshes. onMessageReceived
 * drops the push when SIP registration is disabled, then reads caller name, caller id, call id,
 * time, audio flag and call state from the data map, with a default for each missing key. A
 * callState of finished goes to processMessageAboutMissedCall, which stops ringing, saves the
 * call, sets the flag and notifies only when a row is inserted, and then posts a
 * MissedCallPushNotificationEvent. Any other state goes to IncomingCallManager. onNewToken saves
 * the token and, when settings and permissions allow, re-registers on the main thread.
 */
package com.dallezo.androidvideocalling.logic.service.push;

import android.os.Handler;
import android.os.Looper;

import com.dallezo.androidvideocalling.data.CallsTable;
import com.dallezo.androidvideocalling.logic.service.CallRing;
import com.dallezo.androidvideocalling.logic.service.Notifications;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.VideoCallingUtility;
import com.dallezo.androidvideocalling.logic.service.events.MissedCallPushNotificationEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.ValidationException;
import com.dallezo.androidvideocalling.prefs.MissedCallsPrefs;
import com.dallezo.androidvideocalling.ui.manager.ApplicationSettings;
import com.dallezo.androidvideocalling.ui.manager.IncomingCallManager;
import com.dallezo.androidvideocalling.ui.manager.PermissionsManager;
import com.dallezo.androidvideocalling.ui.manager.SipRegistrationManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirebaseMessagingServiceExt extends FirebaseMessagingService {

    private static final Logger LOG = LoggerFactory.getLogger(FirebaseMessagingServiceExt.class);

    /**
     * Singleton fetched once when the service object is created and reused by onNewToken for its
     * two permission checks.
     */
    private PermissionsManager permissionsManager = PermissionsManager.getInstance();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Payload fields arrive as string key-value pairs, and every later step reads from this
        // map.
        Map<String, String> data = remoteMessage.getData();
        if(data == null) {
            LOG.error("FCM message has not data payload");
            return;
        }
        LOG.debug("FCM Message data payload: " + data);
        // Settings are read anew for each message. When SIP registration is disabled, the push is
        // dropped before any parsing, ringing or storage.
        ApplicationSettings mApplicationSettings = new ApplicationSettings();
        if(!mApplicationSettings.isSipRegistrationEnabled()) {
            LOG.warn("Sip reg FCM come but SIP not registered. Ignoring");
            return;
        }
        // Defaults for missing keys: a placeholder name, an empty caller id, no SIP call id, the
        // current time, a video call and no call state.
        String mCallerName = "Unknown caller";
        String mCallerId = "";
        String mSipCallId = null;
        Date mDateTime = new Date();
        boolean mAudioOnly = false;
        String mCallState = null;


        if (data.containsKey("callerName")) {
            mCallerName = data.get("callerName");
        }

        if (data.containsKey("callerId")) {
            mCallerId = data.get("callerId");
            // If stripping the SIP prefix and suffix fails validation, the exception is printed
            // and the raw payload value stays in mCallerId.
            try {
                mCallerId = VideoCallingUtility.removeSipPrefixAndSuffix(mCallerId);
            } catch (ValidationException e) {
                e.printStackTrace();
            }
        }

        if (data.containsKey("callId")) {
            mSipCallId = data.get("callId");
        }

        if (data.containsKey("callDateTime")) {
            // The pattern expects the date and the time joined by an underscore, with a numeric
            // zone offset after a second underscore. On a parse failure, the current time from the
            // default remains.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss_Z");
            try {
                mDateTime = simpleDateFormat.parse(data.get("callDateTime"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (data.containsKey("audioOnly")) {
            // Only the exact lowercase string true turns on audio only; values such as True or 1
            // leave it a video call.
            mAudioOnly = data.get("audioOnly").equals("true");
        }
        if (data.containsKey("callState")) {
            mCallState = data.get("callState");
        }

        // Without a call state the push is treated as an incoming call
        if ("finished".equals(mCallState)) {
            // Only the exact lowercase value finished reaches this branch. Any other state string,
            // like a missing one, takes the incoming-call branch below.
            processMessageAboutMissedCall(mCallerName, mCallerId, mAudioOnly, mSipCallId);
        } else {
            processMessageAboutIncomingCall(mCallerName, mCallerId, mAudioOnly);
        }
    }

    private void processMessageAboutMissedCall(String callerName, String callerId, boolean audioOnly, String sipCallId) {
        LOG.trace("processMessageAboutMissedCall()");

        // Stops any ring still playing, since a finished call needs no ring.
        if (CallRing.isRinging()) CallRing.stopRinging();
        // The flag and the notification follow only when this save reports an insert, so a save
        // that inserts nothing leaves both untouched.
        boolean inserted = CallsTable.saveMissedCallIfNotAlready(callerName, callerId, sipCallId);
        if (inserted) {
            MissedCallsPrefs.setHasNewMissedCalls(this, true);
            Notifications.showMissedCallNotification(this, callerName, callerId, audioOnly);
        }

        // Posted whether or not a row was inserted, so subscribers hear about every finished-call
        // push.
        EventBus.getDefault().post(new MissedCallPushNotificationEvent(callerName, callerId, audioOnly));

    }

    private void processMessageAboutIncomingCall(String callerName, String callerId, boolean audioOnly) {
        LOG.trace("processMessageAboutIncomingCall()");

        // Incoming calls are handed wholly to the IncomingCallManager singleton, with only the
        // name, id and audio flag.
        IncomingCallManager incomingCallManager = IncomingCallManager.getInstance();
        incomingCallManager.handlePushAboutIncomingCall(callerName, callerId, audioOnly);
    }

    @Override
    public void onNewToken(String token) {
        LOG.debug("FCM token: " + token);
        ApplicationSettings applicationSettings = new ApplicationSettings();
        // The token is stored before any check, so it is kept even when registration cannot be
        // renewed now.
        applicationSettings.setSipDeviceToken(token);
        // Re-registration needs registration enabled, all permissions granted and drawing over
        // other apps allowed; otherwise only the saved token changes.
        if(applicationSettings.isSipRegistrationEnabled() && permissionsManager.isAllPermissionsGranted(this) && permissionsManager.isDrawOverOtherAppsAllowed(this)) {
            // Registration is posted to the main thread's looper rather than run on the thread
            // that called onNewToken.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SipRegistrationManager manager = SipRegistrationManager.getInstance();
                    // Checked inside the posted task because the service's state can change before
                    // the task runs. If the service is not ready, the new token is not registered
                    // here.
                    if (VideoCallingService.isInitialized() && VideoCallingService.isOperational()) {
                        try {
                            // Registration gets this service as its context. Any exception is
                            // printed and swallowed, with no retry here.
                            manager.register(FirebaseMessagingServiceExt.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
