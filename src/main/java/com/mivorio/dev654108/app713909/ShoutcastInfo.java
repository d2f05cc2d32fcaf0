/*
 * Holds the seven fields of a SHOUTcast v1 status line and builds them through the static parse.
 * parse strips the markup, splits the text into at most seven parts and converts the first six to
 * ints, returning null if any of these steps fails.
 */
package com.mivorio.dev654108.app713909;

/**
 * A SHOUTcast v1 server's status line, as its /7.html gives it:
 * "listeners,status,peak,max,unique,bitrate,song title".
 */
public final class ShoutcastInfo {
	public int currentListeners;
	/** 1 while the server has a source, 0 when the stream is down. */
	public int streamStatus;
	public int peakListeners;
	public int maxListeners;
	public int uniqueListeners;
	/** In kbit/s. */
	public int bitrate;
	public String songTitle = "";

	/**
	 * Reads a status page; the tags around the line (usually html and body) are dropped, and the
	 * song title keeps any commas of its own. Null when the page is not such a status line.
	 */
	static ShoutcastInfo parse(final String html) {
		// The regex removes every tag, and the split limit of 7 leaves any later commas inside the
		// title; for example "3,1,5,32,4,128,Artist, Song" gives the title "Artist, Song".
		final String[] parts = html.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (parts.length < 7) {
			return null;
		}
		final ShoutcastInfo info = new ShoutcastInfo();
		try {
			info.currentListeners = Integer.parseInt(parts[0].trim());
			info.streamStatus = Integer.parseInt(parts[1].trim());
			info.peakListeners = Integer.parseInt(parts[2].trim());
			info.maxListeners = Integer.parseInt(parts[3].trim());
			info.uniqueListeners = Integer.parseInt(parts[4].trim());
			info.bitrate = Integer.parseInt(parts[5].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		// The title is not trimmed, so a space after the sixth comma stays part of it.
		info.songTitle = parts[6];
		return info;
	}
}
