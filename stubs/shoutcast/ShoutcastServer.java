package shoutcast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a SHOUTcast (v1) radio server, for runs of the app on this machine: a plain, small
 * server on 127.0.0.1 only, not the real product. It streams one audio file in a loop, paced at its
 * bitrate, to a client of any path, and answers /7.html with a SHOUTcast v1 status line computed
 * from its own state: "listeners,status,peak,max,unique,bitrate,song title". A client counts as a
 * listener while it is connected; the song title is the file's name. Started "down" it has no
 * source: status 0, no bitrate or song, and stream requests are refused.
 *
 * Start: java -cp target/classes shoutcast.ShoutcastServer PORT FILE [BITRATE_KBPS] [down]
 */
public final class ShoutcastServer {
	/** The most listeners served at once; more are refused. */
	public static final int MAX_LISTENERS = 32;

	private final String songTitle;
	private final String contentType;
	private final byte[] data;
	private final int bitrate;
	private final boolean down;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final HttpServer server;

	// Guarded by this.
	private int listeners;
	private int peakListeners;
	private final Set<InetAddress> uniqueAddresses = new HashSet<>();

	/**
	 * @param port the port on 127.0.0.1; 0 for any free one
	 * @param bitrate in kbit/s; 0 to work it out from an Ogg (Vorbis or Opus) file's size and duration
	 * @param down whether the server runs without a source
	 */
	public ShoutcastServer(final int port, final File file, final int bitrate, final boolean down) throws IOException {
		songTitle = file.getName();
		final String type = URLConnection.guessContentTypeFromName(songTitle);
		contentType = type != null ? type : "application/octet-stream";
		data = Files.readAllBytes(file.toPath());
		this.bitrate = bitrate > 0 ? bitrate : oggBitrate(data);
		this.down = down;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::stream);
		server.createContext("/7.html", this::status);
		// Each stream holds its thread for as long as its listener stays.
		server.setExecutor(executor);
	}

	public void start() {
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Closes the port and every stream. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void status(final HttpExchange exchange) throws IOException {
		final String line;
		synchronized (this) {
			line = listeners + "," + (down ? 0 : 1) + "," + peakListeners + "," + MAX_LISTENERS + ","
					+ uniqueAddresses.size() + "," + (down ? 0 : bitrate) + "," + (down ? "" : songTitle);
		}
		final byte[] page = ("<html><body>" + line + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, page.length);
		exchange.getResponseBody().write(page);
		exchange.close();
	}

	private void stream(final HttpExchange exchange) throws IOException {
		if (down || !addListener(exchange.getRemoteAddress().getAddress())) {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
			return;
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.getResponseHeaders().set("icy-name", songTitle);
			exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate));
			exchange.sendResponseHeaders(200, 0);
			final OutputStream out = exchange.getResponseBody();
			// A tenth of a second of audio every tenth of a second.
			final int chunk = Math.max(1, bitrate * 1000 / 8 / 10);
			for (int offset = 0; ; ) {
				final int count = Math.min(chunk, data.length - offset);
				out.write(data, offset, count);
				out.flush();
				offset = (offset + count) % data.length;
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException e) {
			// The listener went away, or the server stops.
		} finally {
			removeListener();
			exchange.close();
		}
	}

	private synchronized boolean addListener(final InetAddress address) {
		if (listeners == MAX_LISTENERS) {
			return false;
		}
		listeners++;
		peakListeners = Math.max(peakListeners, listeners);
		uniqueAddresses.add(address);
		return true;
	}

	private synchronized void removeListener() {
		listeners--;
	}

	/**
	 * An Ogg file's bitrate in kbit/s from its size and duration: the last page's granule position
	 * counts samples at the rate the Vorbis header gives (Opus: always 48 kHz).
	 */
	private static int oggBitrate(final byte[] data) {
		final String bytes = new String(data, StandardCharsets.ISO_8859_1);
		final int vorbis = bytes.indexOf("\u0001vorbis");
		final long rate = !bytes.startsWith("OggS") ? 0
				: vorbis >= 0 ? littleEndian(data, vorbis + 12, 4) : bytes.contains("OpusHead") ? 48000 : 0;
		final long samples = rate > 0 ? littleEndian(data, bytes.lastIndexOf("OggS") + 6, 8) : 0;
		if (samples <= 0) {
			throw new IllegalArgumentException("not an Ogg Vorbis or Opus file: give a bitrate");
		}
		return (int) Math.round(data.length * 8.0 * rate / samples / 1000);
	}

	private static long littleEndian(final byte[] data, final int offset, final int length) {
		long value = 0;
		for (int i = length - 1; i >= 0; i--) {
			value = value << 8 | (data[offset + i] & 0xff);
		}
		return value;
	}

	public static void main(final String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java -cp target/classes shoutcast.ShoutcastServer PORT FILE [BITRATE_KBPS] [down]");
			System.exit(2);
		}
		int bitrate = 0;
		boolean down = false;
		for (int i = 2; i < args.length; i++) {
			if (args[i].equals("down")) {
				down = true;
			} else {
				bitrate = Integer.parseInt(args[i]);
			}
		}
		final ShoutcastServer server = new ShoutcastServer(Integer.parseInt(args[0]), new File(args[1]), bitrate, down);
		server.start();
		System.out.println("Shoutcast stand-in: stream http://127.0.0.1:" + server.getPort() + "/ , status page /7.html");
	}
}
