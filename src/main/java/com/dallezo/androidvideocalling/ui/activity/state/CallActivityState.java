/*
 * Process-wide holder of call-screen UI flags: which panels, keypad, statistics and rating popup
 * are showing, plus the rating popup's button type, rating and message. A call screen can read
 * them back after it is rebuilt. getInstance lazily creates one static instance that lives as long
 * as the class, and resetState returns every field to its starting value.
 */
package com.dallezo.androidvideocalling.ui.activity.state;

public class CallActivityState {
    private boolean isMoreFragmentShown;
    private boolean isManageParticipantsShown;
    private boolean isKeypadShown;
    private boolean isRatingPopupShown;
    private int ratingPopupButtonType;
    private int ratingPopupRatingValue;
    private String ratingPopupMessage;
    private boolean isStatisticsShown;
    private boolean allowVideoMicStateDialog;

    /**
     * A strong static reference, so the state outlives any activity and changes only through the
     * setters and resetState.
     */
    private static CallActivityState instance;

    /**
     * Until resetState runs, a new instance holds Java defaults, so allowVideoMicStateDialog reads
     * false and ratingPopupMessage reads null.
     */
    public static CallActivityState getInstance() {
        if (instance == null) {
            instance = new CallActivityState();
        }
        return instance;
    }

    /**
     * Starting values for a fresh call: everything hidden, both numbers zero, the message empty,
     * and the video/mic state dialog allowed again.
     */
    public void resetState() {
        isMoreFragmentShown = false;
        isManageParticipantsShown = false;
        isKeypadShown = false;
        isRatingPopupShown = false;
        ratingPopupButtonType = 0;
        ratingPopupRatingValue = 0;
        ratingPopupMessage = "";
        isStatisticsShown = false;
        allowVideoMicStateDialog = true;
    }

    public boolean isMoreFragmentShown() {
        return isMoreFragmentShown;
    }

    public void setMoreFragmentShown(boolean moreFragmentShown) {
        isMoreFragmentShown = moreFragmentShown;
    }

    public boolean isManageParticipantsShown() {
        return isManageParticipantsShown;
    }

    public void setManageParticipantsShown(boolean manageParticipantsShown) {
        isManageParticipantsShown = manageParticipantsShown;
    }

    public boolean isKeypadShown() {
        return isKeypadShown;
    }

    public void setKeypadShown(boolean keypadShown) {
        isKeypadShown = keypadShown;
    }

    public boolean isRatingPopupShown() {
        return isRatingPopupShown;
    }

    public void setRatingPopupShown(boolean ratingPopupShown) {
        isRatingPopupShown = ratingPopupShown;
    }

    public int getRatingPopupButtonType() {
        return ratingPopupButtonType;
    }

    public void setRatingPopupButtonType(int ratingPopupButtonType) {
        this.ratingPopupButtonType = ratingPopupButtonType;
    }

    public int getRatingPopupRatingValue() {
        return ratingPopupRatingValue;
    }

    public void setRatingPopupRatingValue(int ratingPopupRatingValue) {
        this.ratingPopupRatingValue = ratingPopupRatingValue;
    }

    public String getRatingPopupMessage() {
        return ratingPopupMessage;
    }

    public void setRatingPopupMessage(String ratingPopupMessage) {
        this.ratingPopupMessage = ratingPopupMessage;
    }

    public boolean isStatisticsShown() {
        return isStatisticsShown;
    }

    public void setStatisticsShown(boolean statisticsShown) {
        isStatisticsShown = statisticsShown;
    }

    public boolean isAllowVideoMicStateDialog() {
        return allowVideoMicStateDialog;
    }

    public void setAllowVideoMicStateDialog(boolean allowVideoMicStateDialog) {
        this.allowVideoMicStateDialog = allowVideoMicStateDialog;
    }
}
