/*
 * Unchecked exception that carries the failure code explaining why media engine setup failed.
 * MediaEngineHelper.initialize throws it after its license check has set the code to invalid or
 * expired. The message depends on that code: the license codes map to localized strings read
 * through the application context, and any other code falls back to the detail message.
 */
package com.dallezo.androidvideocalling.logic.mediaengine.exceptions;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.mediaengine.MediaEngineHelper.MediaEngineFailureCode;

/**
 *
 * The class describes the exception which is thrown in case of failure of the
 * ME initialization inside MEH.initialize().
 *
 */
public class MEInitializationException extends RuntimeException {
    private MediaEngineFailureCode mMediaEngineFailureCode;

    public MEInitializationException(MediaEngineFailureCode failureCode) {
        this(failureCode, "ME initialization failed.");
    }

    public MEInitializationException(MediaEngineFailureCode failureCode,
            String detailMessage) {
        super(detailMessage);
        mMediaEngineFailureCode = failureCode;
    }

    public MediaEngineFailureCode getMediaEngineFailureCode() {
        return mMediaEngineFailureCode;
    }

    @Override
    public String getMessage() {
        final String message;
        final MediaEngineFailureCode failureCode = getMediaEngineFailureCode();
        // The failure code must be non-null here, since switching on a null enum throws
        // NullPointerException.
        switch (failureCode) {
        case ME_FAILURE_LICENSE_EXPIRED:
            message = VideoCallingApp.getContext().getResources().getString(
                R.string.error_me_license_expired_message);
            break;
        case ME_FAILURE_LICENSE_INVALID:
            message = VideoCallingApp.getContext().getResources().getString(
                R.string.error_me_license_invalid_message);
            break;
        default:
            message = super.getMessage();
            break;
        }

        return message;
    }
}
