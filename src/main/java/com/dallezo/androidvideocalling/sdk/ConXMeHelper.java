package com.dallezo.androidvideocalling.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.mediaengine.CallProperties;
import com.dallezo.androidvideocalling.logic.mediaengine.ConferenceHelper;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.MediaEngineController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.VideoCallingUtility;
import com.dallezo.androidvideocalling.logic.service.events.CallStateChangedEvent;
import com.dallezo.androidvideocalling.logic.service.events.MeetingInvitationEvent;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;
import com.dallezo.androidvideocalling.ui.activity.intent.CallActivityHelper;
import com.dallezo.androidvideocalling.ui.activity.state.MainActivityState;
import com.dallezo.androidvideocalling.ui.manager.CallStartManager;
import com.dallezo.androidvideocalling.ui.manager.PermissionsManager;
import com.dallezo.androidvideocalling.ui.manager.ServiceManager;
import com.dallezo.androidvideocalling.ui.manager.SipRegistrationManager;
import com.dallezo.mediaengine.Conference;
import com.dallezo.mediaengine.DVConferenceConnectionReasonCode;
import com.dallezo.mediaengine.DVConferenceConnectionState;
import com.dallezo.mediaengine.DVConferenceControlReasonCode;
import com.dallezo.mediaengine.DVParticipantReasonCode;
import com.dallezo.mediaengine.DVParticipantState;
import com.dallezo.mediaengine.DVRSSReasonCode;
import com.dallezo.mediaengine.DVRecordingSessionState;
import com.dallezo.mediaengine.DVSIPCompatibilityMode;
import com.dallezo.mediaengine.Participant;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class holds helpers and implements event listeners to perform
 * logic on top of ConXMe SDK
 */
public class ConXMeHelper implements CallStartManager.Callback, ServiceManager.Callback, ConferenceHelper.ConferenceEventsListener {
    private static final Logger LOG = LoggerFactory.getLogger(ConXMeHelper.class);

    private PermissionsManager permissionsManager;

    private MainActivityState state;

    private WeakReference<Activity> rootActivity;

    /**
     * Last status sent to the meeting status listener. A status is reported only when it differs
     * from this one.
     */
    private ConXMeEnum.MeetingStatus prevMeetingStatus;

    private SipRegistrationManager sipRegistrationManager;

    private ServiceManager serviceManager;

    private CallStartManager callStartManager;

    private ConXMeSDKInitializeListener initializeListener;

    private ConXMeSDKMeetingStatusChangedListener meetingStatusChangedListener;

    private ConXMeSDKMeetingInvitationListener meetingInvitationListener;

    private ConXMeSDKMeetingEndedListener meetingEndedListener;

    /**
     * Set by terminate() while a call is still alive. The service is then ended from the
     * call-finished event instead of at once, and the flag is cleared there.
     */
    private boolean terminatePending;

    /**
     * Makes the SUCCESS callback fire at most once per service start. It is reset only when
     * initialize() actually starts the service.
     */
    private boolean initSuccessWasCalled;

    /**
     * Microphone choice from joinMeeting. It is applied in onCallStarted, once the call is up.
     */
    private boolean isMicOn;

    protected ConXMeHelper() {
        permissionsManager = PermissionsManager.getInstance();

        prevMeetingStatus = ConXMeEnum.MeetingStatus.IDLE;

        sipRegistrationManager = SipRegistrationManager.getInstance();

        serviceManager = new ServiceManager();

        callStartManager = new CallStartManager();
    }

    /**
     * Initialization of SDK
     *
     * @param activity activity that is active during initialization
     */
    protected void initialize(Activity activity) {
        // The application object is created lazily from the first activity passed in. Later calls
        // see a non-null application and skip this.
        if (VideoCallingApp.getApplication() == null) {
            VideoCallingApp.init(activity);
        }

        // Permission requests are started but not awaited, so initialization goes on either way.
        checkAllPermissions(activity);

        // Attach before starting the service so onServiceStateChanged and
        // onServiceInitializationFailed reach this object.
        serviceManager.attachActivity(this);

        // If the service is already initialized it is not restarted, and the one-shot SUCCESS
        // callback stays as it was.
        if (!VideoCallingService.isInitialized()) {
            initSuccessWasCalled = false;

            serviceManager.startService(activity);
        }
    }

    /**
     * Returns true only if every permission is granted. Otherwise it starts the requests, plus the
     * draw-over-other-apps prompt when that is not allowed, and returns false without waiting for
     * the user.
     */
    private boolean checkAllPermissions(Activity activity) {
        if (!permissionsManager.isAllPermissionsGranted(activity)) {
            permissionsManager.requestAllPermissions(activity);

            if (!permissionsManager.isDrawOverOtherAppsAllowed(activity)) {
                permissionsManager.askDrawOverOtherAppsPermission(activity);
            }

            return false;
        }

        return true;
    }

    /**
     * Setting of UI language. Stores the chosen locale and, if the application
     * is initialized, updates its context configuration
     *
     * @param context  current context
     * @param language chosen language for UI
     */
    protected void setUILanguage(Context context, ConXMeEnum.Language language) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();

        // Any other language leaves the stored locale as it was; the commit still runs.
        if (language == ConXMeEnum.Language.ENGLISH) {
            editor.putString("locale", "en_US");
        } else if (language == ConXMeEnum.Language.CHINESE) {
            editor.putString("locale", "zh_CN");
        }

        // commit() writes synchronously and returns only after the value is stored.
        editor.commit();

        if (VideoCallingApp.getApplication() != null) {
            VideoCallingApp.onContextConfigurationUpdate(prefs);
        }
    }

    /**
     * Getting of UI language
     *
     * @param context current context
     * @return current UI language
     */
    protected ConXMeEnum.Language getUILanguage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // With no stored locale the default is Chinese. Any value other than "en_US" also maps to
        // CHINESE.
        String currentLanguage = prefs.getString("locale", "zh_CN");

        if (currentLanguage.equals("en_US")) {
            return ConXMeEnum.Language.ENGLISH;
        } else {
            return ConXMeEnum.Language.CHINESE;
        }
    }

    /**
     * Returns true is SDK is initialized
     *
     * @return true - SDK is initialized, false - SDK isn't initialized
     */
    protected boolean isInitialized() {
        return VideoCallingService.isInitialized();
    }

    /**
     * Set the listener to track SDK initialization state
     *
     * @param listener object of listener class
     */
    protected void setInitializeListener(ConXMeSDKInitializeListener listener) {
        initializeListener = listener;
    }

    /**
     * Set the listener to track meeting status changes
     *
     * @param listener object of listener class
     */
    protected void setMeetingStatusListener(ConXMeSDKMeetingStatusChangedListener listener) {
        meetingStatusChangedListener = listener;
    }

    /**
     * Set the listener to track meeting invitations. The listener receives
     * the URI of the meeting
     *
     * @param listener object of listener class
     */
    protected void setMeetingInvitationListener(ConXMeSDKMeetingInvitationListener listener) {
        meetingInvitationListener = listener;
    }

    /**
     * Set the listener to track meeting end
     *
     * @param listener object of listener class
     */
    public void setMeetingEndedListener(ConXMeSDKMeetingEndedListener listener) {
        this.meetingEndedListener = listener;
    }

    /**
     * Join the meeting
     *
     * @param activity activity that is active during meeting
     * @param name     user name that will be shown to other users or devices
     * @param number   number or extension number of device or user to which will call
     * @param pin      pin for join to meeting
     * @param domain   domain of meeting
     * @param withCam  start the call with ready to use camera
     * @param withMic  start the call with ready to use microphone
     */
    protected void joinMeeting(Activity activity, String name, String number, String pin, String domain,
                               boolean withCam, boolean withMic) {

        // Returns with no callback while permissions are missing, so joinMeeting has to be called
        // again once they are granted.
        if (!checkAllPermissions(activity)) {
            return;
        }

        if (!VideoCallingService.isInitialized()) {
            LOG.info("joinMeeting() - Failed to join meeting. ConXMeSDK is not initialized");
            return;
        }

        if (VideoCallingApp.getApplication() == null) {
            VideoCallingApp.init(activity);
        }

        // Re-applies the stored language so it takes effect, even if the application object was
        // only just created above.
        setUILanguage(activity.getBaseContext(), getUILanguage(activity.getBaseContext()));

        // Reset so a first status that equals the last one of a previous meeting is still
        // reported, unless that status is IDLE.
        prevMeetingStatus = ConXMeEnum.MeetingStatus.IDLE;

        callStartManager.attachActivity(this);

        // Receives CallStateChangedEvent and MeetingInvitationEvent until clearReferences()
        // unregisters it at the end of the call.
        VideoCallingService.registerEventBus(this);

        // Held weakly so this helper does not keep the activity alive.
        rootActivity = new WeakReference<>(activity);

        state = MainActivityState.getInstance();

        state.name.set(name);

        if (domain.isEmpty()) {
            state.number.set(number);
        } else {
            state.number.set(number + "@" + domain);
        }

        state.pin.set(pin);

        state.save(activity);

        isMicOn = withMic;

        // Without camera the call is audio only; with camera it is audio, video and presentation.
        CallProperties.CallMediaType callMediaType = CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_ONLY;

        if (withCam) {
            callMediaType = CallProperties.CallMediaType.CALL_MEDIA_TYPE_AUDIO_VIDEO_PRESENTATION;
        }

        startCall(callMediaType);
    }

    private void startCall(CallProperties.CallMediaType callMediaType) {
        state.repairEmptyCallName();

        String callName = state.name.get();
        String callNumber = state.composeCallUri();

        // If either value is missing, the call is dropped without any report to the caller.
        if (callName == null || callNumber == null) {
            return;
        }

        // A service that is not operational drops the call. A toast is shown only when the cause
        // is a network outage.
        if (!serviceManager.isOperational()) {
            LOG.info("startCall() - Failed to start call. Service is not Operational");
            if (serviceManager.isNetworkDown()) {
                LOG.info("startCall() - Failed to start call. Network is Down");
                VideoCallingApp.showToast(R.string.network_down_message);
            }
            return;
        }

        // joinMeeting passes only audio-only or audio-video-presentation, so this branch is not
        // reached from it.
        if (callMediaType == CallProperties.CallMediaType.CALL_MEDIA_TYPE_PRESENTATION_ONLY) {
            VideoCallingService.getEndpointController().setSIPCompatibilityMode(DVSIPCompatibilityMode.DVCM_PresentationOnly);
        }

        // The SIP registration state decides whether the call may start, and the host URI is taken
        // from the same manager.
        if (sipRegistrationManager.isCallAllowed()) {
            try {
                callStartManager.startCall(callMediaType, callNumber,
                        callName, sipRegistrationManager.getHostUri());

            } catch (IllegalControllerStateException | IllegalHelperStateException e) {
                // Controller or helper state errors are logged, then rethrown unchecked to the
                // caller of joinMeeting.
                LOG.info("startCall() - " + e.getMessage());
                throw new RuntimeException(e);
            }
        } else {
            LOG.info("startCall() - Failed to start call. Sip registration state does not allow");
            VideoCallingApp.showToast(R.string.main_sip_not_registered_message);
        }
    }

    @Override
    public void onCallStarted(boolean isOutgoingCall) {
        // The call activity is opened first, then the microphone choice stored by joinMeeting is
        // applied.
        startCallActivity();

        // Mute the microphone unless the meeting was joined with it on
        VideoCallingService.getEndpointController().muteMicrophone(!isMicOn, true);
    }

    private void startCallActivity() {
        // Request code under which the call activity's result returns to the root activity.
        final int CALL_ACTIVITY_REQUEST_CODE = 1001;

        // rootActivity is set by joinMeeting or joinMeetingViaInvitationLink before a call can
        // start.
        Activity activity = rootActivity.get();

        if (activity == null) {
            LOG.info("startCallActivity() - Failed to start call activity. Root activity is gone");
            return;
        }

        Intent intent = new CallActivityHelper.IntentBuilder()
                .setNewCallAddress(callStartManager.getPendingCallNumber())
                .setCallDisplayName(state.name.get())
                .build(activity);

        activity.startActivityForResult(intent, CALL_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Returns the ContactURI for the current account
     *
     * @return ContactURI
     */
    protected String getContactURI() {
        // Returns an empty string, never null, when there is no endpoint controller.
        if (VideoCallingService.getEndpointController() == null) {
            return "";
        }

        return VideoCallingService.getEndpointController().getContactURI();
    }

    /**
     * Returns the secure ContactURI for the current account
     *
     * @return secure ContactURI
     */
    public String getSecureContactURI() {
        if (VideoCallingService.getEndpointController() == null) {
            return "";
        }

        return VideoCallingService.getEndpointController().getSecureContactURI();
    }

    /**
     * Returns the DisplayName (aka CallName)
     *
     * @return the remote DisplayName
     */
    public String getRemoteDisplayName() {
        // Returns an empty string when there is no call controller or it reports an illegal state.
        if (VideoCallingService.getCallController() != null) {
            try {
                return VideoCallingService.getCallController().getCallInfo().getRemoteDisplayName();
            } catch (IllegalControllerStateException e) {
                // Ignoring
            } catch (IllegalHelperStateException e) {
                // Ignoring
            }
        }

        return "";
    }

    @Override
    public void onPendingCallReady(String callNumber) {
        // A pending call from an invitation link is joined with camera and microphone on and an
        // empty domain, so the stored number is used as is.
        joinMeeting(rootActivity.get(), state.name.get(), state.number.get(), state.pin.get(), "", true, true);
    }

    @Override
    public void onServiceInitializationFailed(MediaEngineController.MECInitializationFailureCode failureCode) {
        // Failures are dropped when no listener is set.
        if (initializeListener == null) {
            return;
        }

        ConXMeEnum.InitializationStatus statusCode =
                ConXMeEnum.InitializationStatus.translateInitializationCode(failureCode);

        initializeListener.onConXMeInitializeResult(statusCode);
    }

    @Override
    public void onServiceStateChanged(boolean isInitialized, boolean isOperational) {
        if (initializeListener == null) {
            return;
        }

        // Only the first initialized state after a service start is reported; isOperational is not
        // used here.
        if (!initSuccessWasCalled && isInitialized) {
            initializeListener.onConXMeInitializeResult(ConXMeEnum.InitializationStatus.SUCCESS);

            initSuccessWasCalled = true;
        }
    }

    /**
     * EventBus delivers this on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallStateChangedEvent callEvent) {

        CallProperties properties = callEvent.getProperties();

        ConXMeEnum.MeetingStatus meetingStatus =
                ConXMeEnum.MeetingStatus.translateStateCode(properties.getCallState());

        ConXMeEnum.MeetingReasonCode finishedCode =
                ConXMeEnum.MeetingReasonCode.translateErrorCode(properties.getCallFinishedErrorCode());

        // Repeated events with the same status are not passed to the listener.
        if (prevMeetingStatus != meetingStatus) {
            prevMeetingStatus = meetingStatus;

            if (meetingStatusChangedListener != null) {
                meetingStatusChangedListener.onMeetingStatusChanged(meetingStatus, finishedCode);
            }

            // Listen to conference events to report the meeting end
            if (meetingStatus == ConXMeEnum.MeetingStatus.IN_MEETING && meetingEndedListener != null) {
                // Registered on each entry into IN_MEETING, and only if an ended listener is set
                // at that moment.
                VideoCallingService.getCallController().getConferenceHelper().registerListener(this);
            }
        }

        // Finished and failed calls both end the session. A deferred terminate completes here,
        // then all registrations and listeners are dropped.
        if (properties.isCallFinished() || properties.isCallFailed()) {
            if (terminatePending) {
                VideoCallingService.endService();

                terminatePending = false;
            }

            clearReferences();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MeetingInvitationEvent event) {
        if (meetingInvitationListener == null) {
            return;
        }

        meetingInvitationListener.onMeetingInvitation(event.getMeetingURI());
    }

    /**
     * Leave the current meeting
     */
    protected void leaveMeeting() {
        if (!VideoCallingService.isInitialized()) {
            return;
        }

        // Outgoing screen sharing is stopped before the hangup.
        if (VideoCallingService.getCallController().isCallAlive()) {

            if (VideoCallingService.getCallController().isOutgoingPresentationActive()) {
                VideoCallingService.getInstance().stopScreenSharing();
            }

            VideoCallingService.getCallController().hangup();
        }
    }

    /**
     * Terminate of SDK. If there is an active meeting, it won't
     * complete until the call is finished. Also all event
     * listeners will be cleared
     */
    protected void terminate() {
        // A service whose engine failed to initialize is still running and is ended here too.
        if (!VideoCallingService.isInitializingOrInitialized()) {
            return;
        }

        if (VideoCallingService.getCallController() != null) {
            // With a live call, ending the service waits for the call-finished event in
            // onMessageEvent.
            if (VideoCallingService.getCallController().isCallAlive()) {
                terminatePending = true;

                leaveMeeting();
            }
        }

        // No live call, so the service ends and the listeners are dropped now.
        if (!terminatePending) {
            VideoCallingService.endService();

            clearReferences();
        }
    }

    /**
     * Joins to the meeting using a link received in the invitation to the meeting
     *
     * @param activity   current activity
     * @param invitedUri The URI is received in the invitation to the meeting
     */
    protected void joinMeetingViaInvitationLink(Activity activity, Uri invitedUri) {
        // Stays null for a null URI or one that cannot be converted, which leads to the warning
        // toast.
        String connectionString = null;

        if (invitedUri != null) {
            connectionString = VideoCallingUtility.uriToConnectionString(invitedUri);
        }

        if (connectionString != null) {
            if (VideoCallingApp.getApplication() == null) {
                VideoCallingApp.init(activity);
            }

            state = MainActivityState.getInstance();
            state.setCallNumberAndPin(connectionString);
            state.save(activity);

            rootActivity = new WeakReference<>(activity);

            // If the service is operational, the meeting is joined at once. Otherwise the service
            // is started, the connection string is kept as the pending call, and
            // onPendingCallReady joins later.
            if (serviceManager.isOperational()) {
                state.repairEmptyCallName();

                joinMeeting(activity, state.name.get(), state.number.get(), state.pin.get(), "", true, true);
            } else {
                initialize(activity);

                callStartManager.setPendingCallNumber(connectionString);
                callStartManager.attachActivity(this);
            }
        } else {
            VideoCallingApp.showToast(R.string.main_warning_incorrect_uri_message);
        }

    }

    /**
     * Sets the name of the floating window. If it is null or empty,
     * the stored name is removed
     *
     * @param context    current context
     * @param windowName name, which will be displayed in the floating window
     */
    protected void setFloatingViewTitle(Context context, String windowName) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A null or empty title removes the stored one rather than storing an empty value.
        if (windowName == null || windowName.isEmpty()) {
            if (prefs.contains("floatingViewName")) {
                prefs.edit().remove("floatingViewName").commit();
            }

            return;
        }

        prefs.edit().putString("floatingViewName", windowName).commit();
    }

    //Remove the references to the current objects in the SDK when everything is over
    private void clearReferences() {
        // Also clears the initialize listener, so every listener has to be set again before the
        // next initialize or meeting.
        VideoCallingService.unregisterEventBus(this);

        if (VideoCallingService.getCallController() != null &&
            VideoCallingService.getCallController().getConferenceHelper() != null) {
            VideoCallingService.getCallController().getConferenceHelper().unregisterListener(this);
        }

        serviceManager.detachActivity();

        callStartManager.detachActivity();

        initializeListener = null;

        meetingStatusChangedListener = null;

        meetingInvitationListener = null;

        meetingEndedListener = null;
    }

    @Override
    public void onConferenceEnded() {
        // Forwarded only while the ended listener is still set; clearReferences clears it.
        if (meetingEndedListener != null){
            meetingEndedListener.onMeetingEnded();
        }
    }

    /**
     * The remaining conference callbacks are not used.
     */
    @Override
    public void onNewConferenceConnectionState(Conference conference, DVConferenceConnectionState newState, DVConferenceConnectionReasonCode reasonCode) {

    }

    @Override
    public void onPresenterChanged() {

    }

    @Override
    public void onRecordingStateChanged(Conference conference, Participant recorder, DVRecordingSessionState state, DVRSSReasonCode stateReason) {

    }

    @Override
    public void onActiveSpeakerChanged(Participant oldSpeaker, Participant newSpeaker) {

    }

    @Override
    public void onParticipantStateChanged(Participant participant, DVParticipantState state, DVParticipantReasonCode reasonCode) {

    }

    @Override
    public void onParticipantLeaveConference(Participant participant) {

    }

    @Override
    public void onConferenceLockChanged() {

    }

    @Override
    public void onMuteParticipant(Conference conference, Participant participantToMute, boolean remainUnmutedLocally, boolean remainUnmutedForPresentation, boolean notifyParticipant, DVParticipantReasonCode muteReasonCode) {

    }

    @Override
    public void onUnmuteParticipant(Conference conference, Participant participant, DVParticipantReasonCode reasonCode) {

    }

    @Override
    public void onUnmuteParticipantMicrophone(Conference conference, Participant participantToUnmute) {

    }

    @Override
    public void onMuteAllChanged(boolean isMuted, DVConferenceControlReasonCode reasonCode) {

    }

    @Override
    public void onServiceStop() {

    }
}
