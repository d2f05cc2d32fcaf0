package com.mivorio.dev654108.app713909;

import android.os.AsyncTask;

// SKELETON: to be written in full (cache issue).
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	interface DeleteFileCallback {
		void onComplete(boolean success);
	}

	DeleteFileTask(final DeleteFileCallback callback) {}

	@Override
	protected final Boolean doInBackground(final String... paths) {
		throw new UnsupportedOperationException();
	}
}
