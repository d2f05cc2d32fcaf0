/*
 * Shared activity base: after the framework's own stop handling, it passes the stopping activity
 * to AdManager.
 */
package com.mivorio.dev654108.app713909;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities. Like PodcastPreferences, it tells AdManager once it has stopped.
 */
public abstract class MivorioActivity extends AppCompatActivity {
	@Override
	protected void onStop() {
		// The superclass runs first so AdManager hears of the stop only after the framework has
		// handled it.
		super.onStop();
		AdManager.onActivityStopped(this);
	}
}
