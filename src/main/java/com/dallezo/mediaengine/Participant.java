/*
 * Declares the controls and readable state of one participant in a media session. Action calls
 * change the participant: remove, hold and resume, mute and unmute, hangup, layout edits, the
 * self-video and broadcast toggles, and the language and tagging settings. Getters beside them
 * report the matching state, such as getIsOnHold, getIsTaggingEnabled and the three language
 * getters. The interface sets no rule about when a getter reflects an earlier action.
 */
package com.dallezo.mediaengine;

public interface Participant extends MediaEngineObject
{
    /*************************************************************************/

    public void remove();

    /*************************************************************************/

    public void hold();

    /**
     * Pairs with hold(); getIsOnHold() is the matching getter.
     */
    public void resume();

    /*************************************************************************/

    public void audioMuteNotification(boolean mute);

    /**
     * These notifications take the new state as a boolean flag, whereas mute() and unmute() below
     * are a pair of calls without arguments.
     */
    public void videoMuteNotification(boolean mute);

    public void localRecordingNotification(boolean state);

    /*************************************************************************/

    public boolean isActionAllowed(int action);

    /*************************************************************************/

    public void hangup();

    /*************************************************************************/

    public void modifyVideoLayout(String layout_json);

    /**
     * Targets a single pane by index with its own layout string, while modifyVideoLayout takes one
     * string for the whole layout.
     */
    public void modifyVideoLayoutPane(int pane_index, String layout_json);

    /*************************************************************************/

    public void mute();

    public void unmute();

    /*************************************************************************/

    public void enableActiveSpeakerHighlighting(boolean enable);

    /*************************************************************************/

    public void setLanguage(
        String i_SpeakingLanguage,
        String i_TranscriptionLanguage,
        String i_TranslationLanguage);

    /**
     * The flag set here is read back through getIsTaggingEnabled().
     */
    public void enableTagging(boolean enable);

    /*************************************************************************/

    public void startVideoBroadcast();
    public void stopVideoBroadcast();

    /*************************************************************************/

    public void showSelfVideo();
    public void hideSelfVideo();

    /*************************************************************************/

    public void click(
        int x,
        int y,
        int width0,
        int height0);

    /*************************************************************************/

    public DVRecordingSessionState getRecordingState();

    /*************************************************************************/

    public String getCallID();

    /**
     * A participant carries two separate identifiers, this one and getCallID().
     */
    public String getID();

    public boolean getIsAudioMute();

    public boolean getIsMaintenance();

    public boolean getIsActiveSpeakerHighlightingEnabled();

    public boolean getIsHighPriority();

    /**
     * Presentation, audio, video and text modes come back as raw ints, while state, reason code,
     * visibility and broadcast state use enum types.
     */
    public int getPresentationMode();

    public boolean getIsSelf();

    public int getAudioMode();

    public int getVideoMode();

    public DVParticipantSelfVideoVisibility getSelfVideoVisibility();

    public DVParticipantVideoBroadcastState getVideoBroadcastState();

    public String getDisplayName();

    public int getSIPResultCode();

    public String getURI();

    public DVParticipantReasonCode getReasonCode();

    public String getVideoLayout();

    public int getTextMode();

    public boolean getIsOnHold();

    public DVParticipantState getState();

    public boolean getIsTaggingEnabled();

    public String getSpeakingLanguage();

    public String getTranscriptionLanguage();

    public String getTranslationLanguage();

    /**
     * Returns the allowed actions as one int, next to isActionAllowed, which is asked about one
     * int action at a time.
     */
    public int getAllowedActions();
}
