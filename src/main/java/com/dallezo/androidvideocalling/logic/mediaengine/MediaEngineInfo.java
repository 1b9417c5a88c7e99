package com.dallezo.androidvideocalling.logic.mediaengine;

import com.dallezo.androidvideocalling.logic.service.MediaEngineController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;

/**
 * Class for getting Media Engine information.
 * {@link #getMediaEngineID()} and {@link #getMediaEngineVersion()} are wrappers
 * of {@link MediaEngineController} methods.
 */
public class MediaEngineInfo {
    /**
     * Returns the id of the Media Engine.
     */
    public static String getMediaEngineID() {
        // Returns "" rather than throwing when the service has no MediaEngineController.
        String mediaEngineID = "";
        final MediaEngineController mEController =
                VideoCallingService.getMediaEngineController();
        if (mEController != null) {
            mediaEngineID = mEController.getMediaEngineID();
        }
        return mediaEngineID;
    }

    /**
     * Returns version of the Media Engine
     */
    public static String getMediaEngineVersion() {
        // Returns "" when no controller exists, the same as getMediaEngineID().
        String mediaEngineVersion = "";
        final MediaEngineController mEController =
                VideoCallingService.getMediaEngineController();
        if (mEController != null) {
            mediaEngineVersion = mEController.getMediaEngineVersion();
        }
        return mediaEngineVersion;
    }
}
