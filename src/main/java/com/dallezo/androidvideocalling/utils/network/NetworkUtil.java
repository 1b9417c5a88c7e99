/*
 * Reports whether the device has a connected active network, using the platform connectivity
 * service.
 */
package com.dallezo.androidvideocalling.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both end as false below.
		NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
