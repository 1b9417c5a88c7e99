package com.dallezo.androidvideocalling.logic.mediaengine;

import android.content.Context;
import android.os.Handler;

import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.crashreporting.CrashReporter;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.MEInitializationException;
import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.Endpoint;
import com.dallezo.mediaengine.GeneralException;
import com.dallezo.mediaengine.Licensing;
import com.dallezo.mediaengine.MELicenseStatus;
import com.dallezo.mediaengine.MediaEngine;
import com.dallezo.mediaengine.MediaEngineLibrary;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hides MediaEngine object calls. Helps to handle exceptions correctly.
 */
public class MediaEngineHelper {
    private static final Logger LOG =
            LoggerFactory.getLogger(MediaEngineHelper.class);

    /**
     * Profile name passed to mediaEngine.initialize(). initialize() replaces it when
     * VideoCallingApp.isSdkUsedByConXApp(context) is false. Because the field is static, the
     * replacement stays for every later initialize().
     */
    private static String ME_PROFILE_NAME = "Dallezo/ConX";

    /**
     * Stored together with the state. ME_FAILURE_SUCCESS goes with every state except
     * ME_STATE_INITIALIZATION_FAILURE.
     */
    public enum MediaEngineFailureCode {
        ME_FAILURE_SUCCESS,
        ME_FAILURE_LICENSE_EXPIRED,
        ME_FAILURE_LICENSE_INVALID
    }

    /**
     * initialize() moves NOT_INITIALIZED to INITIALIZED, and terminate() moves it back. A failed
     * license check leaves INITIALIZATION_FAILURE. From that state both initialize() and
     * terminate() throw, because neither accepts it.
     */
    public enum MediaEngineState {
        ME_STATE_NOT_INITIALIZED,
        ME_STATE_INITIALIZED,
        ME_STATE_INITIALIZATION_FAILURE
    }

    /**
     * The message carries the state that made the call illegal.
     */
    private class IllegalMediaEngineHelperStateException
            extends IllegalHelperStateException {
        public IllegalMediaEngineHelperStateException(
                final MediaEngineState state) {
            super("Illegal state of MediaEngineHelper object: state=" + state);
        }
    }

    private MediaEngine mediaEngine;

    /**
     * Guards the state and the failure code as one pair. The unsynchronized readers (getState,
     * isInitialized) can then read them without waiting for the monitor that initialize() and
     * terminate() hold.
     */
    private ReentrantLock mediaEngineStateLock = new ReentrantLock();

    /**
     * This object is thread safe because it is accessed under the lock.
     */
    private MediaEngineState mediaEngineState;
    private MediaEngineFailureCode mediaEngineFailureCode;

    private EndpointHelper endpointHelper;

    /**
     * A new helper starts uninitialized with no failure recorded.
     */
    public MediaEngineHelper() {
        setState(MediaEngineState.ME_STATE_NOT_INITIALIZED,
                MediaEngineFailureCode.ME_FAILURE_SUCCESS);
    }

    /**
     * Initializes the Media Engine.
     *
     * @param context
     *            - application context.
     * @param handler
     *            - thread handler for operations with Media Engine objects.
     * @param configuration
     *            - the Media Engine configuration settings.
     * @throws IllegalMediaEngineHelperStateException
     *             - If this object is already initialized.
     * @throws MEInitializationException
     *             - Is thrown if the Media Engine license check fails. The
     *             exception has failure code signalling the reason of the
     *             failure
     */
    public synchronized void initialize(final Context context,
            final Handler handler, final MediaEngineConfiguration configuration)
            throws IllegalMediaEngineHelperStateException,
            MEInitializationException {
        LOG.trace("initialize()");
        if (getState() != MediaEngineState.ME_STATE_NOT_INITIALIZED) {
            throw new IllegalMediaEngineHelperStateException(getState());
        }

        // The breakpad path is set before createMediaEngine, so it is already in place when the
        // engine is created. If mkdir fails, or the path is an existing file, isDirectory() is
        // false and no path is set.
        final String breakpadCrashFilesPath =
                CrashReporter.getBreakpadCrashFilesPath(context);
        final File breakpadCrashFilesDir = new File(breakpadCrashFilesPath);
        if (!breakpadCrashFilesDir.exists()) {
            breakpadCrashFilesDir.mkdir();
        }

        if (breakpadCrashFilesDir.isDirectory()) {
            LOG.debug("initialize(): setBreakpadPath, path="
                    + breakpadCrashFilesPath);
            MediaEngineLibrary.setBreakpadPath(breakpadCrashFilesPath);
        }

        File externalFilesDir = context.getExternalFilesDir(null);
        String meAppFilesPath = externalFilesDir.getAbsolutePath();
        mediaEngine = MediaEngineLibrary.createMediaEngine(context);
        mediaEngine.setAppFilesPath(meAppFilesPath);

        if (!VideoCallingApp.isSdkUsedByConXApp(context)) {
            ME_PROFILE_NAME = "Dallezo/ConXMeSDK";
        }

        // Runs after setAppFilesPath and after the profile name has been chosen.
        mediaEngine.initialize(ME_PROFILE_NAME);

        LOG.info(mediaEngine.getVersion());
        LOG.info(mediaEngine.getBuildDate());

        // checkMediaEngineLicense() has already set INITIALIZATION_FAILURE and the failure code.
        // The engine is torn down, and the exception carries that code.
        if (!checkMediaEngineLicense()) {
            terminateMediaEngine();
            throw new MEInitializationException(getFailureCode());
        }

        // A null endpoint aborts with NullPointerException. The state stays NOT_INITIALIZED.
        final Endpoint endpoint = mediaEngine.getEndpoint();
        if (endpoint == null) {
            terminateMediaEngine();
            throw new NullPointerException(
                    "MEH.initialize(): mediaEngine.getEndpoint() returned null");
        }

        endpointHelper = new EndpointHelper(endpoint, handler, configuration);

        // The state changes only after every step has succeeded, so isInitialized() is never true
        // for a partly built helper.
        setState(MediaEngineState.ME_STATE_INITIALIZED,
                MediaEngineFailureCode.ME_FAILURE_SUCCESS);
    }

    /**
     * Terminates the Media Engine.
     *
     * @throws IllegalMediaEngineHelperStateException
     *             - If this object has not been initialized.
     */
    public synchronized void terminate()
            throws IllegalHelperStateException {
        LOG.trace("terminate()");
        if (!isInitialized()) {
            throw new IllegalMediaEngineHelperStateException(getState());
        }

        // The endpoint helper is stopped before the engine it got its endpoint from is terminated
        // and released.
        if (endpointHelper.isInitialized()) {
            endpointHelper.terminate();
        }

        terminateMediaEngine();

        setState(MediaEngineState.ME_STATE_NOT_INITIALIZED,
                MediaEngineFailureCode.ME_FAILURE_SUCCESS);
    }

    /**
     * @return The EndpointHelper object.
     *
     * @throws IllegalMediaEngineHelperStateException
     *             - If this object has not been initialized.
     */
    public synchronized EndpointHelper getEndpointHelper()
            throws IllegalHelperStateException {
        LOG.trace("getEndpointHelper()");
        if (!isInitialized()) {
            throw new IllegalMediaEngineHelperStateException(getState());
        }
        return endpointHelper;
    }

    /**
     * Not synchronized. It reads through the state lock, so it does not block while initialize()
     * or terminate() runs.
     */
    public boolean isInitialized() {
        return (getState() == MediaEngineState.ME_STATE_INITIALIZED);
    }

    /**
     * Returns "" when there is no engine or the engine has no endpoint. It reads mediaEngine
     * under the monitor.
     */
    public synchronized String getMediaEngineID() {
        String mediaEngineID = "";
        if (mediaEngine != null) {
            Endpoint endpoint = mediaEngine.getEndpoint();
            if (endpoint != null) {
                mediaEngineID = endpoint.getInstanceUUID();
            }
        }
        return mediaEngineID;
    }

    /**
     * Returns "" when there is no engine, for example after terminate().
     */
    public synchronized String getMediaEngineVersion() {
        String mediaEngineVersion = "";
        if (mediaEngine != null) {
            mediaEngineVersion = mediaEngine.getVersion();
        }
        return mediaEngineVersion;
    }

    public MediaEngineState getState() {
        mediaEngineStateLock.lock();
        try {
            return mediaEngineState;
        } finally {
            mediaEngineStateLock.unlock();
        }
    }

    public MediaEngineFailureCode getFailureCode() {
        mediaEngineStateLock.lock();
        try {
            return mediaEngineFailureCode;
        } finally {
            mediaEngineStateLock.unlock();
        }
    }

    /**
     * Sets the status of MediaEngineHelper and Media Engine. The status is
     * guarded by mediaEngineStateLock.
     *
     * @param mediaEngineState
     *            - the status of MediaEngineHelper.
     * @param lastErrorCode
     *            - the error code signalling the reason of the MEH and ME
     *            failure. This is only used when ME and MEH are in failed state,
     *            i.e., mediaEngineState is equal to ME_STATE_INITIALIZATION_FAILURE.
     */
    private void setState(
            final MediaEngineState mediaEngineState,
            final MediaEngineFailureCode lastErrorCode) {
        // Both fields are written in one lock hold, so a reader never pairs a state with another
        // state's failure code.
        mediaEngineStateLock.lock();
        try {
            this.mediaEngineState = mediaEngineState;
            this.mediaEngineFailureCode = lastErrorCode;
        } finally {
            mediaEngineStateLock.unlock();
        }
    }

    /**
     * Checks the status of Media Engine license.
     *
     * @return true if the Media Engine license is valid.
     */
    private boolean checkMediaEngineLicense() {
        LOG.trace("checkMediaEngineLicense()");

        // A missing Licensing object counts as an invalid license.
        final Licensing licensing = mediaEngine.getLicensing();
        if (licensing == null) {
            setState(MediaEngineState.ME_STATE_INITIALIZATION_FAILURE,
                    MediaEngineFailureCode.ME_FAILURE_LICENSE_INVALID);
            return false;
        }

        final MELicenseStatus status = licensing.getStatus();

        // Invalid is checked before expired, and a null status counts as invalid. Any status not
        // listed in the two predicates passes.
        if (isLicenseInvalid(status)) {
            setState(MediaEngineState.ME_STATE_INITIALIZATION_FAILURE,
                    MediaEngineFailureCode.ME_FAILURE_LICENSE_INVALID);
            return false;
        } else if (isLicenseExpired(status)) {
            setState(MediaEngineState.ME_STATE_INITIALIZATION_FAILURE,
                    MediaEngineFailureCode.ME_FAILURE_LICENSE_EXPIRED);
            return false;
        }

        return true;
    }

    /**
     * Both a timed license and a trial period that have expired map to ME_FAILURE_LICENSE_EXPIRED.
     */
    private static boolean isLicenseExpired(MELicenseStatus status)
    {
        return (status == MELicenseStatus.MEL_EXPIRED_TIMED_LICENSE) ||
                (status == MELicenseStatus.MEL_EXPIRED_TRIAL_PERIOD);
    }

    private static boolean isLicenseInvalid(MELicenseStatus status)
    {
        return (status == null) ||
                (status == MELicenseStatus.MEL_MISSING_OR_INVALID_LICENSE) ||
                (status == MELicenseStatus.MEL_LICENSING_FAILURE);
    }

    /**
     * Terminates the Media Engine.
     */
    private void terminateMediaEngine() {
        LOG.trace("terminateMediaEngine()");

        // Failures of terminate() and release() are only logged.
        try {
            // terminate() and release() sit in separate try blocks, so release() still runs when
            // terminate() throws.
            mediaEngine.terminate();
        } catch (GeneralException e) {
            LOG.warn("Error during terminate. See AV-16047.", e);
        }
        try {
            mediaEngine.release();
        } catch (GeneralException e) {
            LOG.warn("Error during release. See AV-16047.", e);
        } catch (AlreadyReleased e) {
            LOG.warn("Media Engine Already released", e);
        }
        // Cleared so getMediaEngineID() and getMediaEngineVersion() return "" afterwards.
        mediaEngine = null;
    }
}
