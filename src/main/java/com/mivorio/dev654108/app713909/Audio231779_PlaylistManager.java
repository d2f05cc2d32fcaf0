/*
 * Runs playlist work on the single worker thread of an IntentService: LOAD reads a playlist file,
 * EXPAND builds a full playlist from string-array resources plus the current playlist's metadata,
 * and SAVE writes the current playlist to private storage. Results go out as broadcasts, and every
 * status change is also written to SharedPreferences so other components can poll it through
 * readStatus and the isX helpers. The static currentPlaylist links the actions: LOAD and EXPAND
 * replace it, while EXPAND and SAVE read it, so one of them or setCurrentPlaylist must run first.
 * CANCEL is handled on the main thread in onStartCommand through volatile flags that the worker
 * checks.
 */
package com.mivorio.dev654108.app713909;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.mivorio.dev654108.app713909.Playlist.PlaylistExpander;
import com.mivorio.dev654108.app713909.Playlist.PlaylistExpander.ExpandState;
import com.mivorio.dev654108.app713909.Playlist.PlaylistFile;
import com.mivorio.dev654108.app713909.Playlist.PlaylistFile.FileState;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio231779_PlaylistManager extends IntentService {
	
	/**
	 * Static, so it outlives each service instance; replaced only by a successful, uncancelled
	 * LOAD, by a successful EXPAND, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;	// playlist just created or loaded
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Only CANCEL sets this, and it stays true for the rest of this service instance's life.
	 */
	private volatile boolean cancelled;

	/**
	 * Required zero argument constructor for the IntentService class 
	 */
	public Audio231779_PlaylistManager() {
		super("Audio231779_PlaylistManager");
	}
	
	/**
	 * Returns the playlist currently being worked on by the service.
	 * Static so that it can be retrieved by any component.
	 * It can be null if no playlist has been created or loaded yet this session.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads and returns a playlist from file.
	 * The playlist must be younger than maxAgeMillisecs, else it cannot be loaded.
	 * If the maximum age is zero or negative, the age of the playlist does not matter.
	 * @return the loaded playlist, or null if the playlist couldn't be loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist p = null;
		// Stored in the field before loading so a CANCEL arriving mid-load can mark this same
		// object cancelled.
		playlistFile = new PlaylistFile();
		try {
			// Age is measured from when loading began. With the default limit of 86,400,000 ms, a
			// file stamped 90,000,000 ms earlier is STALE, and a timestamp in the future gives a
			// negative age, which is also STALE unless the limit is zero or negative.
			long currentTime = System.currentTimeMillis();
			playlistFile.load(this, filename);
			// A cancelled load returns null without changing status; the caller then sets
			// CANCELLED_LOADING.
			if (!playlistFile.isCancelled() && playlistFile.state != FileState.FAILED)  {
				long age = currentTime - playlistFile.timestamp;
				if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
					p = new Playlist(playlistFile, this);
					setStatus(PlaylistStatus.FRESH);
				}
				else {
					setStatus(PlaylistStatus.STALE);
				}
			}
			else if (playlistFile.state == FileState.FAILED) {
				// A damaged file fails without throwing.
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return p;
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet, e.g. before the service's first status
	 * change.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences("com.mivorio.dev654108.app713909.Audio231779.PlaylistManager", MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			s = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return s;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips writing and falls through to the
		// ERROR_SAVING broadcast at the end.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			try {
				playlistFile.state = FileState.IN_PROGRESS;
				DataOutputStream out = null;
				try {
					out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
					playlistFile.write(out);
					playlistFile.state = FileState.COMPLETED;
				} catch (IOException e) {
					playlistFile.state = FileState.FAILED;
					// Rethrowing sends the failure to the outer catch, which falls through to the
					// shared ERROR_SAVING path below.
					throw e;
				} finally {
					if (out != null) {
						try {
							// The nested finally still closes the stream if flush throws; an
							// IOException from either also reaches the outer catch.
							out.flush();
						} finally {
							out.close();
						}
					}
				}
				setStatus(PlaylistStatus.SAVED);
				Intent i = new Intent();
				i.setAction("com.mivorio.dev654108.app713909.Audio231779.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(i);
				// Returning here keeps a successful save from reaching the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets the service status to that provided.
	 * The status is also saved in private storage so it is available to any component.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev654108.app713909.Audio231779.PlaylistManager", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString("STATUS", status.name());
				// commit writes synchronously, so a component calling readStatus right afterwards
				// sees the new value.
				spe.commit();
			}
		}
	}
	
	/**
	 * Sends a broadcast to the system with the current status of the service in it, and
	 * optionally a playlist ID (for a playlist just being expanded) or filename (for a playlist
	 * being loaded or saved).
	 * @param filename optional filename, otherwise null
	 * @param playlistID optional playlist ID, otherwise null
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev654108.app713909.Audio231779.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the status field, so callers set the error status before calling this.
		i.putExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			i.putExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			i.putExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(i);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here, and also as saving in isSaving.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A load in progress is marked cancelled when the service is destroyed, but a file being
		// saved is left alone.
		if (status != PlaylistStatus.SAVING && playlistFile != null
				&& (playlistFile.state == FileState.IDLE || playlistFile.state == FileState.IN_PROGRESS)) {
			playlistFile.state = FileState.CANCELLED;
		}
		if (expander != null && (expander.state == ExpandState.IDLE || expander.state == ExpandState.RUNNING)) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// this method sends broadcasts that indicate success or failure for certain actions
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev654108.app713909.Audio231779.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.FILENAME");
				// The default limit is one day: 60*60*24*1000 = 86,400,000 ms.
				long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.MAX_AGE_MILLISECS", 60*60*24*1000);
				if (filename != null && !"".equals(filename)) {
					Playlist p = loadPlaylist(filename, maxAgeMillisecs);
					// All three cancel signals are checked because a CANCEL can arrive while
					// loadPlaylist is running.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (p != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev654108.app713909.Audio231779.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = p;
							i.putExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
						}
						else {
							// load failed, so broadcast
							Intent i = new Intent();
							i.setAction("com.mivorio.dev654108.app713909.Audio231779.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.STATUS", status.name());
							i.putExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev654108.app713909.Audio231779.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist p = null;
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistID = playlist.id;
					// A missing resource-id extra defaults to 0.
					int filesResourceID = intent.getIntExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceID = intent.getIntExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceID = intent.getIntExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceID = intent.getIntExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.FILENAME");
					// to save the playlist is optional, and it can only be saved if a filename is provided
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// Checked before any resources are read, so an earlier CANCEL stops the
					// expansion before it starts.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id); 
						return;
					}
					else {
						Resources res = getResources();
						if (res != null) {
							// Kept in a field so CANCEL or onDestroy can cancel a running
							// expansion; the new playlist reuses the current playlist's id, name
							// and metadata.
							expander = new PlaylistExpander(playlist.id, playlist.name);
							String[] files = res.getStringArray(filesResourceID);
							String[] titles = res.getStringArray(titlesResourceID);
							String[] descriptions = res.getStringArray(descriptionsResourceID);
							String[] trackTypes = res.getStringArray(trackTypesResourceID);
							expander.title = playlist.title;
							expander.description = playlist.description;
							expander.author = playlist.author;
							expander.artworkName = playlist.artworkName;
							p = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
						}
					}
					// expander is still null when getResources returns null; p is then null as
					// well and the result is ERROR_EXPANDING.
					if (expander == null || !expander.isCancelled()) {
						if (p != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// broadcast to say the playlist was expanded
							Intent i = new Intent();
							i.setAction("com.mivorio.dev654108.app713909.Audio231779.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before the broadcast
							// is sent, so receivers that call getCurrentPlaylist see it.
							currentPlaylist = p;
							i.putExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.PLAYLIST_ID", p.id);
							sendBroadcast(i);
							// Saving happens after the PLAYLIST_EXPANDED broadcast, so receivers
							// get that first and then PLAYLIST_SAVED or the error broadcast.
							if (saveAfterExpanding) {
								savePlaylist(p, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistID);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID); 
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev654108.app713909.Audio231779.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again itself only when playlist and filename are valid;
				// otherwise the status moves straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev654108.app713909.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev654108.app713909.Audio231779.PlaylistManager.action.CANCEL".equals(action)) {
				// cancel requests are handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev654108.app713909.Audio231779.PlaylistManager.action.CANCEL".equals(action)) {
				// onStartCommand runs on the main thread before the intent is queued, so this flag
				// and the cancel calls below reach work already running on the worker thread.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = FileState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stop the service
				stopSelf();
			}
		}
		// The CANCEL intent is still queued to onHandleIntent, which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
