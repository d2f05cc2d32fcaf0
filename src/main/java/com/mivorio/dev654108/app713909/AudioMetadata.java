/*
 * Immutable tags built through the nested Builder: every Builder field starts as "" and each
 * setter passes its value through orEmpty, so no instance can hold a null, whichever setters are
 * called.
 */
package com.mivorio.dev654108.app713909;

/**
 * The tags read from an audio file. Absent tags are empty strings, never null.
 */
public final class AudioMetadata {
	public final String title;
	public final String artist;
	public final String album;
	public final String year;
	public final String duration;
	public final String genre;

	private AudioMetadata(final Builder builder) {
		this.title = builder.title;
		this.artist = builder.artist;
		this.album = builder.album;
		this.year = builder.year;
		this.duration = builder.duration;
		this.genre = builder.genre;
	}

	/**
	 * All six fields are "".
	 */
	public static AudioMetadata empty() {
		return new Builder().build();
	}

	public static final class Builder {
		private String title = "";
		private String artist = "";
		private String album = "";
		private String year = "";
		private String duration = "";
		private String genre = "";

		/**
		 * Shared by every setter, so null becomes "", e.g. setYear(null) leaves year as "".
		 */
		private static String orEmpty(final String value) {
			return value != null ? value : "";
		}

		/**
		 * Returns the builder for chaining; a later call for the same field overwrites the earlier
		 * value.
		 */
		public final Builder setTitle(final String title) {
			this.title = orEmpty(title);
			return this;
		}

		public final Builder setArtist(final String artist) {
			this.artist = orEmpty(artist);
			return this;
		}

		public final Builder setAlbum(final String album) {
			this.album = orEmpty(album);
			return this;
		}

		public final Builder setYear(final String year) {
			this.year = orEmpty(year);
			return this;
		}

		public final Builder setDuration(final String duration) {
			this.duration = orEmpty(duration);
			return this;
		}

		public final Builder setGenre(final String genre) {
			this.genre = orEmpty(genre);
			return this;
		}

		public final AudioMetadata build() {
			return new AudioMetadata(this);
		}
	}
}
