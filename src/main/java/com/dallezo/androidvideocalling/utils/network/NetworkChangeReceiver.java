/*
 * Relays network availability changes: on each broadcast, onReceive asks NetworkUtil whether a
 * network is available, logs the flag and passes it to the listener. setNetworkChangeListener must
 * run before the first broadcast, since onReceive dereferences weakListener without a null check.
 */
package com.dallezo.androidvideocalling.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkChangeReceiver extends BroadcastReceiver {
	private static final Logger LOG = LoggerFactory.getLogger(NetworkChangeReceiver.class);
	/**
	 * Weak, so the receiver does not keep the listener alive; after it is collected a broadcast is
	 * only logged, and each setter call replaces the previous listener.
	 */
	private WeakReference<NetworkChangeListener> weakListener;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(context);
		LOG.debug("onReceive(): isNetworkAvailable=" + isNetworkAvailable);

		NetworkChangeListener listener = weakListener.get();
		if (listener != null) {
			listener.onNetworkChanged(isNetworkAvailable);
		}
	}

	public void setNetworkChangeListener(NetworkChangeListener listener) {
		weakListener = new WeakReference<>(listener);
	}

	public interface NetworkChangeListener {
		void onNetworkChanged(boolean isNetworkAvailable);
	}

}
