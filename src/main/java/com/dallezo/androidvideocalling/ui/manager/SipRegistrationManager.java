/*
 * Tracks SIP registration state for the UI and passes each change to the registered callbacks. One
 * shared instance is kept through a weak reference. When it is built, it copies the current state
 * and error code from the endpoint controller, if the service is operational. register and
 * unregister only change the saved registration-enabled setting and ask the endpoint controller to
 * apply its configuration again. The new state arrives later through onSIPRegistrationState, which
 * stores it, recomputes the host URI, notifies callbacks and starts a main-thread timeout while
 * registration is in progress.
 */
package com.dallezo.androidvideocalling.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dallezo.androidvideocalling.VideoCallingApp;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper.SipRegistrationErrorCode;
import com.dallezo.androidvideocalling.logic.mediaengine.EndpointHelper.SipRegistrationState;
import com.dallezo.androidvideocalling.logic.mediaengine.exceptions.IllegalHelperStateException;
import com.dallezo.androidvideocalling.logic.service.EndpointController;
import com.dallezo.androidvideocalling.logic.service.VideoCallingService;
import com.dallezo.androidvideocalling.logic.service.VideoCallingUtility;
import com.dallezo.androidvideocalling.logic.service.exceptions.BadSipUriException;
import com.dallezo.androidvideocalling.logic.service.exceptions.IllegalControllerStateException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SipRegistrationManager {
	private static final Logger LOG = LoggerFactory.getLogger(SipRegistrationManager.class);

	public interface Callback {
		public void onRegistrationStateChanged(final SipRegistrationState aSipRegistrationState,
				final SipRegistrationErrorCode aSipRegistrationErrorCode);
	}

	/**
	 * How long, in milliseconds, a REGISTERING report may last before the timeout runnable reports
	 * failure: 40 * 1000 = 40000 ms. The value is read on each postDelayed, so a change takes
	 * effect from the next REGISTERING report.
	 */
	public int sipRegistrationFailedTimeout = 40 * 1000;
	/**
	 * Held weakly, so the manager lives only while some caller holds it. Once it is collected,
	 * getInstance builds a fresh one that reads the state from the controller again.
	 */
	private static WeakReference<SipRegistrationManager> instance;

	/**
	 * Stays at DISABLED with SUCCESS when the service is not operational at construction, until
	 * the first endpoint report arrives.
	 */
	private SipRegistrationState sipRegistrationState = SipRegistrationState.SIP_REG_STATE_DISABLED;
	private SipRegistrationErrorCode sipRegistrationErrorCode = SipRegistrationErrorCode.SIP_REG_ERROR_SUCCESS;
	private String hostUri = null;
	private ArrayList<Callback> callbacks;
	private Handler handler;

	private SipRegistrationManager() {
		LOG.trace("SipRegistrationManager()");
		callbacks = new ArrayList<Callback>();
		// Bound to the main looper, so the timeout runnable and the callbacks it fires run on the
		// main thread.
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		// Any failure while reading the controller is printed and ignored, which keeps the
		// DISABLED/SUCCESS defaults.
		try {
			if (VideoCallingService.isOperational()) {
				EndpointController endpointController = VideoCallingService
						.getEndpointController();
				sipRegistrationState = endpointController.getSIPRegistrationStatus();
				sipRegistrationErrorCode = endpointController.getSIPRegistrationErrorCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The host URI depends on isRegistered, so it must be computed after the state above is
		// loaded.
		updateHostUri();
	}

	public static SipRegistrationManager getInstance() {
		// A new instance is built on the first call and again after the previous one has been
		// garbage-collected.
		if (instance == null || instance.get() == null) {
			SipRegistrationManager sipRegistrationManager = new SipRegistrationManager();
			instance = new WeakReference<>(sipRegistrationManager);
		}
		return instance.get();
	}

	/**
	 * Runs only if no endpoint report cancels it within sipRegistrationFailedTimeout of a
	 * REGISTERING report. hostUri is not recomputed here; it is already null because the last
	 * report was REGISTERING.
	 */
	private Runnable stateRegisteringTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			sipRegistrationState = SipRegistrationState.SIP_REG_STATE_NOT_REGISTERED;
			sipRegistrationErrorCode = SipRegistrationErrorCode.SIP_REG_ERROR_TIMEOUT;

			notifyCallbacks();
		}
	};

	/**
	 * Duplicates are not checked, so a callback added twice is notified twice, and one
	 * unregisterCallback removes only one copy.
	 */
	public void registerCallback(Callback aCallback) {
		callbacks.add(aCallback);
	}

	public void unregisterCallback(Callback aCallback) {
		callbacks.remove(aCallback);
	}

	public boolean isRegistered() {
		return sipRegistrationState == SipRegistrationState.SIP_REG_STATE_REGISTERED;
	}

	public boolean isRegistering() {
		return sipRegistrationState == SipRegistrationState.SIP_REG_STATE_REGISTERING;
	}

	public boolean isDisabled() {
		return sipRegistrationState == SipRegistrationState.SIP_REG_STATE_DISABLED;
	}

	/**
	 * NOT_REGISTERED with SUCCESS counts as plain unregistered, not as a failure. For example, the
	 * timeout runnable sets NOT_REGISTERED with TIMEOUT, which makes this return true.
	 */
	public boolean isRegistrationFailed() {
		return sipRegistrationState == SipRegistrationState.SIP_REG_STATE_NOT_REGISTERED
				&& sipRegistrationErrorCode != SipRegistrationErrorCode.SIP_REG_ERROR_SUCCESS;
	}

	/**
	 * Calls are allowed when registration is turned off or complete. REGISTERING and
	 * NOT_REGISTERED both block them.
	 */
	public boolean isCallAllowed() {
		return sipRegistrationState == SipRegistrationState.SIP_REG_STATE_DISABLED
				|| sipRegistrationState == SipRegistrationState.SIP_REG_STATE_REGISTERED;
	}

	public SipRegistrationErrorCode getSipRegistrationErrorCode() {
		return sipRegistrationErrorCode;
	}

	public SipRegistrationState getSipRegistrationState() {
		return sipRegistrationState;
	}

	public String getHostUri() {
		// Returns a fixed fallback host when not registered or when the registrar URI could not be
		// parsed.
		return hostUri == null ? "host.example" : hostUri;
	}

	/**
	 * Throws before touching the settings if the service is not running. The resulting state is
	 * not returned here; it arrives asynchronously through onSIPRegistrationState.
	 */
	public void register(Context aContext) throws IllegalControllerStateException, IllegalHelperStateException {
		LOG.trace("register()");
		if (!VideoCallingService.isOperational()) {
			throw new IllegalHelperStateException("Service is not operational");
		}
		ApplicationSettings applicationSettings = new ApplicationSettings(aContext);
		// The setting is written only when it differs. The configuration update below runs every
		// time.
		if (!applicationSettings.isSipRegistrationEnabled())
			applicationSettings.setSipRegistrationEnabled(true);

		updateConfiguration();
	}

	/**
	 * Mirrors register but turns the setting off.
	 */
	public void unregister(Context aContext) throws IllegalHelperStateException,
			IllegalControllerStateException {
		LOG.trace("unregister()");
		if (!VideoCallingService.isOperational()) {
			throw new IllegalHelperStateException("Service is not operational");
		}
		ApplicationSettings applicationSettings = new ApplicationSettings(aContext);
		if (applicationSettings.isSipRegistrationEnabled())
			applicationSettings.setSipRegistrationEnabled(false);

		updateConfiguration();
	}

	// //////////////////////////////Private Section
	// //////////////////////////////////////////////

	private void updateConfiguration() throws IllegalControllerStateException {
		LOG.trace("updateConfiguration()");
		EndpointController endpointController = VideoCallingService.getEndpointController();
		// A null controller makes this a silent no-op, so no state report follows.
		if (endpointController != null)
			endpointController.updateEndpointConfiguration(VideoCallingApp.getContext());
	}

	private void updateHostUri() {
		LOG.trace("updateHostUri()");
		// The local variable shadows the field, so the field is assigned once at the end. A parse
		// failure or a non-registered state leaves it null.
		String hostUri = null;
		if (isRegistered())
			try {
				// Takes the host part from the registrar address-of-record in the saved settings.
				hostUri = VideoCallingUtility.aorToHostURI(new ApplicationSettings()
						.getSipRegistrarURI());
			} catch (BadSipUriException e) {
				LOG.error("SipRM.updateHostUri(): " + e.getMessage());
			}
		this.hostUri = hostUri;
	}

	/**
	 * Runs on the caller's thread. A callback that registers or unregisters during this loop makes
	 * the ArrayList iterator throw ConcurrentModificationException.
	 */
	private void notifyCallbacks() {
		for (Callback callback : callbacks) {
			callback.onRegistrationStateChanged(sipRegistrationState, sipRegistrationErrorCode);
		}
	}

	// ///////////////////////////////Endpoint callbacks
	// /////////////////////////////////
	public void onSIPRegistrationState(final SipRegistrationState aSipRegistrationState,
			final SipRegistrationErrorCode aSipRegistrationErrorCode) {
		// Stores the endpoint's report before updateHostUri, because that method reads the new
		// state.
		sipRegistrationState = aSipRegistrationState;
		sipRegistrationErrorCode = aSipRegistrationErrorCode;
		LOG.trace("onSIPRegistrationState=" + aSipRegistrationState
				+ ", sipRegistrationErrorCode=" + aSipRegistrationErrorCode);

		updateHostUri();
		notifyCallbacks();

		// Every report cancels any pending timeout, so reaching REGISTERED or NOT_REGISTERED stops
		// it, and a repeated REGISTERING restarts the full period.
		handler.removeCallbacks(stateRegisteringTimeoutRunnable);
		if (aSipRegistrationState == SipRegistrationState.SIP_REG_STATE_REGISTERING)
			handler.postDelayed(stateRegisteringTimeoutRunnable, sipRegistrationFailedTimeout);
	}
}
