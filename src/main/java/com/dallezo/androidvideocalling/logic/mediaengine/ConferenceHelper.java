/*
 * Wraps one media engine Conference for the app: it registers itself as the engine's event
 * listener, keeps the conference connection state and the self participant's state, and relays
 * engine events to one container Callback and to any number of registered ConferenceEventsListener
 * objects. A caller constructs it with the conference and a Handler, then calls initialize or
 * accept, uses the mute, click, lock and permission methods while it is initialized, and calls
 * terminate to stop receiving events. Two locks split the shared state: one guards the helper's
 * lifecycle state and the room lock flag, the other guards the connection state, self state and
 * self participant. isActiveAndConnected is true only when the conference is Active and the self
 * participant is Connected, and several public methods and callbacks depend on that.
 */
package com.dallezo.androidvideocalling.logic.mediaengine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.prefs.MeetingPrefs;
import com.dallezo.mediaengine.Conference;
import com.dallezo.mediaengine.ConferenceEventListener;
import com.dallezo.mediaengine.CustomVideoLayout;
import com.dallezo.mediaengine.DVConferenceConnectionReasonCode;
import com.dallezo.mediaengine.DVConferenceConnectionState;
import com.dallezo.mediaengine.DVConferenceControlReasonCode;
import com.dallezo.mediaengine.DVConferenceVideoLayoutMode;
import com.dallezo.mediaengine.DVParticipantReasonCode;
import com.dallezo.mediaengine.DVParticipantSelfVideoVisibility;
import com.dallezo.mediaengine.DVParticipantState;
import com.dallezo.mediaengine.DVParticipantVideoBroadcastState;
import com.dallezo.mediaengine.DVRSSReasonCode;
import com.dallezo.mediaengine.DVRecordingSessionState;
import com.dallezo.mediaengine.GeneralException;
import com.dallezo.mediaengine.Participant;
import com.dallezo.mediaengine.Participants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Because it implements the engine's ConferenceEventListener, every engine event below arrives
 * here once the helper is registered. Each event is ignored, recorded into fields, relayed to
 * listeners, or a mix of these.
 */
public class ConferenceHelper implements ConferenceEventListener
{

    private static final Logger LOG = LoggerFactory.getLogger(ConferenceHelper.class);

    /**
     * Guards conferenceHelperState through getState and setState. It is also taken around isLocked
     * writes, the mute-all and room-lock engine calls, and the permission queries.
     */
    private ReentrantLock conferenceHelperStateLock = new ReentrantLock();
    /**
     * Set once in the constructor and never replaced. initialize, accept and terminate add or
     * remove this helper as its event listener.
     */
    private Conference conference = null;
    /**
     * Handed to the engine only through getListenerHandler.
     */
    private Handler handler=null;

    /**
     * Read and written only through getState and setState, so every access goes through
     * conferenceHelperStateLock.
     */
    private ConferenceHelperState conferenceHelperState;
    /**
     * Set by initialize or accept before the engine call and set back to null only if that call
     * throws. terminate leaves it in place.
     */
    private Callback callback;
    /**
     * Every read and write synchronizes on the list itself, and the relay loops hold that monitor
     * while calling each listener. Adding or removing a listener from inside one of those
     * callbacks changes the list during the iteration, which ArrayList's iterator reports with
     * ConcurrentModificationException.
     */
    private final List<ConferenceEventsListener> conferenceEventsListeners = new ArrayList<>();
    /**
     * Copied from the self participant's getAllowedActions on each self state event. It stays 0
     * until the first such event arrives.
     */
    public volatile int allowedActions=0;
    /**
     * Set true by a Recording event and recomputed by scanning participants on any other recording
     * event. Every connection state change clears it to false.
     */
    public volatile boolean isAnyParticipantRecording=false;
    /**
     * Written under conferenceHelperStateLock by lockRoom, unLockRoom and onConferenceLockChanged.
     * The engine's lock event has the final word over the local calls.
     */
    private boolean isLocked;
    /**
     * ID of the participant named in the latest active speaker event, or null when that event
     * carried no speaker.
     */
    public volatile String lastActiveSpeakerID = null;


    /**
     * Only stores the engine objects and marks the helper not initialized. The helper is not yet
     * registered with the conference, so no events arrive until initialize or accept.
     */
    public ConferenceHelper(Conference mcuConference,Handler handler)
    {
        this.conference = mcuConference;
        this.handler=handler;
        setState(ConferenceHelperState.CH_STATE_NOT_INITIALIZED);
    }

    /**
     * initialize and accept move the helper to INITIALIZED only after the engine call succeeds.
     * terminate moves it back.
     */
    public enum ConferenceHelperState
    {
        CH_STATE_NOT_INITIALIZED,
        CH_STATE_INITIALIZED
    }

    // Conference properties
    private DVConferenceConnectionState dvConferenceConnectionState;

    /**
     * Written only by onParticipantStateChanged, and only for the self participant. Reset to
     * DVPS_Undefined by initialize and accept.
     */
    private DVParticipantState dvSelfParticipantState;

    /**
     * The self participant object from the latest self state event, stored together with its
     * state. It is null until then, so the mute and click methods cannot reach the engine before
     * that event.
     */
    private Participant participant;

    // Update access to conference properties with this lock
    private ReentrantLock conferencePropertiesLock = new ReentrantLock();


    //*******************************************************************************************************************
    // CALLBACK
    //*******************************************************************************************************************

    public interface Callback
    {
        /**
         * Relayed unchanged from the engine's onPendingUserAction.
         */
        public void onPendingUserAction(final Conference conference);

        /**
         * Relayed from the engine event with the engine's extra string argument dropped.
         */
        public void onUserActionComplete(Conference conference, DVConferenceControlReasonCode reasonCode);

        /**
         * Fired whenever a connection event or a self state event leaves the helper active and
         * connected. It can therefore fire more than once per call.
         */
        public void onConferenceCallEstablished();

        /**
         * Always fired immediately before onConferenceCallEstablished, by the same two event
         * handlers.
         */
        public void onMuteNotificationsRequired();

        /**
         * Fired for every self participant state event while initialized, after the established
         * pair if that pair fires.
         */
        public void onSelfParticipantStateChanged(DVParticipantState dvSelfParticipantState, DVParticipantReasonCode reasonCode);
    }


    /**
     * Initializes the ConferenceHelper.
     *
     * @param callback - container callback
     */
    public synchronized void initialize(Callback callback) throws IllegalHelperStateException
    {
        LOG.trace("initialize()");

        // Calling this twice without terminate in between throws before any field or listener is
        // touched.
        if (isInitialized())
        {
            throw new IllegalConferenceHelperStateException(getState());
        }

        // Stored before the engine call and cleared again if that call throws, so a failed
        // initialize leaves no callback behind.
        this.callback = callback;

        // These defaults are written before the engine call, so states reported while the
        // conference initializes are kept. Until a connection event and a self participant
        // Connected event arrive, isActiveAndConnected() stays false.
        dvConferenceConnectionState = DVConferenceConnectionState.DVCCS_Invalid;

        dvSelfParticipantState = DVParticipantState.DVPS_Undefined;

        participant = null;

        // Registered before conference.initialize() so events raised during that call reach the
        // helper. onNewConferenceConnectionState records its state even then, but
        // onParticipantStateChanged drops self events until setState below marks the helper
        // initialized.
        conference.addEventListener(this);

        try
        {
            conference.initialize();
        }
        catch (Exception e)
        {
            // Any exception type is caught here. The listener registration and the callback are
            // undone so the helper is back where it started, then the failure is rethrown as the
            // helper's state exception.
            LOG.error("Failed to initialize conference. " + e.getMessage());
            this.callback = null;
            conference.removeEventListener(this);

            // Here the state is still NOT_INITIALIZED, so the message reports that. The engine's
            // exception is logged but not chained.
            throw new IllegalConferenceHelperStateException(getState());
        }

        // Set only after the engine call returns, so isInitialized stays false for the whole
        // engine call.
        setState(ConferenceHelperState.CH_STATE_INITIALIZED);
    }



    /**
     * Accepts the conference and initializes the ConferenceHelper.
     *
     * @param callback - container callback
     */
    public synchronized void accept(Callback callback) throws IllegalHelperStateException
    {
        // Runs the same sequence as initialize, rejecting a second call, resetting defaults,
        // registering the listener and undoing it on failure, but calls conference.accept() on the
        // engine instead.
        LOG.trace("accept()");

        if (isInitialized())
        {
            throw new IllegalConferenceHelperStateException(getState());
        }

        this.callback = callback;

        // Reset here as in initialize, so a helper reused after terminate starts with
        // isActiveAndConnected false until fresh events arrive.
        dvConferenceConnectionState = DVConferenceConnectionState.DVCCS_Invalid;

        dvSelfParticipantState = DVParticipantState.DVPS_Undefined;

        participant = null;

        conference.addEventListener(this);

        try
        {
            conference.accept();
        }
        catch (Exception e)
        {
            LOG.error("Failed to initialize conference. " + e.getMessage());
            this.callback = null;
            conference.removeEventListener(this);

            throw new IllegalConferenceHelperStateException(getState());
        }

        setState(ConferenceHelperState.CH_STATE_INITIALIZED);
    }



    /**
     * Only unregisters from the engine and resets the lifecycle state. The stored connection
     * state, self state, participant, callback and registered listeners stay as they were until
     * the next initialize or accept overwrites them.
     */
    public synchronized void terminate() throws IllegalHelperStateException
    {
        LOG.trace("remove()");

        if (!isInitialized())
        {
            throw new IllegalConferenceHelperStateException(getState());
        }

        // After this no engine event reaches the helper, so registered ConferenceEventsListeners
        // get nothing further even though they remain in the list.
        conference.removeEventListener(this);

        setState(ConferenceHelperState.CH_STATE_NOT_INITIALIZED);
    }



    /**
     * Requires initialized state, DVCCS_Active and DVPS_Connected together. For example, a
     * conference reported Active while the self participant is still Undefined gives false, and so
     * does any stored state after terminate.
     */
    public boolean isActiveAndConnected()
    {
        LOG.trace("isActiveAndConnected()");

        if (!isInitialized())
        {
            return false;
        }

        boolean isActiveAndConnected = false;

        // Both fields are read in one hold of the properties lock, so neither can be written by an
        // event handler between the two reads.
        conferencePropertiesLock.lock();

        try
        {
            boolean isActive = translateIsActive(dvConferenceConnectionState);

            boolean isConnected = translateIsConnected(dvSelfParticipantState);

            if (isActive && isConnected)
            {
                isActiveAndConnected = true;
            }
        }
        finally
        {
            conferencePropertiesLock.unlock();
        }
        return isActiveAndConnected;
    }



    //*******************************************************************************************************************
    // MUTE INTERFACE
    //*******************************************************************************************************************

    public synchronized void audioMuteNotification(boolean isAudioMuted) throws IllegalHelperStateException
    {
        // Requires the helper to be initialized. Before a self participant exists, or while not
        // active and connected, the notification is dropped silently. An engine failure is logged,
        // not thrown.
        LOG.info("audioMuteNotification: isAudioMuted=" + isAudioMuted);

        if (!isInitialized())
        {
            throw new IllegalConferenceHelperStateException(getState());
        }

        Participant participant = getParticipant();

        // getParticipant returns null until the first self participant state event has been
        // stored.
        if (participant != null && isActiveAndConnected())
        {
            try
            {
                participant.audioMuteNotification(isAudioMuted);
            }
            catch (Exception e)
            {
                LOG.error("Failed audio mute notification: " + e);
            }
        }
    }



    /**
     * Same guards as audioMuteNotification. It is dropped silently when there is no self
     * participant or no active connection, and an engine failure is only logged.
     */
    public synchronized void videoMuteNotification(boolean isVideoMuted) throws IllegalHelperStateException
    {
        LOG.info("videoMuteNotification: isVideoMuted=" + isVideoMuted);

        if (!isInitialized())
        {
            throw new IllegalConferenceHelperStateException(getState());
        }

        Participant participant = getParticipant();

        if (participant != null && isActiveAndConnected())
        {
            try
            {
                participant.videoMuteNotification(isVideoMuted);
            }
            catch (Exception e)
            {
                LOG.error("Failed video mute notification: " + e);
            }
        }
    }




    /**
     * Passes the double-click position and view size to the self participant's click. It does
     * nothing unless active and connected, and an exception from click reaches the caller.
     */
    public synchronized void onLayoutDoubleClick(int screenX, int screenY, int viewWidth, int viewHeight) throws
            IllegalHelperStateException
    {
        LOG.info("onLayoutDoubleClick: x=" + screenX + ", y=" + screenY + ", w=" + viewWidth + ", h=" + viewHeight);

        if (!isInitialized())
        {
            throw new IllegalConferenceHelperStateException(getState());
        }

        if (!isActiveAndConnected())
        {
            return;
        }

        // Cannot be null here: the self state only becomes DVPS_Connected in
        // onParticipantStateChanged, in the same lock hold that stores a participant.
        getParticipant().click(screenX, screenY, viewWidth, viewHeight);
    }



    //*******************************************************************************************************************
    // GETTERS
    //*******************************************************************************************************************

    private Participant getParticipant()
    {
        // Read under the properties lock so it sees the reference onParticipantStateChanged stored
        // under the same lock.
        conferencePropertiesLock.lock();

        try
        {
            return participant;
        }
        finally
        {
            conferencePropertiesLock.unlock();
        }

    }



    /**
     * Queries the engine on every call rather than caching the collection, holding the properties
     * lock during the query.
     */
    public Participants getParticipants()
    {
        Participants participants = null;

        conferencePropertiesLock.lock();

        try
        {
            participants = conference.getParticipants();
        }
        finally
        {
            conferencePropertiesLock.unlock();
        }

        return participants;
    }

    /**
     * Also read from the engine on each call, under the properties lock.
     */
    public String getGuestPin(){
        String guestPin = null;

        conferencePropertiesLock.lock();

        try
        {
            guestPin = conference.getGuestPin();
        }
        finally
        {
            conferencePropertiesLock.unlock();
        }
        return guestPin;
    }

    /**
     * Asks the engine directly, without taking either lock.
     */
    public boolean isMuteAll(){
        return conference.getIsMuteAll();
    }

    //*******************************************************************************************************************
    // HELPERS
    //*******************************************************************************************************************

    private static boolean translateIsActive(final DVConferenceConnectionState dvConferenceConnectionState)
    {
        // Only DVCCS_Active counts. Every other connection state, including the DVCCS_Invalid
        // default, maps to false.
        return (dvConferenceConnectionState == DVConferenceConnectionState.DVCCS_Active);
    }



    private static boolean translateIsConnected(final DVParticipantState dvSelfParticipantState)
    {
        // Only DVPS_Connected counts. The DVPS_Undefined default and every other participant state
        // map to false.
        return (dvSelfParticipantState == DVParticipantState.DVPS_Connected);
    }



    /**
     * Public methods use this as their entry guard, and the self state and connection handlers use
     * it to drop or limit work.
     */
    public boolean isInitialized()
    {
        return (getState() == ConferenceHelper.ConferenceHelperState.CH_STATE_INITIALIZED);
    }



    private ConferenceHelperState getState()
    {
        conferenceHelperStateLock.lock();

        try
        {
            return conferenceHelperState;
        }
        finally
        {
            conferenceHelperStateLock.unlock();
        }
    }



    private void setState(ConferenceHelperState conferenceHelperState)
    {
        conferenceHelperStateLock.lock();

        try
        {
            this.conferenceHelperState = conferenceHelperState;
        }
        finally
        {
            conferenceHelperStateLock.unlock();
        }
    }

    /**
     * Returns the Handler given to the constructor.
     */
    @Override
    public Handler getListenerHandler()
    {
        return handler;
    }

    /**
     * Returns null, so the helper supplies no View to the engine.
     */
    @Override
    public View getListenerView() {
        return null;
    }

    /**
     * Returns null, so the helper supplies no Activity to the engine either.
     */
    @Override
    public Activity getListenerActivity() {
        return null;
    }


    //*******************************************************************************************************************
    // EXCEPTIONS
    //*******************************************************************************************************************

    private class IllegalConferenceHelperStateException extends IllegalHelperStateException
    {
        /**
         * The message carries the helper state at the moment the call was rejected.
         */
        public IllegalConferenceHelperStateException(final ConferenceHelper.ConferenceHelperState conferenceHelperState)
        {
            super("Illegal state of ConferenceHelper object: state=" + conferenceHelperState);
        }
    }

    /**
     * The engine call runs under conferenceHelperStateLock. A failure is printed and logged, and
     * the caller gets no indication of it.
     */
    public void muteAll() {
        conferenceHelperStateLock.lock();
        try{
            conference.muteAll();
        }catch (Exception e){
            e.printStackTrace();
            LOG.warn("Can not mute conference");
        }finally {
            conferenceHelperStateLock.unlock();
        }

    }

    /**
     * Mirrors muteAll: the engine call runs under the state lock, and a failure is only printed
     * and logged.
     */
    public void unMuteAll() {
        conferenceHelperStateLock.lock();
        try{
            conference.unmuteAll();
        }catch (Exception e){
            e.printStackTrace();
            LOG.warn("Can not unmute conference");
        }finally {
            conferenceHelperStateLock.unlock();
        }
    }

    /**
     * isLocked becomes true only if modifyLock returns without throwing. A later
     * onConferenceLockChanged event replaces it with the engine's reported value.
     */
    public void lockRoom() {
        conferenceHelperStateLock.lock();
        try{
            conference.modifyLock(true);
            isLocked = true;
        }catch (Exception e){
            e.printStackTrace();
            LOG.warn("Can not lock room");
        }finally {
            conferenceHelperStateLock.unlock();
        }
    }

    /**
     * isLocked becomes false only when modifyLock(false) returns normally. A failure leaves the
     * previous value.
     */
    public void unLockRoom() {
        conferenceHelperStateLock.lock();
        try{
            conference.modifyLock(false);
            isLocked = false;
        }catch (Exception e){
            e.printStackTrace();
            LOG.warn("Can not unlock room");
        }finally {
            conferenceHelperStateLock.unlock();
        }
    }

    /**
     * Reads the flag without taking conferenceHelperStateLock.
     */
    public boolean isLocked(){
        return isLocked;
    }

    /**
     * Only GeneralException is caught, so an engine failure reads as false ("not allowed"). Other
     * exception types propagate. The next four permission checks follow the same pattern.
     */
    public boolean canModifyConferenceLock(){
        boolean allow = false;
        conferenceHelperStateLock.lock();
        try{
            allow = conference.getCanModifyConferenceLock();
        }catch (GeneralException e){}
        finally {
            conferenceHelperStateLock.unlock();
        }
        return allow;
    }

    /**
     * Engine permission for mute-all. GeneralException yields false.
     */
    public boolean canMuteAll(){
        boolean allow = false;
        conferenceHelperStateLock.lock();
        try{
            allow = conference.getCanMuteAll();
        }catch (GeneralException e){}
        finally {
            conferenceHelperStateLock.unlock();
        }
        return allow;
    }

    /**
     * Engine permission for unmute-all. GeneralException yields false.
     */
    public boolean canUnMuteAll(){
        boolean allow = false;
        conferenceHelperStateLock.lock();
        try{
            allow = conference.getCanUnmuteAll();
        }catch (GeneralException e){}
        finally {
            conferenceHelperStateLock.unlock();
        }
        return allow;
    }

    /**
     * Engine permission to mute another participant. GeneralException yields false.
     */
    public boolean canMuteOtherParticipant(){
        boolean allow = false;
        conferenceHelperStateLock.lock();
        try{
            allow = conference.getCanMuteOtherParticipant();
        }catch (GeneralException e){}
        finally {
            conferenceHelperStateLock.unlock();
        }
        return allow;
    }

    /**
     * Engine permission to unmute another participant. GeneralException yields false.
     */
    public boolean canUnmuteOtherParticipant(){
        boolean allow = false;
        conferenceHelperStateLock.lock();
        try{
            allow = conference.getCanUnmuteOtherParticipant();
        }catch (GeneralException e){}
        finally {
            conferenceHelperStateLock.unlock();
        }
        return allow;
    }
    //*******************************************************************************************************************

    public interface ConferenceEventsListener{
        /**
         * Each method is called from the matching engine event below, for every registered
         * listener in registration order, while the list's monitor is held. Here it fires for
         * every participant, not only the self participant.
         */
        public void onParticipantStateChanged(final Participant participant,
                                              final DVParticipantState dvSelfParticipantState,
                                              final DVParticipantReasonCode dvParticipantReasonCode);
        /**
         * The engine's conference argument is dropped before this is called.
         */
        public void onMuteAllChanged(final boolean newMuteValue, final DVConferenceControlReasonCode dvConferenceControlReasonCode);
        public void onParticipantLeaveConference(final Participant participant);
        /**
         * Carries no value; a listener reads the new state through isLocked(), which the helper
         * updates before calling this.
         */
        public void onConferenceLockChanged();
        public void onNewConferenceConnectionState(final Conference conference,
                                                   final DVConferenceConnectionState dvConferenceConnectionState,
                                                   final DVConferenceConnectionReasonCode dvConferenceConnectionReasonCode);
        public void onRecordingStateChanged(final Conference conference,
                                            final Participant participant,
                                            final DVRecordingSessionState dvRecordingSessionState,
                                            final DVRSSReasonCode dvrssReasonCode);
        /**
         * activeSpeaker may be null when the engine reports no current speaker.
         */
        public void onActiveSpeakerChanged(final Participant activeSpeaker, final Participant inactiveSpeaker);
        public void onPresenterChanged();
        /**
         * Relayed without changing the helper's state; the owner still has to call terminate.
         */
        public void onConferenceEnded();

        public void onMuteParticipant(final Conference conference,
                                      final Participant participant,
                                      final boolean remoteMute,
                                      final boolean selfMute,
                                      final boolean muteViaFocus,
                                      final DVParticipantReasonCode dvParticipantReasonCode);

        public void onUnmuteParticipant(final Conference conference,
                                        final Participant participant,
                                        final DVParticipantReasonCode dvParticipantReasonCode);

        public void onUnmuteParticipantMicrophone(final Conference conference,
                                                  final Participant participant);
    }

    /**
     * Duplicates are not checked, so a listener added twice receives each event twice.
     * unregisterListener removes only one occurrence per call.
     */
    public void registerListener(ConferenceEventsListener conferenceEventsListener){
        synchronized(conferenceEventsListeners) {
            conferenceEventsListeners.add(conferenceEventsListener);
        }
    }

    public void unregisterListener(ConferenceEventsListener conferenceEventsListener){
        synchronized(conferenceEventsListeners) {
            conferenceEventsListeners.remove(conferenceEventsListener);
        }
    }

    //Dummy implementation of ConferenceEventsListener methods.
    public static class ConferenceEventsListenerAdapter implements ConferenceEventsListener{
        @Override
        public void onParticipantStateChanged(Participant participant, DVParticipantState dvSelfParticipantState, DVParticipantReasonCode dvParticipantReasonCode) {

        }

        @Override
        public void onMuteAllChanged(boolean newMuteValue, DVConferenceControlReasonCode dvConferenceControlReasonCode) {

        }

        @Override
        public void onParticipantLeaveConference(Participant participant) {

        }

        @Override
        public void onConferenceLockChanged() {

        }

        @Override
        public void onNewConferenceConnectionState(Conference conference, DVConferenceConnectionState dvConferenceConnectionState, DVConferenceConnectionReasonCode dvConferenceConnectionReasonCode) {

        }

        @Override
        public void onRecordingStateChanged(Conference conference, Participant participant, DVRecordingSessionState dvRecordingSessionState, DVRSSReasonCode dvrssReasonCode) {

        }

        @Override
        public void onActiveSpeakerChanged(Participant activeSpeaker, Participant inactiveSpeaker) {

        }

        @Override
        public void onPresenterChanged() {

        }

        @Override
        public void onConferenceEnded() {

        }

        @Override
        public void onMuteParticipant(Conference conference, Participant participant, boolean remoteMute, boolean selfMute, boolean muteViaFocus, DVParticipantReasonCode dvParticipantReasonCode) {

        }

        @Override
        public void onUnmuteParticipant(Conference conference, Participant participant, DVParticipantReasonCode dvParticipantReasonCode) {

        }

        @Override
        public void onUnmuteParticipantMicrophone(Conference conference, Participant participant) {

        }
    }

    //*******************************************************************************************************************
    // CONFERENCE EVENT LISTENER
    //*******************************************************************************************************************


    @Override
    public void onActiveSpeakerHighlightingSettingChanged(Conference conference, Participant participant, boolean isActiveSpeakerHighlightingEnabled, DVParticipantReasonCode dvParticipantReasonCode) {

    }

    /**
     * Engine events with empty bodies, here and below, are accepted and ignored: nothing is stored
     * and nothing is relayed for them.
     */
    @Override
    public void onBackInService(Conference conference) {

    }

    /**
     * Relayed to every listener without checking the helper state or changing it.
     */
    @Override
    public void onConferenceEnded(final Conference conference)
    {
        LOG.debug("onConferenceEnded()");
        synchronized(conferenceEventsListeners) {
            for (final ConferenceEventsListener conferenceEventsListener : conferenceEventsListeners)
            {
                conferenceEventsListener.onConferenceEnded();
            }
        }
    }

    /**
     * The engine's lock value is stored under conferenceHelperStateLock before listeners are told,
     * so a listener calling isLocked() sees the new value.
     */
    @Override
    public void onConferenceLockChanged(final Conference conference, final boolean locked, final DVConferenceControlReasonCode dvConferenceControlReasonCode)
    {
        LOG.debug("onConferenceLockChanged: locked=" + locked + ", reasonCode=" + dvConferenceControlReasonCode.name());

        conferenceHelperStateLock.lock();
        try{
            isLocked = locked;
        }finally {
            conferenceHelperStateLock.unlock();
        }

        synchronized(conferenceEventsListeners) {
            for (final ConferenceEventsListener conferenceEventsListener : conferenceEventsListeners)
            {
                conferenceEventsListener.onConferenceLockChanged();
            }
        }
    }

    @Override
    public void onCustomVideoLayoutChanged(Conference conference, DVConferenceControlReasonCode dvConferenceControlReasonCode) {

    }

    /**
     * The connection state is stored even when the helper is not initialized, so a state reported
     * during conference.initialize() is kept. Callbacks and listeners, though, run only when it is
     * initialized.
     */
    @Override
    public void onNewConferenceConnectionState(final Conference conference, final DVConferenceConnectionState dvConferenceConnectionState,
                                               final DVConferenceConnectionReasonCode dvConferenceConnectionReasonCode)
    {
        LOG.info("onNewConferenceConnectionState ConnectionState: " + dvConferenceConnectionState + " ConnectionReasonCode: " +
                dvConferenceConnectionReasonCode);

        conferencePropertiesLock.lock();

        try
        {
            this.dvConferenceConnectionState = dvConferenceConnectionState;
        }
        finally
        {
            conferencePropertiesLock.unlock();
        }

        // Every connection state change clears the recording flag. It becomes true again only
        // through onRecordingStateChanged.
        isAnyParticipantRecording = false;

        if (!isInitialized())
        {
            LOG.error("ConfH.onNewConferenceConnectionState(): helper not initialized");
            return;
        }

        // For example, if the self participant is already Connected and this event brings
        // DVCCS_Active, both callbacks fire here. If the self participant connects later, they
        // fire from onParticipantStateChanged instead.
        if (isActiveAndConnected())
        {
            callback.onMuteNotificationsRequired();
            callback.onConferenceCallEstablished();
        }
        // Listeners are told after the container callbacks and only when the helper is
        // initialized.
        synchronized(conferenceEventsListeners) {
            for (final ConferenceEventsListener conferenceEventsListener : conferenceEventsListeners)
            {
                conferenceEventsListener.onNewConferenceConnectionState(conference, dvConferenceConnectionState, dvConferenceConnectionReasonCode);
            }
        }
    }

    /**
     * Relayed to every listener; the conference argument is dropped.
     */
    @Override
    public void onParticipantLeaveConference(Conference conference, final Participant participant)
    {
        LOG.debug("onParticipantLeaveConference(): participant name=" + participant.getDisplayName());
        synchronized(conferenceEventsListeners) {
            for (final ConferenceEventsListener conferenceEventsListener : conferenceEventsListeners)
            {
                conferenceEventsListener.onParticipantLeaveConference(participant);
            }
        }
    }

    @Override
    public void onHoldParticipant(Conference conference, Participant participant, DVParticipantReasonCode dvParticipantReasonCode) {

    }

    @Override
    public void onParticipantAudioMuteNotificationComplete(Conference conference, Participant participant, boolean b, DVParticipantReasonCode dvParticipantReasonCode) {

    }

    @Override
    public void onParticipantAudioModeChanged(Conference conference, Participant participant, int i, DVParticipantReasonCode dvParticipantReasonCode) {

    }

    /**
     * The new mute-all value and reason are relayed as received. The helper keeps no copy;
     * isMuteAll asks the engine.
     */
    @Override
    public void onMuteAllChanged(final Conference conference,
                                 final boolean newMuteValue,
                                 final DVConferenceControlReasonCode dvConferenceControlReasonCode)
    {
        LOG.debug("onMuteAllChanged: newMuteValue=" + newMuteValue + ", reasonCode=" + dvConferenceControlReasonCode);
        synchronized(conferenceEventsListeners) {
            for (final ConferenceEventsListener conferenceEventsListener : conferenceEventsListeners)
            {
                conferenceEventsListener.onMuteAllChanged(newMuteValue, dvConferenceControlReasonCode);
            }
        }
    }

    /**
     * Called when a hostMute of a Participant is changed. In the case of OCS conference, when
     * microPhoneMuteViaFocusEnabled is enabled, the hostMute of a participant joined via phone gateway
     * of OCS, can not be distributed to the client. The value of hostMuted in the parameter then need
     * to infer from the changed state of microphoneMuted.
     * @param conference
     * Interface to the conference to which the participant belongs.
     * @param participant
     * Interface to Participant.
     * @param hostMuted
     * Boolean value for hostMute
     * @param microphoneMuted
     * Boolean value for microphoneMuted.
     * @param microphoneMutedViaFocus
     * Boolean value for microPhoneMuteViaFocusEnabled.
     * @param dvParticipantReasonCode
     * See the DVParticipantReasonCode interface.
     */
    @Override
    public void onMuteParticipant(Conference conference, Participant participant, boolean hostMuted, boolean microphoneMuted, boolean microphoneMutedViaFocus, DVParticipantReasonCode dvParticipantReasonCode) {
        // All six arguments reach listeners in the same order the engine gave them.
        LOG.debug("onMuteParticipant() participant=" + participant.getDisplayName() + ", mutedViaFocus=" + hostMuted + ", isSelfMute=" + microphoneMuted + ", isRemoteMute=" + microphoneMutedViaFocus + ", reasonCode=" + dvParticipantReasonCode);
        synchronized(conferenceEventsListeners) {
            for (final ConferenceEventsListener conferenceEventsListener : conferenceEventsListeners)
            {
                conferenceEventsListener.onMuteParticipant(conference, participant, hostMuted, microphoneMuted, microphoneMutedViaFocus, dvParticipantReasonCode);
            }
        }
    }

    /**
     * Relayed unchanged to every listener; nothing is stored.
     */
    @Override
    public void onUnmuteParticipant(Conference conference, Participant participant, DVParticipantReasonCode dvParticipantReasonCode) {
        synchronized(conferenceEventsListeners) {
            for (final ConferenceEventsListener conferenceEventsListener : conferenceEventsListeners)
            {
                conferenceEventsListener.onUnmuteParticipant(conference, participant, dvParticipantReasonCode);
            }
        }
    }

    /**
     * Relayed unchanged to every listener; nothing is stored.
     */
    @Override
    public void onUnmuteParticipantMicrophone(Conference conference, Participant participant) {
        synchronized(conferenceEventsListeners) {
            for (final ConferenceEventsListener conferenceEventsListener : conferenceEventsListeners)
            {
                conferenceEventsListener.onUnmuteParticipantMicrophone(conference, participant);
            }
        }
    }

    @Override
    public void onParticipantClickComplete(Conference conference, Participant participant, int x, int y, int width, int height, DVParticipantReasonCode dvParticipantReasonCode) {

    }

    @Override
    public void onParticipantLocalRecordingNotificationComplete(Conference conference, Participant participant, boolean b, DVParticipantReasonCode dvParticipantReasonCode) {

    }

    @Override
    public void onParticipantPresentationModeChanged(final Conference conference,
                                                     final Participant participant,
                                                     final int presentationMode,
                                                     final DVParticipantReasonCode dvParticipantReasonCode)
    {
        // Only logged; the presentation mode is neither stored nor relayed.
        LOG.debug("onParticipantPresentationModeChanged()");
    }

    @Override
    public void onParticipantTextModeChanged(Conference conference, Participant participant, int textMode, DVParticipantReasonCode dvParticipantReasonCode) {

    }

    @Override
    public void onParticipantSelfVideoVisibilityChanged(final Conference conference,
                                                        final Participant participant,
                                                        final DVParticipantSelfVideoVisibility dvParticipantSelfVideoVisibility,
                                                        final DVParticipantReasonCode dvParticipantReasonCode)
    {
    }

    @Override
    public void onParticipantSpeakingLanguageChanged(final Conference conference,
                                                     final Participant participant,
                                                     final String language,
                                                     final String otherLanguage)
    {
    }

    @Override
    public void onParticipantStateChanged(final Conference conference, final Participant participant, final DVParticipantState dvSelfParticipantState,
                                          final DVParticipantReasonCode dvParticipantReasonCode)
    {
        // Handles every participant's state change. The self participant's updates the stored
        // state and drives the container callback, while every participant's change is relayed to
        // listeners.
        LOG.debug("onParticipantStateChanged(): participant name=" + participant.getDisplayName() + " isSelf=" + participant.getIsSelf() +
                " " + "state=" + dvSelfParticipantState + " reasonCode=" + dvParticipantReasonCode);

        // When not initialized, the whole event is dropped, including the listener relay, unlike
        // the connection handler, which still stores its state.
        if (!isInitialized())
        {
            LOG.error("ConfH.onParticipantStateChanged(): helper not initialized");
            return;
        }

        if (participant.getIsSelf())
        {
            // State, participant object and allowed actions are written in one lock hold, so
            // isActiveAndConnected and getParticipant never see a state paired with an older
            // participant.
            conferencePropertiesLock.lock();
            try
            {
                this.dvSelfParticipantState = dvSelfParticipantState;
                this.participant = participant;

                allowedActions= participant.getAllowedActions();
            }
            finally
            {
                conferencePropertiesLock.unlock();
            }

            // Runs on every Connected event, so a reconnect applies the stored preferences again.
            if(dvSelfParticipantState== DVParticipantState.DVPS_Connected){
                boolean taggingOn = MeetingPrefs.isTaggingUsersOn(VideoCallingApp.getContext());
                try {
                    participant.enableTagging(taggingOn);
                }catch(Exception e){
                    LOG.error(e.getMessage());
                }



                boolean highlightOn = MeetingPrefs.isHighlightActiveSpeakerOn(VideoCallingApp.getContext());
                // A separate try from tagging, so a tagging failure does not keep highlighting
                // from being applied.
                try{
                    participant.enableActiveSpeakerHighlighting(highlightOn);
                }catch (Exception e){
                    LOG.error(e.getMessage());
                }

            }

            // This is the second place the established pair can fire. For example, with the
            // conference already DVCCS_Active, a self event bringing DVPS_Connected triggers both
            // callbacks here.
            if (isActiveAndConnected())
            {
                callback.onMuteNotificationsRequired();
                callback.onConferenceCallEstablished();
            }

            // Called on every self state change, whether or not the connection is established.
            if (callback != null)
            {
                callback.onSelfParticipantStateChanged(dvSelfParticipantState, dvParticipantReasonCode);
            }
        }
        // Reached for self and non-self participants alike once the helper is initialized.
        synchronized(conferenceEventsListeners) {
            for (final ConferenceEventsListener conferenceEventsListener : conferenceEventsListeners)
            {
                conferenceEventsListener.onParticipantStateChanged(participant, dvSelfParticipantState, dvParticipantReasonCode);
            }
        }
    }

    @Override
    public void onParticipantTranscriptionLanguageChanged(final Conference conference,
                                                          final Participant participant,
                                                          final String language,
                                                          final String otherLanguage)
    {
    }

    @Override
    public void onParticipantTaggingSettingChanged(Conference conference, Participant participant, boolean b, DVParticipantReasonCode dvParticipantReasonCode) {

    }

    @Override
    public void onParticipantTranslationLanguageChanged(final Conference conference,
                                                        final Participant participant,
                                                        final String language,
                                                        final String otherLanguage)
    {
    }

    @Override
    public void onParticipantVideoBroadcastStateChanged(final Conference conference,
                                                        final Participant participant,
                                                        final DVParticipantVideoBroadcastState dvParticipantVideoBroadcastState,
                                                        final DVParticipantReasonCode dvParticipantReasonCode)
    {
    }

    @Override
    public void onParticipantVideoLayoutChanged(Conference conference, Participant participant, String s, DVParticipantReasonCode dvParticipantReasonCode) {

    }

    @Override
    public void onParticipantVideoModeChanged(Conference conference, Participant participant, int i, DVParticipantReasonCode dvParticipantReasonCode) {

    }

    @Override
    public void onParticipantVideoMuteNotificationComplete(Conference conference, Participant participant, boolean b, DVParticipantReasonCode dvParticipantReasonCode) {

    }

    @Override
    public void onPartiallyInService(Conference conference) {

    }

    @Override
    public void onPendingUserAction(final Conference conference)
    {
        LOG.trace("onPendingUserAction()");
        // Relayed to the container callback without an initialized check.
        callback.onPendingUserAction(conference);
    }

    @Override
    public void onPresenterChanged(Conference conference, Participant oldPresenter, Participant newPresenter)
    {
        // The old and new presenter arguments are dropped; listeners get only the notification.
        LOG.debug("onPresenterChanged()");
        synchronized(conferenceEventsListeners){
            for(final ConferenceEventsListener conferenceEventsListener:conferenceEventsListeners){
                conferenceEventsListener.onPresenterChanged();
            }
        }
    }

    @Override
    public void onRecordingStateChanged(Conference conference,
                                        Participant participant,
                                        DVRecordingSessionState dvRecordingSessionState,
                                        DVRSSReasonCode dvrssReasonCode)
    {
        // A DVRSS_Recording event sets the flag directly. Any other state rescans all
        // participants, because another participant may still be recording.
        LOG.debug("onRecordingStateChanged: dvRecordingSessionState=" + dvRecordingSessionState + ", dvrssReasonCode=" + dvrssReasonCode);
        if (dvRecordingSessionState == DVRecordingSessionState.DVRSS_Recording)
        {
            isAnyParticipantRecording = true;
        }
        else
        {
            // not a recording event: check all participants for one that is still recording
            Participants participants = conference.getParticipants();
            // The scan builds a local result and writes the field once, so readers never see a
            // false value in the middle of the scan.
            boolean isAnyParticipantRecording = false;
            // For example, with two participants recording and one stopping, the scan still finds
            // the other in DVRSS_Recording and the flag stays true. With none left it becomes
            // false.
            for (int participantIndex = 0; participantIndex < participants.numParticipants(); ++participantIndex)
            {
                if (participants.getParticipantByIndex(participantIndex).getRecordingState() ==
                        DVRecordingSessionState.DVRSS_Recording)
                {
                    isAnyParticipantRecording = true;
                }
            }
            this.isAnyParticipantRecording = isAnyParticipantRecording;
        }
        synchronized (conferenceEventsListeners){
            for(final ConferenceEventsListener conferenceEventsListener:conferenceEventsListeners){
                conferenceEventsListener.onRecordingStateChanged(conference,participant,dvRecordingSessionState,dvrssReasonCode);
            }
        }
    }

    @Override
    public void onResumeParticipant(Conference conference, Participant participant, DVParticipantReasonCode dvParticipantReasonCode) {

    }

    @Override
    public void onSetParticipantLanguageComplete(Conference conference, Participant participant, DVParticipantReasonCode dvParticipantReasonCode) {

    }

    @Override
    public void onUserActionComplete(final Conference conference, final DVConferenceControlReasonCode dvConferenceControlReasonCode, final String s)
    {
        LOG.trace("onUserActionComplete()");
        // The engine's string argument is dropped; only the conference and reason code reach the
        // container.
        callback.onUserActionComplete(conference, dvConferenceControlReasonCode);
    }

    @Override
    public void onVideoLayoutModeChanged(Conference conference, CustomVideoLayout customVideoLayout, DVConferenceVideoLayoutMode dvConferenceVideoLayoutMode, DVConferenceControlReasonCode dvConferenceControlReasonCode) {

    }

    @Override
    public void onVideoLayoutsUpdated(Conference conference) {

    }

    /**
     * Called to notify the client about the current selected active speaker.
     * @param conference Interface to the conference in which the active speaker has changed.
     * @param mcuActiveSpeaker A participant interface that points to the current selected
     *                   active speaker. May be NULL if there is no participant currently selected as
     *                   the active speaker.
     * @param mcuInactiveSpeaker A participant interface that points to the previously selected
     *                   active speaker.
     */
    @Override
    public void onActiveSpeakerChanged(Conference conference, Participant mcuActiveSpeaker, Participant mcuInactiveSpeaker) {
        LOG.debug("onActiveSpeakerChanged: activeSpeaker=" + ((mcuActiveSpeaker!= null) ? mcuActiveSpeaker.getDisplayName() : "null"));

        // Only the ID is kept. Listeners receive the full participant objects, including a null
        // active speaker.
        lastActiveSpeakerID = (mcuActiveSpeaker != null ? mcuActiveSpeaker.getID() : null);
        synchronized (conferenceEventsListeners){
            for(final ConferenceEventsListener conferenceEventsListener:conferenceEventsListeners){
                conferenceEventsListener.onActiveSpeakerChanged(mcuActiveSpeaker, mcuInactiveSpeaker);
            }
        }
    }


    //*******************************************************************************************************************
}
