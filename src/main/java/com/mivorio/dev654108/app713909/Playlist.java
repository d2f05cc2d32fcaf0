/*
 * Holds a playlist's header, its tracks and the player's current position and state, with position
 * lookups that return null outside the list. PlaylistFile writes and reads a playlist in a
 * versioned binary format, and PlaylistExpander builds one from resource arrays; both mark their
 * progress in a volatile state that another thread may set to cancel, and only a finished run
 * publishes its playlist.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player's playlist: a header (id, name, title…) and its tracks, with the track being played
 * and the player's state for the track list.
 */
public final class Playlist {
	public String id = "";
	public String name = "";
	public String title = "";
	public String description = "";
	public String author = "";
	public String artworkName = "";
	public AudioService.PlayerState playerState = AudioService.PlayerState.Stopped;
	/** Position of the current track, or -1 for none. */
	public int currentIndex = -1;
	/**
	 * Package-visible, so PlaylistFile and PlaylistExpander fill it directly.
	 */
	final List<AudioItem> items = new ArrayList<AudioItem>();

	/**
	 * A header without tracks; the playlist manager's EXPAND fills in the tracks.
	 */
	public Playlist(final String id, final String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Builds the playlist read by PlaylistFile.load. No track is current and the player is
	 * stopped.
	 */
	public Playlist(final PlaylistFile file, final Context context) {
		// Needs a completed load: before it file.playlist is null, as the no-argument constructor
		// leaves it.
		this(file.playlist.id, file.playlist.name);
		title = file.playlist.title;
		description = file.playlist.description;
		author = file.playlist.author;
		artworkName = file.playlist.artworkName;
		// Copies the track references into this playlist's own list; the AudioItem objects are
		// shared with the loaded one.
		items.addAll(file.playlist.items);
	}

	public final int getCount() {
		return items.size();
	}

	public final AudioItem getItem(final int position) {
		// Outside the list, -1 included, the answer is null, which callers use to probe a position
		// such as currentIndex + 1.
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	public final boolean isCurrent(final int position) {
		return position == currentIndex;
	}

	/**
	 * A playlist as stored in the app's private files: a format version, the time it was saved,
	 * the header and the tracks.
	 */
	public static final class PlaylistFile {
		public enum FileState { IDLE, IN_PROGRESS, COMPLETED, FAILED, CANCELLED }

		/**
		 * A different number in a file makes load give up with FAILED, so changing the layout
		 * means changing this.
		 */
		private static final int VERSION = 1;

		/**
		 * Volatile so a CANCELLED set from another thread is seen by a running load.
		 */
		public volatile FileState state = FileState.IDLE;
		/** When the playlist was saved, in milliseconds since the epoch. */
		public long timestamp;
		/** The playlist to write, or the one read once a load completes. */
		private Playlist playlist;

		public PlaylistFile() {}

		/** A file of the playlist, stamped with the current time. */
		public PlaylistFile(final Playlist playlist) {
			this.playlist = playlist;
			this.timestamp = System.currentTimeMillis();
		}

		public final void write(final DataOutputStream out) throws IOException {
			// The field order here must be the order load reads them in.
			out.writeInt(VERSION);
			out.writeLong(timestamp);
			writeString(out, playlist.id);
			writeString(out, playlist.name);
			writeString(out, playlist.title);
			writeString(out, playlist.description);
			writeString(out, playlist.author);
			writeString(out, playlist.artworkName);
			out.writeInt(playlist.items.size());
			for (AudioItem item : playlist.items) {
				out.writeUTF(item.file);
				out.writeUTF(item.title);
				out.writeUTF(item.description);
				// Stored by constant name and read back with valueOf, so renaming a TrackType
				// constant makes older files fail to load.
				out.writeUTF(item.trackType.name());
			}
		}

		/** The header fields are public, so a null is written as an empty string. */
		private static void writeString(final DataOutputStream out, final String s) throws IOException {
			// writeUTF throws UTFDataFormatException for strings over 65535 encoded bytes.
			out.writeUTF(s != null ? s : "");
		}

		/**
		 * Reads what write wrote from the app's private file. A file in another format leaves the
		 * state FAILED; a missing file throws FileNotFoundException; a read error sets FAILED
		 * and is thrown. Once cancelled, it stops and keeps the CANCELLED state.
		 */
		public final void load(final Context context, final String filename) throws IOException {
			// Opened before the try: a missing file throws FileNotFoundException with the state
			// left as it was.
			final DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
			try {
				// A cancel set before the load starts returns with the state still CANCELLED;
				// finally closes the stream.
				if (isCancelled()) {
					return;
				}
				state = FileState.IN_PROGRESS;
				if (in.readInt() != VERSION) {
					state = FileState.FAILED;
					return;
				}
				// Held back until the load completes, so a failed or cancelled load keeps the
				// earlier timestamp.
				final long savedAt = in.readLong();
				// Java evaluates arguments left to right, so id is read before name, as write
				// wrote them.
				final Playlist p = new Playlist(in.readUTF(), in.readUTF());
				p.title = in.readUTF();
				p.description = in.readUTF();
				p.author = in.readUTF();
				p.artworkName = in.readUTF();
				final int count = in.readInt();
				// A negative count cannot come from write, so the file is taken as damaged.
				if (count < 0) {
					state = FileState.FAILED;
					return;
				}
				for (int i = 0; i < count; i++) {
					if (isCancelled()) {
						return;
					}
					// The four reads follow write's order; an unknown track type name throws
					// IllegalArgumentException and ends in FAILED.
					p.items.add(new AudioItem(in.readUTF(), in.readUTF(), in.readUTF(), AudioItem.TrackType.valueOf(in.readUTF())));
				}
				// A cancel during the last reads discards the result, leaving playlist and
				// timestamp as they were.
				if (!isCancelled()) {
					timestamp = savedAt;
					playlist = p;
					state = FileState.COMPLETED;
				}
			} catch (EOFException | UTFDataFormatException | IllegalArgumentException e) {
				// truncated file, or bytes that are not what write wrote
				state = FileState.FAILED;
			} catch (IOException e) {
				// Other read errors also end in FAILED but reach the caller; the narrower
				// exceptions are caught before this clause, as Java requires for subclasses.
				state = FileState.FAILED;
				throw e;
			} finally {
				// Closing the DataInputStream also closes the file stream beneath it.
				in.close();
			}
		}

		public final boolean isCancelled() {
			return state == FileState.CANCELLED;
		}
	}

	/**
	 * Builds a playlist from the four parallel arrays of the app's resources, one track an entry
	 * of files. The header comes from the constructor and the public fields.
	 */
	public static final class PlaylistExpander {
		public enum ExpandState { IDLE, RUNNING, COMPLETED, CANCELLED }

		private final String id;
		private final String name;
		/**
		 * The header fields are public so they can be set before expand copies them.
		 */
		public String title;
		public String description;
		public String author;
		public String artworkName;
		/**
		 * Volatile so a cancel() from another thread is seen between tracks.
		 */
		public volatile ExpandState state = ExpandState.IDLE;
		private Playlist playlist;

		public PlaylistExpander(final String id, final String name) {
			this.id = id;
			this.name = name;
		}

		public final void cancel() {
			state = ExpandState.CANCELLED;
		}

		public final boolean isCancelled() {
			return state == ExpandState.CANCELLED;
		}

		/**
		 * Makes one AudioItem per file; where titles, descriptions or trackTypes are shorter, the
		 * rest are empty (an empty track type is HTTP). Stops once cancelled, leaving no playlist.
		 * @return this expander, whose getPlaylist() then holds the new playlist
		 */
		public final PlaylistExpander expand(final String[] files, final String[] titles, final String[] descriptions, final String[] trackTypes) {
			// A cancel before the start returns at once, state still CANCELLED and no playlist.
			if (isCancelled()) {
				return this;
			}
			// The state set here can still be overwritten by a cancel at any point before the end.
			state = ExpandState.RUNNING;
			final Playlist p = new Playlist(id, name);
			p.title = title;
			p.description = description;
			p.author = author;
			p.artworkName = artworkName;
			// files sets the number of tracks; the other arrays may be shorter but their extra
			// entries are ignored.
			for (int i = 0; i < files.length; i++) {
				if (isCancelled()) {
					return this;
				}
				// Example: files of three and titles {"x"} give titles "x", null and null, each
				// handed to AudioItem as it is.
				p.items.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), AudioItem.TrackType.parse(entry(trackTypes, i))));
			}
			// A cancel during the loop discards the playlist, so getPlaylist stays null.
			if (!isCancelled()) {
				playlist = p;
				state = ExpandState.COMPLETED;
			}
			return this;
		}

		private static String entry(final String[] array, final int i) {
			// Indexes come from the loop over files and are never negative, so only the upper
			// bound is checked.
			return i < array.length ? array[i] : null;
		}

		/** The expanded playlist, or null before expand completes or once cancelled. */
		public final Playlist getPlaylist() {
			return playlist;
		}
	}
}
