/*
 * Holds the current state of the call's media controls: which camera is chosen and whether the
 * camera, speaker and microphone are muted. It is a plain mutable value object; the copy
 * constructor gives a separate instance whose changes do not touch the source. Flag names those
 * four controls and ALL_TYPES is the set of all of them.
 */
package com.dallezo.androidvideocalling.logic.service;

import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper;

import java.util.EnumSet;

public class MediaControlsState
{
    public enum Flag
    {
        CAMERA_TYPE,
        CAMERA_MUTE,
        SPEAKER_MUTE,
        MIC_MUTE
    }
    /**
     * A shared mutable EnumSet of every Flag value.
     */
    public static final EnumSet<Flag> ALL_TYPES = EnumSet.allOf(Flag.class);

    private boolean isMicMuted;
    private boolean isCameraMuted;
    private boolean isSpeakerMuted;
    private EndpointHelper.CameraType cameraType;

    public MediaControlsState()
    {
        // Starts on the front camera with nothing muted.
        this(EndpointHelper.CameraType.CAMERA_FRONT, false, false, false);
    }

    public MediaControlsState(EndpointHelper.CameraType cameraType, boolean isCameraMuted, boolean isSpeakerMuted, boolean isMicMuted)
    {
        this.cameraType = cameraType;
        this.isCameraMuted = isCameraMuted;
        this.isSpeakerMuted = isSpeakerMuted;
        this.isMicMuted = isMicMuted;
    }

    public MediaControlsState(MediaControlsState mediaControlsState)
    {
        // Copies field by field; cameraType is an enum reference, so the copy needs nothing
        // deeper.
        this(mediaControlsState.cameraType,
                mediaControlsState.isCameraMuted,
                mediaControlsState.isSpeakerMuted,
                mediaControlsState.isMicMuted);
    }

    public EndpointHelper.CameraType getCameraType()
    {
        return cameraType;
    }

    public void setCameraType(EndpointHelper.CameraType cameraType)
    {
        this.cameraType = cameraType;
    }

    public boolean isCameraMuted()
    {
        return isCameraMuted;
    }

    public void setCameraMuted(boolean cameraMuted)
    {
        isCameraMuted = cameraMuted;
    }

    public boolean isSpeakerMuted()
    {
        return isSpeakerMuted;
    }

    public void setSpeakerMuted(boolean speakerMuted)
    {
        isSpeakerMuted = speakerMuted;
    }

    public boolean isMicMuted()
    {
        return isMicMuted;
    }

    public void setMicMuted(boolean micMuted)
    {
        isMicMuted = micMuted;
    }
}
