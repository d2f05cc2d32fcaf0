/*
 * One-shot AsyncTask: doInBackground deletes every path and folds the results, and onPostExecute
 * hands the combined result to the callback given at construction.
 */
package com.mivorio.dev654108.app713909;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files at the given paths off the main thread and tells the callback, on the main
 * thread, whether every one of them was deleted.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	interface DeleteFileCallback {
		void onComplete(boolean success);
	}

	private final DeleteFileCallback callback;

	DeleteFileTask(final DeleteFileCallback callback) {
		this.callback = callback;
	}

	/**
	 * With no paths at all the result is true.
	 */
	@Override
	protected final Boolean doInBackground(final String... paths) {
		boolean success = true;
		// Every path is tried, even after a failure.
		for (final String path : paths) {
			// &= keeps false once any delete fails; a path with no file also makes File.delete()
			// return false.
			success &= new File(path).delete();
		}
		return success;
	}

	@Override
	protected final void onPostExecute(final Boolean success) {
		callback.onComplete(success);
	}
}
