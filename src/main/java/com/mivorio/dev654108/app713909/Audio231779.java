/*
 * onCreate registers one receiver for the playlist manager's, the audio service's and the cache
 * service's broadcasts, asks AudioCacheService to load its cache, and reuses the current playlist
 * or starts a LOAD, falling back to EXPAND when the manager reports PLAYLIST_NOT_LOADED. A tap
 * becomes a SoundboardService PLAY, or a DOWNLOAD with AUTOPLAY whose answer the receiver turns
 * into a PLAY of the local copy, kept in the downloads map. Track info starts a progress dialog
 * and a timeout, then exactly one of three finishers (Shoutcast status, local tags, playlist text)
 * fills the trackInfo fields and rebuilds the info dialog. The static helpers let those nested
 * finishers reach the activity's private handler and task fields.
 */
package com.mivorio.dev654108.app713909;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio player: shows the playlist that Audio231779_PlaylistManager loads or expands, plays a
 * tapped track through SoundboardService, streamed or first downloaded through AudioCacheService
 * as the preferences say, and shows a track's info.
 */
public class Audio231779 extends MivorioActivity implements TrackListAdapter.ClickListener, TrackListAdapter.ContextMenuListener {
	/**
	 * Passed both to LOAD and to EXPAND, so the playlist that EXPAND saves is the one the next
	 * LOAD reads.
	 */
	static final String PLAYLIST_FILENAME = "audio231779_playlist.dat";
	/**
	 * onCreate reuses the manager's current playlist only when its id is this one, so a playlist
	 * left by another screen is never shown here.
	 */
	private static final String PLAYLIST_ID = "audio231779";
	/** How long the progress dialog waits for track info before TrackInfoTimeout gives up. */
	static final long TRACK_INFO_TIMEOUT_MILLISECS = 10000;
	/**
	 * Ids for showDialog, onCreateDialog and removeDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;
	/**
	 * The first three are context-menu ids matched in onContextItemSelected; MENU_PREFERENCES
	 * belongs to the options menu.
	 */
	private static final int MENU_TRACK_INFO = 1;
	private static final int MENU_DOWNLOAD = 2;
	private static final int MENU_DELETE_DOWNLOAD = 3;
	private static final int MENU_PREFERENCES = 4;

	/**
	 * Prefixes to which "action." or "broadcast." names are appended, both for the intents sent to
	 * the two services and for the actions the receiver tests.
	 */
	private static final String MANAGER = "com.mivorio.dev654108.app713909.Audio231779.PlaylistManager.";
	private static final String MANAGER_EXTRA = "com.mivorio.dev654108.app713909.PlaylistManager.extra.";
	private static final String CACHE = "com.mivorio.dev654108.app713909.AudioCache.";
	/**
	 * Keys used both in requests to AudioCacheService and in the broadcasts the receiver reads
	 * back.
	 */
	private static final String EXTRA_FROM_URI = "com.mivorio.dev654108.app713909.extra.FROM_URI";
	private static final String EXTRA_TO_PATH = "com.mivorio.dev654108.app713909.extra.TO_PATH";
	private static final String EXTRA_AUTOPLAY = "com.mivorio.dev654108.app713909.extra.AUTOPLAY";

	/**
	 * Written only by ShoutcastInfoListener.onError.
	 */
	String lastBadHtml = "";
	/**
	 * Written by whichever finisher answers a track-info request and read by onCreateDialog when
	 * it builds DIALOG_TRACK_INFO.
	 */
	String trackInfoTitle = "";
	String trackInfoArtist = "";
	String trackInfoAlbum = "";
	String trackInfoYear = "";
	String trackInfoShoutcast = "";
	String trackInfoDescription = "";
	/**
	 * True from just before the info dialog opens until its dismiss listener runs.
	 */
	boolean showingTrackInfo;

	private TrackListAdapter adapter;
	private final Handler handler = new Handler();
	/**
	 * The pending timeout runnable, or null when none is posted; kept so it can be removed from
	 * the handler.
	 */
	private Runnable trackInfoTimeout;
	/**
	 * The running Shoutcast fetcher or tag loader, or null; kept so a new request or onDestroy can
	 * cancel it.
	 */
	private CancellableTask infoTask;
	/** The position of the row whose context menu is open. */
	private int contextPosition = -1;
	/** Downloaded copies of remote tracks: URL to local path. */
	private final Map<String, String> downloads = new HashMap<String, String>();

	/**
	 * Dispatches on the action alone; it is registered in onCreate and unregistered in onDestroy,
	 * so it only runs while the activity exists.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ((MANAGER + "broadcast.PLAYLIST_LOADED").equals(action) || (MANAGER + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
				// A load and an expand end the same way: the adapter takes whatever playlist the
				// manager now holds as current.
				adapter.setPlaylist(Audio231779_PlaylistManager.getCurrentPlaylist());
			} else if ((MANAGER + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
				// No saved playlist file yet, so the playlist is built from resources instead.
				expandPlaylist();
			} else if ((MANAGER + "broadcast.ERROR").equals(action)) {
				Toast.makeText(Audio231779.this, R.string.unable_to_load_playlist, Toast.LENGTH_SHORT).show();
			} else if (AudioService.BROADCAST_STATE.equals(action)) {
				// Playback state changed, so every row is rebound to show it.
				adapter.notifyDataSetChanged();
			} else if ((CACHE + "broadcast.DOWNLOADED").equals(action) || (CACHE + "broadcast.ALREADY_IN_CACHE").equals(action)) {
				// ALREADY_IN_CACHE counts as a download: either way the URL's local path is
				// recorded so track info and playback can use the copy.
				final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
				downloads.put(fromUri, toPath);
				// Only onItemClick asks with AUTOPLAY true; a menu download only records the path.
				// A URL no longer in the playlist gives position -1, which play ignores.
				if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false)) {
					play(positionOf(fromUri), toPath);
				}
			} else if ((CACHE + "broadcast.DELETED").equals(action)) {
				downloads.remove(intent.getStringExtra(EXTRA_FROM_URI));
			} else if ((CACHE + "broadcast.ERROR").equals(action)) {
				final String message = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.ERROR_MESSAGE");
				final String file = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FILE");
				// Shows the message, else the file name, and nothing when both are empty.
				if (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(file)) {
					Toast.makeText(Audio231779.this, !TextUtils.isEmpty(message) ? message : file, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio231779_layout);
		final RecyclerView list = findViewById(R.id.track_list);
		list.setLayoutManager(new LinearLayoutManager(this));
		adapter = new TrackListAdapter(this, this, this, null);
		list.setAdapter(adapter);

		// Lists the same actions the receiver tests, so each branch can be reached.
		final IntentFilter filter = new IntentFilter();
		for (String action : new String[] { MANAGER + "broadcast.PLAYLIST_LOADED", MANAGER + "broadcast.PLAYLIST_NOT_LOADED",
				MANAGER + "broadcast.PLAYLIST_EXPANDED", MANAGER + "broadcast.ERROR", AudioService.BROADCAST_STATE,
				CACHE + "broadcast.DOWNLOADED", CACHE + "broadcast.ALREADY_IN_CACHE", CACHE + "broadcast.DELETED", CACHE + "broadcast.ERROR" }) {
			filter.addAction(action);
		}
		// An intent filter matches only if it lists every category of the intent, and broadcasts
		// such as AudioCacheLoader's carry CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it; earlier versions take no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		// The cache of downloaded tracks is loaded from its default file and saved in onStop.
		startService(new Intent(CACHE + "action.LOAD_CACHE").setClass(this, AudioCacheService.class));

		final Playlist current = Audio231779_PlaylistManager.getCurrentPlaylist();
		// A matching but empty playlist is not reused, so it takes the LOAD path again.
		if (current != null && PLAYLIST_ID.equals(current.id) && current.getCount() > 0) {
			adapter.setPlaylist(current);
		} else {
			// An empty placeholder with this player's id and name becomes current, so the LOAD or
			// EXPAND that follows fills this player's playlist.
			final Playlist header = new Playlist(PLAYLIST_ID, getString(R.string.dashboard_audio_player));
			header.title = header.name;
			Audio231779_PlaylistManager.setCurrentPlaylist(header);
			startService(new Intent(MANAGER + "action.LOAD").setClass(this, Audio231779_PlaylistManager.class)
					.putExtra(MANAGER_EXTRA + "FILENAME", PLAYLIST_FILENAME));
		}
	}

	/** Builds the playlist from the app's four arrays and saves it for the next start. */
	private void expandPlaylist() {
		// SAVE_AFTER_EXPANDING with PLAYLIST_FILENAME writes the file onCreate's LOAD reads, so
		// PLAYLIST_NOT_LOADED does not recur on the next start.
		startService(new Intent(MANAGER + "action.EXPAND").setClass(this, Audio231779_PlaylistManager.class)
				.putExtra(MANAGER_EXTRA + "FILES_RES_ID", R.array.audio231779_files)
				.putExtra(MANAGER_EXTRA + "TITLES_RES_ID", R.array.audio231779_titles)
				.putExtra(MANAGER_EXTRA + "DESCRIPTIONS_RES_ID", R.array.audio231779_descriptions)
				.putExtra(MANAGER_EXTRA + "TRACK_TYPES_RES_ID", R.array.audio231779_track_types)
				.putExtra(MANAGER_EXTRA + "FILENAME", PLAYLIST_FILENAME)
				.putExtra(MANAGER_EXTRA + "SAVE_AFTER_EXPANDING", true));
	}

	@Override
	protected void onStop() {
		// Runs on every stop, not only before destruction, so the cache is written whenever the
		// screen leaves view.
		startService(new Intent(CACHE + "action.SAVE_CACHE").setClass(this, AudioCacheService.class));
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first and then cancelling the track-info work keeps broadcasts, the
		// timeout and task callbacks from touching a destroyed activity.
		unregisterReceiver(receiver);
		cancelTrackInfo();
		super.onDestroy();
	}

	/**
	 * Linear search by file address: the first matching row wins, and -1 means no match or no
	 * playlist.
	 */
	private int positionOf(final String file) {
		final Playlist playlist = adapter.playlist;
		for (int i = 0; playlist != null && i < playlist.getCount(); i++) {
			if (playlist.getItem(i).file.equals(file)) {
				return i;
			}
		}
		return -1;
	}

	/** Plays the track at the position, from the local file instead of its address when one is given. */
	private void play(final int position, final String localFile) {
		if (position < 0) {
			return;
		}
		// The track is named by its playlist position; a local file, when given, travels beside it
		// in its own extra.
		final Intent intent = new Intent(SoundboardService.PLAY_ACTION).setClass(this, SoundboardService.class)
				.putExtra(AudioService.EXTRA_TRACK, position);
		if (localFile != null) {
			intent.putExtra(AudioService.EXTRA_LOCAL_FILE, localFile);
		}
		startService(intent);
	}

	/**
	 * The action name is appended to the cache prefix, e.g. "DOWNLOAD" gives CACHE +
	 * "action.DOWNLOAD", and the track's address goes as EXTRA_FROM_URI.
	 */
	private void sendToCache(final String action, final AudioItem item, final boolean autoplay) {
		startService(new Intent(CACHE + "action." + action).setClass(this, AudioCacheService.class)
				.putExtra(EXTRA_FROM_URI, item.file).putExtra(EXTRA_AUTOPLAY, autoplay));
	}

	/** A remote track other than a live stream can be downloaded to the cache. */
	private static boolean isDownloadable(final AudioItem item) {
		// So ASSET, FILE and SHOUTCAST rows never get the download path on a tap nor the two
		// download menu entries.
		return item.trackType == AudioItem.TrackType.HTTP;
	}

	@Override
	public void onItemClick(final int position) {
		// With no playlist loaded yet, the tap does nothing.
		final AudioItem item = adapter.playlist != null ? adapter.playlist.getItem(position) : null;
		if (item == null) {
			return;
		}
		// Download mode applies to HTTP rows only; a SHOUTCAST row, for example, is always played
		// directly even in that mode.
		if (PodcastPreferences.getDefaultPlayMode(this) == PlayerType.DOWNLOAD && isDownloadable(item)) {
			// AudioCacheService answers DOWNLOADED or ALREADY_IN_CACHE with AUTOPLAY, and the
			// receiver then plays the local file.
			sendToCache("DOWNLOAD", item, true);
		} else {
			play(position, null);
		}
	}

	@Override
	public void onItemContextMenu(final ContextMenu menu, final int position) {
		final AudioItem item = adapter.playlist != null ? adapter.playlist.getItem(position) : null;
		if (item == null) {
			return;
		}
		// Remembered because onContextItemSelected receives only the MenuItem, not the row.
		contextPosition = position;
		menu.setHeaderTitle(item.title);
		menu.add(Menu.NONE, MENU_TRACK_INFO, Menu.NONE, R.string.track_info);
		if (isDownloadable(item)) {
			menu.add(Menu.NONE, MENU_DOWNLOAD, Menu.NONE, R.string.download);
			menu.add(Menu.NONE, MENU_DELETE_DOWNLOAD, Menu.NONE, R.string.delete_download);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem menuItem) {
		// The row is looked up again by the remembered position, against whatever playlist the
		// adapter holds when the item is chosen.
		final AudioItem item = adapter.playlist != null ? adapter.playlist.getItem(contextPosition) : null;
		if (item == null) {
			return super.onContextItemSelected(menuItem);
		}
		switch (menuItem.getItemId()) {
			case MENU_TRACK_INFO:
				showTrackInfo(item);
				return true;
			case MENU_DOWNLOAD:
				sendToCache("DOWNLOAD", item, false);
				return true;
			case MENU_DELETE_DOWNLOAD:
				sendToCache("DELETE", item, false);
				return true;
			default:
				return super.onContextItemSelected(menuItem);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(Menu.NONE, MENU_PREFERENCES, Menu.NONE, R.string.options_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		if (menuItem.getItemId() == MENU_PREFERENCES) {
			startActivity(new Intent(this, PodcastPreferences.class));
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Shows the progress dialog and asks for the track's info: a Shoutcast stream's status page,
	 * the tags of a local file, or only the playlist's title and description for any other track.
	 * TrackInfoTimeout gives up after TRACK_INFO_TIMEOUT_MILLISECS.
	 */
	private void showTrackInfo(final AudioItem item) {
		// Drops an earlier request's timeout and task first, so only the newest request can close
		// the progress dialog and fill the fields.
		cancelTrackInfo();
		showDialog(DIALOG_PROGRESS);
		trackInfoTimeout = new TrackInfoTimeout(this);
		handler.postDelayed(trackInfoTimeout, TRACK_INFO_TIMEOUT_MILLISECS);
		// A FILE track's own path, or the downloaded copy of any other track, or null when there
		// is none; an HTTP track already downloaded therefore has its tags read from the copy.
		final String localFile = item.trackType == AudioItem.TrackType.FILE ? item.file : downloads.get(item.file);
		try {
			if (item.trackType == AudioItem.TrackType.SHOUTCAST) {
				final ShoutcastInfoFetcher fetcher = new ShoutcastInfoFetcher(new ShoutcastInfoListener(this, item));
				infoTask = fetcher;
				fetcher.execute(item.file);
			} else if (item.trackType == AudioItem.TrackType.ASSET || localFile != null) {
				final AssetFileDescriptor afd;
				if (item.trackType == AudioItem.TrackType.ASSET) {
					afd = getAssets().openFd(item.file);
				} else {
					final File file = new File(localFile);
					// Wraps the whole file, from offset 0 for file.length() bytes, so
					// LocalInfoLoader takes one descriptor type for assets and files alike.
					afd = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
				}
				final LocalInfoLoader loader = new LocalInfoLoader(new LocalInfoListener(this, item));
				infoTask = loader;
				loader.execute(afd);
			} else {
				// Posted, so it runs on a later turn of the main loop, after this method returns,
				// as the other finishers do.
				handler.post(new PlaylistInfoRunnable(this, item));
			}
		} catch (IOException e) {
			// an unreadable local file still shows the playlist's title and description
			handler.post(new PlaylistInfoRunnable(this, item));
		}
	}

	/** Calls off the pending timeout and the running info task. */
	private void cancelTrackInfo() {
		cancelTrackInfoTimeout(this);
		if (infoTask != null) {
			// After cancelling, the field is cleared so a later cancel does nothing.
			infoTask.cancel(true);
			releaseInfoTask(this);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Cancelling the progress dialog cancels the pending request as well.
		if (id == DIALOG_PROGRESS) {
			final ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					cancelTrackInfo();
				}
			});
			return progress;
		}
		if (id == DIALOG_TRACK_INFO) {
			// Non-empty fields are joined by newlines; e.g. artist "A", empty album and year
			// "1999" give "A\n1999".
			final StringBuilder message = new StringBuilder();
			for (String field : new String[] { trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription }) {
				if (!TextUtils.isEmpty(field)) {
					message.append(message.length() > 0 ? "\n" : "").append(field);
				}
			}
			final AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(!TextUtils.isEmpty(trackInfoTitle) ? trackInfoTitle : getString(R.string.track_info))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, null)
					.create();
			// Clears the flag however the dialog goes away, by OK, back or removeDialog.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(final DialogInterface d) {
					showingTrackInfo = false;
				}
			});
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/** Shows a Shoutcast stream's info: its song, bitrate and listeners beside the playlist's title and description. */
	static void showShoutcastInfo(final Audio231779 activity, final AudioItem item, final ShoutcastInfo info) {
		// The progress dialog and the timeout go first, so the timeout's failure toast cannot
		// follow a result.
		activity.removeDialog(DIALOG_PROGRESS);
		cancelTrackInfoTimeout(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		// Formats the stream's current song, bitrate and listener count into one line.
		activity.trackInfoShoutcast = activity.getString(R.string.shoutcast_info, info.songTitle, info.bitrate, info.currentListeners);
		activity.trackInfoDescription = item.description;
		// Android keeps a managed dialog after its first onCreateDialog, so it is removed here to
		// make showDialog build it again from the new fields.
		removeTrackInfoDialog(activity);
		activity.showingTrackInfo = true;
		releaseInfoTask(activity);
		activity.showDialog(DIALOG_TRACK_INFO);
	}

	/** Drops the info dialog, so that showDialog builds it anew from the fields. */
	static void removeTrackInfoDialog(final Audio231779 activity) {
		activity.removeDialog(DIALOG_TRACK_INFO);
	}

	/** Calls off the pending timeout. */
	static void cancelTrackInfoTimeout(final Audio231779 activity) {
		// The null check makes repeated calls harmless.
		if (activity.trackInfoTimeout != null) {
			activity.handler.removeCallbacks(activity.trackInfoTimeout);
			activity.trackInfoTimeout = null;
		}
	}

	/** Lets the finished info task go. */
	static void releaseInfoTask(final Audio231779 activity) {
		activity.infoTask = null;
	}

	/**
	 * Carries the activity and the row across the asynchronous Shoutcast fetch; onInfo hands both
	 * to showShoutcastInfo.
	 */
	static final class ShoutcastInfoListener implements ShoutcastInfoFetcher.Listener {
		final Audio231779 owner;
		final AudioItem item;

		ShoutcastInfoListener(Audio231779 audio, AudioItem audioItem) {
			this.owner = audio;
			this.item = audioItem;
		}

		@Override
		public final void onInfo(ShoutcastInfo shoutcastInfo) {
			showShoutcastInfo(this.owner, this.item, shoutcastInfo);
		}

		@Override
		public final void onError(String html, int errorCode) {
			// Only a page that is no status line, or a stream that is down, keeps the returned HTML
			// on the owner. Other errors are dropped silently.
			switch (errorCode) {
			case ShoutcastInfoFetcher.ERROR_STREAM_DOWN:
			case ShoutcastInfoFetcher.ERROR_NOT_STATUS:
				this.owner.lastBadHtml = html;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Finisher for the tags LocalInfoLoader reads from an asset or a local file.
	 */
	static final class LocalInfoListener implements AudioMetadataListener {
		final Audio231779 owner;
		final AudioItem item;

		LocalInfoListener(Audio231779 audio, AudioItem audioItem) {
			this.owner = audio;
			this.item = audioItem;
		}

		/**
		 * Closes the progress dialog. Null details blank artist, album and year so values from an
		 * earlier track never show. showingTrackInfo is set before the info dialog opens.
		 */
		@Override
		public final void onMetadataLoaded(AudioMetadata details) {
			this.owner.removeDialog(DIALOG_PROGRESS);
			cancelTrackInfoTimeout(this.owner);
			this.owner.trackInfoTitle = this.item.title;
			if (details != null) {
				this.owner.trackInfoArtist = details.artist;
				this.owner.trackInfoAlbum = details.album;
				this.owner.trackInfoYear = details.year;
			} else {
				this.owner.trackInfoArtist = "";
				this.owner.trackInfoAlbum = "";
				this.owner.trackInfoYear = "";
			}
			this.owner.trackInfoShoutcast = "";
			this.owner.trackInfoDescription = this.item.description;
			removeTrackInfoDialog(this.owner);
			this.owner.showingTrackInfo = true;
			releaseInfoTask(this.owner);
			this.owner.showDialog(DIALOG_TRACK_INFO);
		}
	}

	/**
	 * Finisher used when neither a status page nor tags can be read, including after an
	 * IOException opening the local file.
	 */
	static final class PlaylistInfoRunnable implements Runnable {
		final Audio231779 owner;
		final AudioItem item;

		PlaylistInfoRunnable(Audio231779 audio, AudioItem audioItem) {
			this.owner = audio;
			this.item = audioItem;
		}

		/**
		 * Shows track info with only title and description. The other fields are cleared so stale
		 * values never appear.
		 */
		@Override
		public final void run() {
			this.owner.removeDialog(DIALOG_PROGRESS);
			cancelTrackInfoTimeout(this.owner);
			releaseInfoTask(this.owner);
			this.owner.trackInfoTitle = this.item.title;
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
			this.owner.trackInfoShoutcast = "";
			this.owner.trackInfoDescription = this.item.description;
			removeTrackInfoDialog(this.owner);
			this.owner.showingTrackInfo = true;
			this.owner.showDialog(DIALOG_TRACK_INFO);
		}
	}

	/**
	 * Posted with the timeout delay; every finisher removes it first, so it only runs when no
	 * answer arrived in time.
	 */
	static final class TrackInfoTimeout implements Runnable {
		final Audio231779 owner;

		TrackInfoTimeout(Audio231779 audio) {
			this.owner = audio;
		}

		/**
		 * Closes the progress dialog and shows a long failure toast.
		 */
		@Override
		public final void run() {
			this.owner.removeDialog(DIALOG_PROGRESS);
			Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
}
