/*
 * Later calls overwrite both fields.
 */
package com.mivorio.dev654108.app713909;

import android.app.Activity;

/**
 * Stand-in for the ad service: it shows no ads and only keeps what it was told.
 */
public final class AdManager {
	static boolean initialized;
	static Activity lastStoppedActivity;

	private AdManager() {}

	public static void initialize() {
		initialized = true;
	}

	public static void onActivityStopped(final Activity activity) {
		lastStoppedActivity = activity;
	}
}
