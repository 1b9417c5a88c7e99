/*
 * Relays device idle-mode changes: on each broadcast, onReceive asks PowerManager whether the
 * device is idle, logs the flag and passes it to the listener. setDozeModeListener must run before
 * the first broadcast, since onReceive dereferences weakListener without a null check.
 */
package com.dallezo.androidvideocalling.utils.doze;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DozeModeReceiver extends BroadcastReceiver {
	private static final Logger LOG = LoggerFactory.getLogger(DozeModeReceiver.class);
	/**
	 * Held weakly, so this receiver never keeps the listener alive; once the listener is
	 * collected, broadcasts are only logged.
	 */
	private WeakReference<DozeModeListener> weakListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean isDozeMode = pm.isDeviceIdleMode();
		LOG.debug("onReceive(): isDozeMode=" + isDozeMode);

		DozeModeListener listener = weakListener.get();
		if (listener != null) {
			listener.onDozeModeChanged(isDozeMode);
		}
	}

	public void setDozeModeListener(DozeModeListener listener) {
		weakListener = new WeakReference<>(listener);
	}

	public interface DozeModeListener {
		void onDozeModeChanged(boolean isDozeMode);
	}
}
