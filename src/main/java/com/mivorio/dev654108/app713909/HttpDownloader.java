package com.mivorio.dev654108.app713909;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collection;

// SKELETON: to be written in full (download issue).
final class HttpDownloader {
	interface TransferListener {
		boolean onProgress(long readBytes);
		void onBytesRead(long contentLength);
	}

	static HttpURLConnection openConnection(final String uri, final String acceptHeader, final String userAgent, final int connectTimeoutMs, final int readTimeoutMs) throws IOException {
		throw new UnsupportedOperationException();
	}

	static boolean hasUnacceptableContentType(final HttpURLConnection connection, final Collection<String> types) {
		throw new UnsupportedOperationException();
	}

	static void download(final HttpURLConnection connection, final File file, final TransferListener listener) throws IOException {
		throw new UnsupportedOperationException();
	}
}
