package com.mivorio.dev654108.app713909;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written in full (playlist issue).
public final class Playlist {
	public String id = "";
	public String name = "";
	public String title = "";
	public String description = "";
	public String author = "";
	public String artworkName = "";
	public AudioService.PlayerState playerState = AudioService.PlayerState.Stopped;
	public int currentIndex = -1;
	final List<AudioItem> items = new ArrayList<AudioItem>();

	public Playlist(final String id, final String name) {
		this.id = id;
		this.name = name;
	}

	public Playlist(final PlaylistFile file, final Context context) {
		throw new UnsupportedOperationException();
	}

	public final int getCount() {
		return items.size();
	}

	public final AudioItem getItem(final int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	public final boolean isCurrent(final int position) {
		return position == currentIndex;
	}

	public static final class PlaylistFile {
		public enum FileState { IDLE, IN_PROGRESS, COMPLETED, FAILED, CANCELLED }

		public volatile FileState state = FileState.IDLE;
		public long timestamp;

		public PlaylistFile() {}

		public PlaylistFile(final Playlist playlist) {}

		public final void write(final DataOutputStream out) throws IOException {
			throw new UnsupportedOperationException();
		}

		public final void load(final Context context, final String filename) throws IOException {
			throw new UnsupportedOperationException();
		}

		public final boolean isCancelled() {
			return state == FileState.CANCELLED;
		}
	}

	public static final class PlaylistExpander {
		public enum ExpandState { IDLE, RUNNING, COMPLETED, CANCELLED }

		public String title;
		public String description;
		public String author;
		public String artworkName;
		public volatile ExpandState state = ExpandState.IDLE;

		public PlaylistExpander(final String id, final String name) {}

		public final void cancel() {
			state = ExpandState.CANCELLED;
		}

		public final boolean isCancelled() {
			return state == ExpandState.CANCELLED;
		}

		public final PlaylistExpander expand(final String[] files, final String[] titles, final String[] descriptions, final String[] trackTypes) {
			throw new UnsupportedOperationException();
		}

		public final Playlist getPlaylist() {
			throw new UnsupportedOperationException();
		}
	}
}
