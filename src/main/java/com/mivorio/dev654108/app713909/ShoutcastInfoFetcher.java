package com.mivorio.dev654108.app713909;

// SKELETON: to be written in full (track info issue).
public final class ShoutcastInfoFetcher implements CancellableTask {
	public interface Listener {
		void onInfo(ShoutcastInfo info);
		void onError(String html, int code);
	}

	public ShoutcastInfoFetcher(final String streamUrl, final Listener listener) {}

	public final ShoutcastInfoFetcher start() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean cancel(final boolean mayInterruptIfRunning) {
		throw new UnsupportedOperationException();
	}
}
