/*
 * Reports a change in media controls: the whole MediaControlsState plus an EnumSet of flags naming
 * which controls the change concerns.
 */
package com.dallezo.androidvideocalling.logic.service.events;

import com.dallezo.androidvideocalling.logic.service.MediaControlsState;

import java.util.EnumSet;

public class MediaControlStateChangedEvent extends ServiceEvent {
    private MediaControlsState mediaControlsState;
    /**
     * The getter hands back this set itself rather than a copy, so a change made through it is
     * seen by every holder of the event.
     */
    private EnumSet<MediaControlsState.Flag> mediaControlType;

    public MediaControlStateChangedEvent(MediaControlsState mediaControlsState, EnumSet<MediaControlsState.Flag> mediaControlType) {
        this.mediaControlsState = mediaControlsState;
        this.mediaControlType = mediaControlType;
    }

    public MediaControlsState getMediaControlsState() {
        return mediaControlsState;
    }

    public EnumSet<MediaControlsState.Flag> getMediaControlType() {
        return mediaControlType;
    }
}
