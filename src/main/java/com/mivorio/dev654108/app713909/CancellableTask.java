/*
 * Lets callers call off a background task through one method without knowing the task's class.
 */
package com.mivorio.dev654108.app713909;

/**
 * A running background task that the player can call off; AsyncTask's own cancel fits it.
 */
public interface CancellableTask {
	public boolean cancel(final boolean mayInterruptIfRunning);
}
