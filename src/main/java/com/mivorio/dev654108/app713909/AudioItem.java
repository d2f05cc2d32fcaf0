/*
 * An immutable track whose text fields are never null; TrackType.parse turns the playlist arrays'
 * type names into the enum.
 */
package com.mivorio.dev654108.app713909;

/**
 * One track of a playlist: where it comes from, and what the player shows of it.
 */
public final class AudioItem {
	/**
	 * Where a track comes from: a file in assets/, a downloaded file, an http URL or a Shoutcast
	 * stream. The playlist arrays name them in lower case.
	 */
	public enum TrackType {
		ASSET,
		FILE,
		HTTP,
		SHOUTCAST;

		/** Unknown or empty names are HTTP, the plainest remote track. */
		static TrackType parse(final String name) {
			for (TrackType type : values()) {
				// Comparison ignores case and surrounding spaces, e.g. " Shoutcast " gives
				// SHOUTCAST, and null is compared as "".
				if (type.name().equalsIgnoreCase(name != null ? name.trim() : "")) {
					return type;
				}
			}
			return HTTP;
		}
	}

	/** The asset path, file path or URL of the track. */
	public final String file;
	public final String title;
	public final String description;
	public final TrackType trackType;

	public AudioItem(final String file, final String title, final String description, final TrackType trackType) {
		// Nulls become "" so callers such as positionOf can call equals on these fields without
		// checks.
		this.file = file != null ? file : "";
		this.title = title != null ? title : "";
		this.description = description != null ? description : "";
		this.trackType = trackType;
	}

	/** Whether the track is read from the device rather than from the network. */
	public final boolean isLocal() {
		return trackType == TrackType.ASSET || trackType == TrackType.FILE;
	}
}
