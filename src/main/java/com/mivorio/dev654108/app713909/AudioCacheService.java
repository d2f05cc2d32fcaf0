package com.mivorio.dev654108.app713909;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.mivorio.dev654108.app713909.CacheItem.CacheState;

import java.io.File;
import java.util.ArrayList;

/**
 * This service implements CacheStore by delegating to cache, and it also owns downloading,
 * deleting, saving and loading that cache. Every delegate returns a neutral default once cache is
 * null, which is the case after onDestroy.
 */
public class AudioCacheService extends Service implements CacheStore {

    private CacheStore.CacheListener listener;
    /** Receives file downloader broadcasts. */
    private FileDownloaderReceiver downloaderReceiver;
    /** Receives cache saver broadcasts. */
    private AudioCacheSaverReceiver saverReceiver;
    /** Whether the service is currently saving the cache. */
    private boolean saving;
    /** The name of the file being saved. */
    private String savingFile;
    /** Receives cache loader broadcasts. */
    private AudioCacheLoaderReceiver loaderReceiver;
    /** Whether the service is currently loading the cache. */
    private boolean loading;
    /** The name of the file being loaded. */
    private String loadingFile;
    /** The last successfully loaded file. */
    String lastLoadedFile = "";
    /** We have the ability to load while saving. This keeps track of what file to
     * load after the saving is complete. */
    String pendingLoadFile = "";
    /** The cache wrapper. */
    CacheStore cache = new AudioCacheMap();

    private final Handler handler = new Handler();

    @Override
    public final CacheItem loadItem(String fromUri) {
        // cache is null after onDestroy, so a late call gets an empty item instead of throwing.
        return cache != null ? cache.loadItem(fromUri) : CacheItem.empty();
    }

    @Override
    public final String getDirectory() {
        return cache != null ? cache.getDirectory() : "";
    }

    @Override
    public final void setListener(CacheListener newListener) {
        this.listener = newListener;
    }

    @Override
    public final void putInt(String fromUri, int duration) {
        if (cache != null)
            cache.putInt(fromUri, duration);
    }

    @Override
    public final void putIntWithType(String fromUri, int duration, CacheState type) {
        if (cache != null)
            cache.putIntWithType(fromUri, duration, type);
    }

    @Override
    public final void putItem(String fromUri, CacheState type) {
        if (cache != null)
            cache.putItem(fromUri, type);
    }

    @Override
    public final void putString(String fromUri, String filename) {
        if (cache != null)
            cache.putString(fromUri, filename);
    }

    @Override
    public final void putBoolean(String fromUri, boolean isFileDownloaded) {
        if (cache != null)
            cache.putBoolean(fromUri, isFileDownloaded);
    }

    /**
     * Downloads a file based on the supplied url. The file is saved in the cache directory.
     * @param fromUri The url to download the file from.
     * @param overwrite Download the file again even if a cached copy exists.
     * @param autoplay Whether the file should be played once it has been downloaded.
     * @return True if the file is already in the cache or a download was started.
     */
    public final boolean downloadFile(String fromUri, boolean overwrite, boolean autoplay) {
        // If we're not running then return
        if (cache == null) {
            return false;
        }
        // If the uri string is empty, return
        if (fromUri == null || fromUri.length() <= 0) {
            return false;
        }
        // If there is a cached copy and we don't want to overwrite it then broadcast that the file is ready
        if (!overwrite && cache.loadItem(fromUri).downloaded) {
            // The string stored under the uri is the local path that downloadFile recorded with
            // putString.
            String name = cache.getString(fromUri);
            File f = new File(name);
            // If the recorded file no longer exists on disk, this falls through to a fresh
            // download instead of reporting the item as cached.
            if (f.exists()) {
                // The state is stored before the broadcast, so a receiver that queries getItemType
                // sees READY.
                cache.putItem(fromUri, CacheState.READY);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev654108.app713909.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev654108.app713909.extra.FROM_URI", fromUri);
                intent.putExtra("com.mivorio.dev654108.app713909.extra.TO_PATH", name);
                intent.putExtra("com.mivorio.dev654108.app713909.extra.AUTOPLAY", autoplay);
                sendBroadcast(intent);
                return true;
            }
        }
        // Without a connection nothing is queued and false is returned; the item's state stays as
        // it was.
        if (ConnectionChecker.isAvailable()) {
            // Get the filename to download to
            cache.putItem(fromUri, CacheState.QUEUED);
            File sdCardDir = new File(cache.getDirectory());
            // mkdirs returns false when the directory already exists, which is the normal case
            // after the first download, so its result is not checked.
            sdCardDir.mkdirs();
            String filename = cache.getPath(fromUri);
            // The path is stored under the uri, and getString returns it later. Both the
            // cached-copy check above and deleteFile rely on this to find the local file.
            cache.putString(fromUri, filename);
            // Download the file
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.mivorio.dev654108.app713909.extra.FROM_URI", fromUri);
            intent.putExtra("com.mivorio.dev654108.app713909.extra.TO_PATH", cache.getString(fromUri));
            intent.putExtra("com.mivorio.dev654108.app713909.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.mivorio.dev654108.app713909.extra.AUTOPLAY", autoplay);
            // The downloader always gets OVERWRITE false, even when overwrite is true here. The
            // overwrite argument only decides whether the cached-copy check above is skipped.
            intent.putExtra("com.mivorio.dev654108.app713909.extra.OVERWRITE", false);
            ArrayList<String> errorMimeTypes = new ArrayList<>();
            // A text/html response, such as an error page served instead of audio, is rejected by
            // the downloader.
            errorMimeTypes.add("text/html");
            intent.putStringArrayListExtra("com.mivorio.dev654108.app713909.extra.UNACCEPTABLE_MIME_TYPES", errorMimeTypes);
            startService(intent);
            return true;
        }
        return false;
    }

    /** This is a convenience method to broadcast an error. */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev654108.app713909.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The FILE extra is empty here. The downloader error path puts its message in FILE
        // instead.
        intent.putExtra("com.mivorio.dev654108.app713909.extra.FILE", "");
        sendBroadcast(intent);
    }

    /** This is a convenience method to broadcast a status change.
     * @param filename The name of the uri that changed status. */
    final void broadcastStatus(String filename, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev654108.app713909.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as the enum constant's name.
        intent.putExtra("com.mivorio.dev654108.app713909.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev654108.app713909.extra.FILE", filename);
        sendBroadcast(intent);
    }

    @Override
    public final boolean hasItem(String fromUri) {
        return cache != null ? cache.hasItem(fromUri) : false;
    }

    @Override
    public final boolean removeItem(String fromUri) {
        return cache != null ? cache.removeItem(fromUri) : false;
    }

    @Override
    public final CacheState getItemType(String fromUri) {
        return cache != null ? cache.getItemType(fromUri) : CacheState.NONE;
    }

    @Override
    public final String getString(String fromUri) {
        return cache != null ? cache.getString(fromUri) : "";
    }

    @Override
    public final String getFileName(String fromUri) {
        return cache != null ? cache.getFileName(fromUri) : "";
    }

    @Override
    public final String getPath(String fromUri) {
        return cache != null ? cache.getPath(fromUri) : "";
    }

    /** Saves the cache to disk, if possible.
     * @param filename The filename to save the cache under. */
    final void saveCache(String filename) {
        // If the filename is invalid then abort
        if (filename == null || filename.length() <= 0) {
            return;
        }
        // We must have a cache to save
        if (cache == null) {
            return;
        }
        // If we're already saving the given file then abort
        if (filename.equals(savingFile)) {
            // Only a repeat of the file already being saved is dropped. A save under a different
            // filename starts a second saver and replaces savingFile, so replies for the earlier
            // file no longer match and AudioCacheSaverReceiver ignores them.
            return;
        }
        // Prepare the saver intent
        Intent intent = new Intent(this, AudioCacheSaver.class);
        // The cast throws ClassCastException if cache holds any CacheStore other than an
        // AudioCacheMap.
        intent.putExtra("com.mivorio.dev654108.app713909.extra.AUDIO_CACHE", (AudioCacheMap)cache);
        intent.putExtra("com.mivorio.dev654108.app713909.extra.FILENAME", filename);
        // The flag and filename are set before the saver starts, so the receiver can match the
        // reply to this request.
        saving = true;
        savingFile = filename;
        startService(intent);
    }

    /** Loads the cache from disk, if possible. A successful load replaces the current cache.
     * @param filename The filename to load the cache from. */
    final void loadCache(String filename) {
        // If the filename is invalid then abort
        if (filename == null || filename.length() <= 0) {
            return;
        }
        // We must have a cache to replace
        if (cache == null) {
            return;
        }
        // If we're already loading the given file then abort
        if (filename.equals(loadingFile)) {
            return;
        }
        // Prepare the loader intent
        Intent intent = new Intent(this, AudioCacheLoader.class);
        // The loaded cache comes back in the LOADED broadcast. cache is replaced only in
        // AudioCacheLoaderReceiver, never here.
        intent.putExtra("com.mivorio.dev654108.app713909.extra.FILENAME", filename);
        loading = true;
        loadingFile = filename;
        startService(intent);
        // If the filename is the pending operation then clear the pending operation
        if (filename.equals(pendingLoadFile)) {
            pendingLoadFile = "";
        }
    }

    /**
     * Deletes a downloaded file from the disk and marks it as no longer downloaded. If the file is deleted then
     * a broadcast will be sent.
     * @param fromUri The uri of the file to delete.
     * @return Whether the delete request was accepted.
     */
    public final boolean deleteFile(final String fromUri) {
        // If we're not running then return
        if (cache == null) {
            return false;
        }
        // If the uri string is empty, return
        if (fromUri == null || fromUri.length() <= 0) {
            return false;
        }
        // A connection is required even though deleting is local. Without one, the request is
        // refused and the file stays.
        if (!ConnectionChecker.isAvailable()) {
            return false;
        }
        // Only a downloaded item has a file to delete. Its entry stays, with its path.
        if (!cache.loadItem(fromUri).downloaded) {
            return false;
        }
        // Path of the cached file
        final String filePath = cache.getString(fromUri);
        // Without a path there is nothing to delete
        if (filePath == null || filePath.length() <= 0) {
            // This still reports the request as accepted, although nothing is deleted and the
            // item's state is left unchanged.
            return true;
        }
        // Attempt to find the file and, if it exists, delete it
        File f = new File(filePath);
        if (f.exists()) {
            // Run the file delete task
            new DeleteFileTask(new DeleteFileTask.DeleteFileCallback() {

                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        // On success the item ends as READY with downloaded false, the same state
                        // as the branch where the file was already missing.
                        cache.putBoolean(fromUri, false);
                        cache.putItem(fromUri, CacheState.READY);
                        Intent intent = new Intent();
                        intent.setAction("com.mivorio.dev654108.app713909.AudioCache.broadcast.DELETED");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("com.mivorio.dev654108.app713909.extra.FROM_URI", fromUri);
                        intent.putExtra("com.mivorio.dev654108.app713909.extra.TO_PATH", filePath);
                        AudioCacheService.this.sendBroadcast(intent);
                    } else {
                        // The message has the file path formatted into it, while FILE carries the
                        // uri rather than a path.
                        String errorMessage = AudioCacheService.this.getString(R.string.unable_to_delete_file, filePath);
                        Intent intent = new Intent();
                        intent.setAction("com.mivorio.dev654108.app713909.AudioCache.broadcast.ERROR");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("com.mivorio.dev654108.app713909.extra.ERROR_MESSAGE", errorMessage);
                        intent.putExtra("com.mivorio.dev654108.app713909.extra.FILE", fromUri);
                        AudioCacheService.this.sendBroadcast(intent);
                    }
                }

            }).execute(new String[]{filePath});
        } else {
            // Don't forget to update the download status of the file to false
            cache.putBoolean(fromUri, false);
            cache.putItem(fromUri, CacheState.READY);
        }
        return true;
    }

    /** Broadcasts that a save or load operation was cancelled.
     * @param filename The name of the cache file. */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev654108.app713909.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev654108.app713909.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    /** Registers a receiver for broadcasts sent from within this app. */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Android 13 (TIRAMISU) added the export flag. RECEIVER_NOT_EXPORTED limits these
        // receivers to broadcasts from this app, and apps targeting Android 14 or later must pass
        // a flag or registration throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onCreate() {
        // If we aren't holding a cache object then create a new one
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // Bind to the cache
        cache.setListener(new CacheListener() {
            @Override
            public void onItemStored(String fromUri, CacheState state) {
                // Send notice of the download status off
                broadcastStatus(fromUri, state);
                // Send state to any listeners
                if (listener != null) {
                    listener.onItemStored(fromUri, state);
                }
            }
        });
        // Prepare our download receiver
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev654108.app713909.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev654108.app713909.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev654108.app713909.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev654108.app713909.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            registerAppReceiver(downloaderReceiver, filter);
        }
        // Prepare the saver receiver
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev654108.app713909.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev654108.app713909.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev654108.app713909.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            registerAppReceiver(saverReceiver, filter);
            // The saving state is reset only when the receiver is newly registered, never on a
            // repeated onCreate while it is still held.
            saving = false;
            savingFile = "";
        }
        // Prepare the loader receiver
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev654108.app713909.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev654108.app713909.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev654108.app713909.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            registerAppReceiver(loaderReceiver, filter);
            loading = false;
            loadingFile = "";
        }
    }

    @Override
    public void onDestroy() {
        // Unregister downloader
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        // Unregister saver
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        // Unregister loader
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // Save state
        saveCache(lastLoadedFile);
        // Unbind to the cache
        if (cache != null) {
            cache.setListener(null);
        }
        // From here on, the CacheStore methods return their empty defaults, and downloadFile and
        // deleteFile return false.
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every action returns START_NOT_STICKY, so the system does not restart the service after
        // killing it.
        String action = intent.getAction();
        // START and SET_ITEM only bring the service up and do nothing else.
        if (action.equals("com.mivorio.dev654108.app713909.AudioCache.action.START")) {
            return START_NOT_STICKY;
        } else if (action.equals("com.mivorio.dev654108.app713909.AudioCache.action.SAVE_CACHE")) {
            // Get the cache filename
            String filename = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                // When no filename is given, save and load both use this default file.
                filename = "com.mivorio.dev654108.app713909_cache.dat";
            }
            // Save the cache
            saveCache(filename);
            return START_NOT_STICKY;
        } else if (action.equals("com.mivorio.dev654108.app713909.AudioCache.action.LOAD_CACHE")) {
            // Get the cache filename
            String filename = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev654108.app713909_cache.dat";
            }
            // Load the cache
            loadCache(filename);
            return START_NOT_STICKY;
        } else if (action.equals("com.mivorio.dev654108.app713909.AudioCache.action.SET_ITEM")) {
            return START_NOT_STICKY;
        } else if (action.equals("com.mivorio.dev654108.app713909.AudioCache.action.DOWNLOAD")) {
            // Fetch the uri string
            String fromUri = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev654108.app713909.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev654108.app713909.extra.AUTOPLAY", false);
            // Download the file
            downloadFile(fromUri, overwrite, autoplay);
            return START_NOT_STICKY;
        } else if (action.equals("com.mivorio.dev654108.app713909.AudioCache.action.DELETE")) {
            // Fetch the uri string
            String fromUri = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FROM_URI");
            // Attempt to delete the file
            deleteFile(fromUri);
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    /**
     * Listens to file downloader broadcasts.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev654108.app713909.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                // Fetch values from the intent
                String fromUri = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FROM_URI");
                // Broadcasts for uris not held in the cache are ignored, including downloads that
                // other callers started through FileDownloader.
                if (fromUri == null || fromUri.length() <= 0 || !cache.hasItem(fromUri)) {
                    // If the download was not in the cache then we aren't interested
                    return;
                }
                String name = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.TO_PATH");
                // Update the item's state
                cache.putItem(fromUri, CacheState.DOWNLOADING);
                Intent newIntent = new Intent();
                newIntent.setAction("com.mivorio.dev654108.app713909.AudioCache.broadcast.DOWNLOADING");
                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                newIntent.putExtra("com.mivorio.dev654108.app713909.extra.FROM_URI", fromUri);
                newIntent.putExtra("com.mivorio.dev654108.app713909.extra.TO_PATH", name);
                AudioCacheService.this.sendBroadcast(newIntent);
            }
            if ("com.mivorio.dev654108.app713909.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                // Fetch values from the intent
                String fromUri = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !cache.hasItem(fromUri)) {
                    // If the download was not in the cache then we aren't interested
                    return;
                }
                String name = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.TO_PATH");
                // Update the item's downloaded value
                cache.putBoolean(fromUri, true);
                cache.putItem(fromUri, CacheState.DOWNLOADED);
                // The autoplay value is passed through from the original request to the downloader
                // and back again.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev654108.app713909.extra.AUTOPLAY", false);
                Intent newIntent = new Intent();
                newIntent.setAction("com.mivorio.dev654108.app713909.AudioCache.broadcast.DOWNLOADED");
                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                newIntent.putExtra("com.mivorio.dev654108.app713909.extra.FROM_URI", fromUri);
                newIntent.putExtra("com.mivorio.dev654108.app713909.extra.TO_PATH", name);
                newIntent.putExtra("com.mivorio.dev654108.app713909.extra.AUTOPLAY", autoplay);
                AudioCacheService.this.sendBroadcast(newIntent);
            } else if ("com.mivorio.dev654108.app713909.FileDownloader.broadcast.CANCELLED".equals(action)) {
                // Fetch values from the intent
                String fromUri = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !cache.hasItem(fromUri)) {
                    // If the download was not in the cache then we aren't interested
                    return;
                }
                // Update the item's state
                cache.putItem(fromUri, CacheState.CANCELLED);
            } else if ("com.mivorio.dev654108.app713909.FileDownloader.broadcast.ERROR".equals(action)) {
                // Fetch values from the intent
                String fromUri = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !cache.hasItem(fromUri)) {
                    // If the download was not in the cache then we aren't interested
                    return;
                }
                // Update the item's state
                cache.putItem(fromUri, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.ERROR_MESSAGE");
                // A non-empty message is sent in the FILE extra. Otherwise broadcastError sends an
                // empty FILE.
                if (errorMessage != null && errorMessage.length() > 0) {
                    Intent newIntent = new Intent();
                    newIntent.setAction("com.mivorio.dev654108.app713909.AudioCache.broadcast.ERROR");
                    newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    newIntent.putExtra("com.mivorio.dev654108.app713909.extra.FILE", errorMessage);
                    AudioCacheService.this.sendBroadcast(newIntent);
                } else {
                    AudioCacheService.this.broadcastError();
                }
            }
        }

    }

    /**
     * Listens to cache saver broadcasts.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev654108.app713909.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                // Fetch values from the intent
                String filename = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FILENAME");
                // Replies are matched against savingFile, so a reply for a save that was
                // superseded or never started here is ignored.
                if (filename == null || !filename.equals(savingFile)) {
                    // We didn't start this save so don't do anything
                    return;
                }
                // Broadcast our own notice
                Intent newIntent = new Intent();
                newIntent.setAction("com.mivorio.dev654108.app713909.AudioCache.broadcast.SAVED");
                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                newIntent.putExtra("com.mivorio.dev654108.app713909.extra.FILENAME", filename);
                sendBroadcast(newIntent);
                saving = false;
                savingFile = "";
                // If there is a pending operation then start the operation
                if (pendingLoadFile != null && pendingLoadFile.length() > 0) {
                    loadCache(pendingLoadFile);
                    pendingLoadFile = "";
                }
            } else if ("com.mivorio.dev654108.app713909.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                // Fetch values from the intent
                String filename = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FILENAME");
                if (filename == null || !filename.equals(savingFile)) {
                    // We didn't start this save so don't do anything
                    return;
                }
                // If the save operation was cancelled then broadcast a cancelled operation
                broadcastCancelled(filename);
                saving = false;
                savingFile = "";
                // If there is a pending operation then start the operation
                if (pendingLoadFile != null && pendingLoadFile.length() > 0) {
                    loadCache(pendingLoadFile);
                    pendingLoadFile = "";
                }
            } else if ("com.mivorio.dev654108.app713909.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                // Fetch values from the intent
                String filename = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FILENAME");
                if (filename == null || !filename.equals(savingFile)) {
                    // We didn't start this save so don't do anything
                    return;
                }
                broadcastError();
                saving = false;
                savingFile = "";
                // If there is a pending operation then start the operation
                if (pendingLoadFile != null && pendingLoadFile.length() > 0) {
                    loadCache(pendingLoadFile);
                    pendingLoadFile = "";
                }
            }
        }

    }

    /**
     * Listens to cache loader broadcasts.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev654108.app713909.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                // Fetch values from the intent
                String filename = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FILENAME");
                // Replies are matched against loadingFile. A stale reply must not replace the
                // cache.
                if (filename == null || !filename.equals(loadingFile)) {
                    // We didn't start this load so don't do anything
                    return;
                }
                // If the load operation succeeded then update the current cache to the new cache
                lastLoadedFile = filename;
                // The whole in-memory cache is replaced by the loaded map, so items queued,
                // downloading or changed since the load was started are discarded along with the
                // previous map.
                cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev654108.app713909.extra.AUDIO_CACHE");
                // If the filename is the pending operation then clear the pending operation
                if (filename.equals(pendingLoadFile)) {
                    pendingLoadFile = "";
                }
                // Bind to the cache
                cache.setListener(new CacheListener() {
                    @Override
                    public void onItemStored(String fromUri, CacheState state) {
                        // Send notice of the download status off
                        broadcastStatus(fromUri, state);
                        // Send state to any listeners
                        if (listener != null) {
                            listener.onItemStored(fromUri, state);
                        }
                    }
                });
                // Broadcast our own notice
                Intent newIntent = new Intent();
                newIntent.setAction("com.mivorio.dev654108.app713909.AudioCache.broadcast.LOADED");
                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                newIntent.putExtra("com.mivorio.dev654108.app713909.extra.FILENAME", filename);
                sendBroadcast(newIntent);
                loading = false;
                loadingFile = "";
            } else if ("com.mivorio.dev654108.app713909.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                // Fetch values from the intent
                String filename = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FILENAME");
                if (filename == null || !filename.equals(loadingFile)) {
                    // We didn't start this load so don't do anything
                    return;
                }
                // If the load operation was cancelled then broadcast a cancelled operation
                broadcastCancelled(filename);
                // A cancelled or failed load leaves the current cache and lastLoadedFile
                // untouched.
                loading = false;
                loadingFile = "";
            } else if ("com.mivorio.dev654108.app713909.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                // Fetch values from the intent
                String filename = intent.getStringExtra("com.mivorio.dev654108.app713909.extra.FILENAME");
                if (filename == null || !filename.equals(loadingFile)) {
                    // We didn't start this load so don't do anything
                    return;
                }
                broadcastError();
                loading = false;
                loadingFile = "";
            }
        }

    }

}
