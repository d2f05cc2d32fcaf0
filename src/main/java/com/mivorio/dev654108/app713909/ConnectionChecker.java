/*
 * Checks connectivity through the system ConnectivityManager, answering false whenever the
 * context, the manager or an active network is missing.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, through the application context.
 */
final class ConnectionChecker {
	private ConnectionChecker() {}

	static boolean isAvailable() {
		final Context context = MivorioApplication.getAppContext();
		// Before the application context exists no network is reported.
		if (context == null) {
			return false;
		}
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		// An active network that is still connecting counts as unavailable.
		return info != null && info.isConnected();
	}
}
