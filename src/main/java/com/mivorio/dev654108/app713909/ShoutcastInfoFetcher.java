/*
 * Fetches and classifies a SHOUTcast status page. doInBackground builds the /7.html URL from the
 * stream URL, checks the HTTP status, reads a capped amount of text through readPage and passes it
 * to ShoutcastInfo.parse. On failure it returns null after fail has stored a code and the page
 * text in fields. onPostExecute reads those fields on the main thread to choose between onError
 * and onInfo. onCancelled drops the listener, so nothing is delivered once the task is cancelled.
 */
package com.mivorio.dev654108.app713909;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a SHOUTcast v1 server's status page (/7.html) off the main thread, and answers on the
 * main thread: onInfo with the parsed line, or onError with one of the ERROR_ codes. Once
 * cancelled it answers nothing.
 */
public final class ShoutcastInfoFetcher extends AsyncTask<String, Object, ShoutcastInfo> implements CancellableTask {
	public interface Listener {
		void onInfo(ShoutcastInfo info);
		void onError(String html, int code);
	}

	/** The page is not a status line; its html is passed on. */
	public static final int ERROR_NOT_STATUS = -1;
	/** The server cannot be reached or answered with an HTTP error; no html. */
	public static final int ERROR_UNREACHABLE = -2;
	/** The server reports the stream down (status 0); its html is passed on. */
	public static final int ERROR_STREAM_DOWN = -3;

	/**
	 * Applied to both connecting and reading, so a silent server fails within about 10 seconds at
	 * each phase.
	 */
	private static final int TIMEOUT_MILLIS = 10000;
	/** A status line is short; reading stops here, so a server sending its stream instead cannot hold the task. */
	private static final int MAX_PAGE_CHARS = 8192;
	/** Only a legal charset name matches, so Charset.isSupported cannot throw on it. */
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([A-Za-z0-9][A-Za-z0-9._:+-]*)", Pattern.CASE_INSENSITIVE);

	/**
	 * Not final, because onCancelled clears it.
	 */
	private Listener listener;
	// Set by doInBackground when it returns null; AsyncTask makes them visible to onPostExecute.
	private int errorCode;
	private String errorHtml;

	public ShoutcastInfoFetcher(final Listener listener) {
		this.listener = listener;
	}

	/** Only the first URL, the stream's, is read. */
	@Override
	protected final ShoutcastInfo doInBackground(final String... streamUrls) {
		// Declared outside the try so that finally can disconnect whatever was opened, including
		// after an IOException.
		HttpURLConnection connection = null;
		try {
			// The status page sits at the server's root, whatever path the stream has.
			connection = (HttpURLConnection) new URL(new URL(streamUrls[0]), "/7.html").openConnection();
			// A SHOUTcast v1 server sends the page only to browsers; other clients get the stream.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// Any status other than 200 counts as unreachable, and no body is read in that case.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return fail(ERROR_UNREACHABLE, null);
			}
			final String html = readPage(connection);
			final ShoutcastInfo info = ShoutcastInfo.parse(html);
			if (info == null) {
				return fail(ERROR_NOT_STATUS, html);
			}
			// A well-formed line reporting status 0 is still treated as an error, and the page
			// text goes with it.
			if (info.streamStatus == 0) {
				return fail(ERROR_STREAM_DOWN, html);
			}
			return info;
		} catch (IOException e) {
			return fail(ERROR_UNREACHABLE, null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Always returns null so that callers can write "return fail(...)". The fields must be set
	 * before doInBackground returns, or onPostExecute would not see them.
	 */
	private ShoutcastInfo fail(final int code, final String html) {
		errorCode = code;
		errorHtml = html;
		return null;
	}

	/** The page in the charset its Content-Type names, else HTTP's default ISO-8859-1. */
	private static String readPage(final HttpURLConnection connection) throws IOException {
		Charset charset = StandardCharsets.ISO_8859_1;
		// String.valueOf turns a missing Content-Type into "null". The pattern does not match that
		// text, so the default charset stays in use.
		final Matcher matcher = CHARSET.matcher(String.valueOf(connection.getContentType()));
		// find takes the first charset= in the header. For example, "text/html; charset=UTF-8"
		// selects UTF-8, while a name the runtime does not support leaves ISO-8859-1 in place.
		if (matcher.find() && Charset.isSupported(matcher.group(1))) {
			charset = Charset.forName(matcher.group(1));
		}
		final StringBuilder page = new StringBuilder();
		try (Reader reader = new InputStreamReader(connection.getInputStream(), charset)) {
			final char[] buffer = new char[1024];
			int count;
			// The limit is checked before each read, so the page can run up to 1023 characters
			// past it; for example, after 8191 characters, one more read of 1024 gives 9215.
			while (page.length() < MAX_PAGE_CHARS && (count = reader.read(buffer)) != -1) {
				page.append(buffer, 0, count);
			}
		}
		return page.toString();
	}

	@Override
	protected final void onPostExecute(final ShoutcastInfo result) {
		// Cancellation after the work finished still suppresses delivery, since onCancelled runs
		// instead of this.
		if (isCancelled() || listener == null) {
			return;
		}
		if (result != null) {
			listener.onInfo(result);
		} else {
			// errorHtml is null for ERROR_UNREACHABLE, so listeners must accept a null page.
			listener.onError(errorHtml, errorCode);
		}
	}

	@Override
	protected final void onCancelled() {
		// Releases the listener. onPostExecute also returns early when the listener is null.
		listener = null;
	}
}
