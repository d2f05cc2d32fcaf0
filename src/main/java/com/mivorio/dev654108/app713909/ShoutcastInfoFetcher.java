package com.mivorio.dev654108.app713909;

import android.os.AsyncTask;

// SKELETON: to be written in full (track info issue).
public final class ShoutcastInfoFetcher extends AsyncTask<String, Object, ShoutcastInfo> implements CancellableTask {
	public interface Listener {
		void onInfo(ShoutcastInfo info);
		void onError(String html, int code);
	}

	public ShoutcastInfoFetcher(final Listener listener) {}

	@Override
	protected final ShoutcastInfo doInBackground(final String... streamUrls) {
		throw new UnsupportedOperationException();
	}
}
