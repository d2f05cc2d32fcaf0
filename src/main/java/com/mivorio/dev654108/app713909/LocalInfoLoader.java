/*
 * Reads tag metadata from an asset file off the main thread and hands it to an
 * AudioMetadataListener on the main thread. doInBackground feeds the first descriptor to
 * MediaMetadataRetriever and builds an AudioMetadata. onPostExecute delivers it unless the task
 * was cancelled, and onCancelled drops the listener so no result reaches it afterwards.
 */
package com.mivorio.dev654108.app713909;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class LocalInfoLoader extends AsyncTask<AssetFileDescriptor,Object,AudioMetadata> implements CancellableTask {

	private static AudioMetadata extractMetadata(final AssetFileDescriptor... params) {
		// extract meta data from audio file
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		
		// Only the first descriptor is read; a null one goes straight to the empty result.
		if (params[0] != null) {
			try {
				final AssetFileDescriptor afd = params[0];
				metaRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());				
				// The artist falls back to the album artist when the track has no artist tag; any
				// other field whose tag is missing is passed to the builder as null.
				return new AudioMetadata.Builder()
					.setTitle(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				try {
					// The finally block runs on every path, so the retriever is released whether
					// building succeeded or threw.
					metaRetriever.release();
				} catch (IOException e) {
					// release declares IOException from API 29 on
					e.printStackTrace();
				}
			}
		}
		// Reached when the descriptor is null or extraction threw, so the listener gets an empty
		// result and never null.
		return AudioMetadata.empty();
	}

	private AudioMetadataListener listener;

	public LocalInfoLoader(final AudioMetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected final AudioMetadata doInBackground(final AssetFileDescriptor... params) {
		return extractMetadata(params);
	}
	
	@Override
	protected final void onPostExecute(final AudioMetadata result) {
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(result);
		}
	}
	
	@Override
	protected final void onCancelled() {
		listener = null;
	}
}
