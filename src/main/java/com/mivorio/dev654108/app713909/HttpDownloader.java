/*
 * Static helpers used in order: openConnection sends the request and follows redirects itself,
 * hasUnacceptableContentType checks the answer's media type, and download copies the body to a
 * file and disconnects. A TransferListener gets the stated length once and the running byte count
 * after each read, and can cancel through onProgress.
 */
package com.mivorio.dev654108.app713909;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

/**
 * Plain HTTP downloads for FileDownloader: opening a connection, checking the answer's content
 * type and copying the body to a file.
 */
final class HttpDownloader {
	/** Redirects followed before the last answer is taken as it is. */
	private static final int MAX_REDIRECTS = 10;
	private static final int BUFFER_SIZE = 8192;

	interface TransferListener {
		/**
		 * Called after each read with the number of bytes read so far.
		 * @return True to stop the transfer (it was cancelled).
		 */
		boolean onProgress(long readBytes);

		/** Called once before the transfer with the length the server states, -1 when it states none. */
		void onBytesRead(long contentLength);
	}

	private HttpDownloader() {}

	/**
	 * Sends a GET request and returns the connection with the answer, after following redirects.
	 * Redirects are followed here rather than by HttpURLConnection, which does not follow them
	 * between http and https.
	 * @param acceptHeader The Accept header, or null for none.
	 * @param userAgent The User-Agent header, or null for the default.
	 * @throws IOException When the uri is not an http(s) address or the server cannot be reached.
	 */
	static HttpURLConnection openConnection(final String uri, final String acceptHeader, final String userAgent, final int connectTimeoutMs, final int readTimeoutMs) throws IOException {
		URL url = new URL(uri);
		// Each pass makes one request; the connection is kept only when it is the answer to
		// return.
		for (int redirects = 0; ; redirects++) {
			final URLConnection opened = url.openConnection();
			if (!(opened instanceof HttpURLConnection))
				throw new IOException("Not an http address: " + url);

			final HttpURLConnection connection = (HttpURLConnection)opened;
			// Automatic redirects are turned off so this loop follows them, counted, across http
			// and https alike.
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(connectTimeoutMs);
			connection.setReadTimeout(readTimeoutMs);
			if (acceptHeader != null)
				connection.setRequestProperty("Accept", acceptHeader);
			if (userAgent != null)
				connection.setRequestProperty("User-Agent", userAgent);

			// Reading the response code sends the request and waits for the answer.
			final int code = connection.getResponseCode();
			final String location = connection.getHeaderField("Location");
			// Example: a 302 with a Location is followed, while a 304, a 2xx or a 3xx without
			// Location is returned. After 10 followed redirects the eleventh answer is returned as
			// it is, even a redirect.
			if (code < 300 || code >= 400 || code == HttpURLConnection.HTTP_NOT_MODIFIED || location == null || redirects == MAX_REDIRECTS)
				return connection;

			// Frees the answered connection before the next request.
			connection.disconnect();
			// The location may be relative to the address that answered.
			url = new URL(url, location);
		}
	}

	/**
	 * Whether the answer's media type, without parameters such as charset, is one of types
	 * (compared ignoring case). An answer without a content type is acceptable.
	 */
	static boolean hasUnacceptableContentType(final HttpURLConnection connection, final Collection<String> types) {
		final String contentType = connection.getContentType();
		if (contentType == null)
			return false;

		// Example: "text/html; charset=UTF-8" gives "text/html", which matches "TEXT/HTML" in
		// types.
		final String mediaType = contentType.split(";", 2)[0].trim();
		for (final String type : types) {
			if (mediaType.equalsIgnoreCase(type))
				return true;
		}
		return false;
	}

	/**
	 * Writes the answer's body to file, replacing it, then disconnects. A transfer that fails or
	 * is cancelled through onProgress leaves no file behind, so a partial file is never taken for
	 * a download.
	 * @throws IOException When the answer is not a 2xx success or the transfer fails.
	 */
	static void download(final HttpURLConnection connection, final File file, final TransferListener listener) throws IOException {
		try {
			final int code = connection.getResponseCode();
			// Integer division groups the codes: 200 and 206 give 2 and pass, 304 gives 3 and
			// throws.
			if (code / 100 != 2)
				throw new IOException("Server answered HTTP " + code + " for " + connection.getURL());

			// getContentLength gives -1 when the server states no length or one too large for an
			// int.
			listener.onBytesRead(connection.getContentLength());
			boolean complete = false;
			// Opening the output stream creates or truncates the file before any byte arrives.
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				final byte[] buffer = new byte[BUFFER_SIZE];
				long readBytes = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					readBytes += count;
					// A cancel returns with complete still false, so the finally block deletes the
					// partial file.
					if (listener.onProgress(readBytes))
						return;
				}
				complete = true;
			} finally {
				// Runs after both streams are closed.
				if (!complete)
					file.delete();
			}
		} finally {
			// Disconnects on every exit: success, cancel, bad status or failed transfer.
			connection.disconnect();
		}
	}
}
