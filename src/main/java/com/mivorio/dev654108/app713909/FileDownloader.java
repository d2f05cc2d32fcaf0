/*
 * Downloads one HTTP URL per queued intent to a local file and reports each stage through
 * broadcasts that all carry the source URI: downloading, progress, downloaded, error and
 * cancelled. onHandleIntent runs requests one at a time on the worker thread and calls
 * downloadFile. onStartCommand runs on the main thread, so it can act on cancel intents at once by
 * setting the volatile cancelled flag and the running listener's own flag. ProgressListener sits
 * between HttpDownloader and the broadcasts: it sends progress and hands the cancel flag back on
 * each callback. A Wi-Fi lock is held around the network work and released in a finally block.
 */
package com.mivorio.dev654108.app713909;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Intents with this action are acted on in onStartCommand and ignored when they later reach
     * onHandleIntent.
     */
    private final static String ACTION_CANCEL = "com.mivorio.dev654108.app713909.FileDownloader.action.CANCEL";

    /**
     * Request intents and outgoing broadcasts share these extra keys; EXTRA_FROM_URI is put in
     * every broadcast so receivers can tell downloads apart.
     */
    private final static String EXTRA_FROM_URI = "com.mivorio.dev654108.app713909.extra.FROM_URI";
    private final static String EXTRA_TO_PATH = "com.mivorio.dev654108.app713909.extra.TO_PATH";
    private final static String EXTRA_PROGRESS_BYTES = "com.mivorio.dev654108.app713909.extra.PROGRESS_BYTES";
    private final static String EXTRA_TOTAL_BYTES = "com.mivorio.dev654108.app713909.extra.TOTAL_BYTES";
    private final static String EXTRA_ERROR_MESSAGE = "com.mivorio.dev654108.app713909.extra.ERROR_MESSAGE";
    private final static String EXTRA_OVERWRITE = "com.mivorio.dev654108.app713909.extra.OVERWRITE";
    private final static String EXTRA_ACCEPT_HEADER = "com.mivorio.dev654108.app713909.extra.ACCEPT_HEADER";
    private final static String EXTRA_AUTOPLAY = "com.mivorio.dev654108.app713909.extra.AUTOPLAY";
    private final static String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev654108.app713909.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * Every broadcast below is sent with CATEGORY_DEFAULT, so receivers filter on these actions
     * plus that category.
     */
    private final static String BROADCAST_PROGRESS = "com.mivorio.dev654108.app713909.FileDownloader.broadcast.PROGRESS";
    private final static String BROADCAST_ERROR = "com.mivorio.dev654108.app713909.FileDownloader.broadcast.ERROR";
    private final static String BROADCAST_CANCELLED = "com.mivorio.dev654108.app713909.FileDownloader.broadcast.CANCELLED";
    private final static String BROADCAST_DOWNLOADING = "com.mivorio.dev654108.app713909.FileDownloader.broadcast.DOWNLOADING";
    private final static String BROADCAST_DOWNLOADED = "com.mivorio.dev654108.app713909.FileDownloader.broadcast.DOWNLOADED";

    /**
     * Both fields are written on the main thread (onStartCommand, onDestroy) and read on the
     * worker thread, which is why they are volatile.
     */
    private volatile boolean cancelled;
    private volatile String currentUri;
    /**
     * Holds the listener of the most recent download; the cancel paths set its flag so the
     * transfer still running sees the cancel on its next progress callback.
     */
    ProgressListener listener;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onDestroy() {
        // Flags both the service and the listener so a transfer still on the worker thread gets
        // the cancel through its next progress callback.
        cancelled = true;

        if (listener != null)
            listener.cancelled = true;

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel requests are handled in onStartCommand
        if (ACTION_CANCEL.equals(intent.getAction()))
            return;

        File file = null;
        // currentUri is stored before validation, so the error broadcast for a missing path still
        // names the URI, which may itself be null.
        currentUri = intent.getStringExtra(EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // A missing overwrite extra means an existing file is replaced.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        boolean autoplay;

        if (currentUri != null && toPath != null) {
            file = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);

            // Cancellation is checked before success, so no downloaded broadcast follows a cancel
            // even if downloadFile returned a file; a null file means the error broadcast was
            // already sent.
            if (cancelled)
                sendCancelledBroadcast(currentUri);
            else if (file != null) {
                // Autoplay is not used here; it is only passed through in the downloaded
                // broadcast.
                autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                sendDownloadedBroadcast(currentUri, file.getAbsolutePath(), autoplay);
            }
        } else
            sendErrorBroadcast(currentUri, getString(R.string.error_invalid_parameters));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // Cancels are handled here because onStartCommand runs immediately, whereas
            // onHandleIntent would only see this intent after the current download had finished.
            if (action != null && action.equals(ACTION_CANCEL)) {
                String cancelledUri = intent.getStringExtra(EXTRA_FROM_URI);

                // && binds tighter than ||: a null URI cancels whatever is running, a non-empty
                // URI cancels only if it equals currentUri, and an empty string cancels nothing;
                // with "a" running, a cancel for "b" is ignored.
                if (cancelledUri == null || cancelledUri.length() > 0 && cancelledUri.equals(currentUri)) {
                    cancelled = true;

                    if (listener != null)
                        listener.cancelled = true;

                    sendCancelledBroadcast(currentUri);
                    stopSelf();
                }
            }
        }

        // The super call queues every intent, cancel ones included, for onHandleIntent, which
        // drops the cancel action.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the target file after a download or when an existing file is kept, and null after an
     * IOException, whose error broadcast has already been sent.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
        if (fromUri == null || toPath == null)
            return null;

        File toFile = new File(toPath);

        // A directory target gets a name guessed from the URL by URLUtil; e.g. toPath "/sdcard/dl"
        // and a URL ending "/ep1.mp3" give "/sdcard/dl/ep1.mp3".
        if (toFile.isDirectory()) {
            String fileName = URLUtil.guessFileName(fromUri, null, null);
            if (fileName == null)
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));

            toFile = new File(toFile, fileName);
        }

        // An existing file is returned without any network use or downloading broadcast; the
        // caller still reports it as downloaded.
        if (!overwrite && toFile.exists())
            return toFile;

        WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        final WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

        try {
            if (wifiLock != null) {
                // Without reference counting, a single release undoes the acquire; if acquire is
                // unsupported the failure is only logged and the download goes ahead.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            sendDownloadingBroadcast(fromUri, toFile.getAbsolutePath());
            // A fresh listener per download, assigned before the transfer starts so a cancel
            // arriving during it can reach this listener.
            listener = new ProgressListener(fromUri);

            try {
                if (fromUri == null)
                    throw new IllegalArgumentException("spec cannot be null");

                HttpURLConnection connection = HttpDownloader.openConnection(fromUri, acceptHeader, null, 30000, 60000);
                if (connection != null) {
                    // Rejected content types are turned into a FileNotFoundException, an
                    // IOException, so the catch below sends the error broadcast with this message.
                    if (unacceptableMimeTypes != null && HttpDownloader.hasUnacceptableContentType(connection, unacceptableMimeTypes)) {
                        connection.disconnect();
                        throw new FileNotFoundException("Unacceptable content-type.");
                    }

                    HttpDownloader.download(connection, toFile, listener);
                }
            } catch (final IOException e) {
                e.printStackTrace();
                sendErrorBroadcast(fromUri, e.getMessage());
                return null;
            }
        } finally {
            // isHeld guards the release for the case where acquire failed or the lock was never
            // taken.
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
        }

        return toFile;
    }

    private void sendCancelledBroadcast(String fromUri) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_CANCELLED);
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    private void sendErrorBroadcast(String fromUri, String errorMessage) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        sendBroadcast(broadcast);
    }

    /**
     * totalBytes is summed from onBytesRead calls; onProgress sends a progress broadcast only
     * while not cancelled and returns the cancel flag to HttpDownloader.
     */
    private final class ProgressListener implements HttpDownloader.TransferListener {
        private String fromUri;
        private long totalBytes;
        /**
         * Kept apart from the service flag and set from the main thread by onStartCommand and
         * onDestroy.
         */
        volatile boolean cancelled;

        ProgressListener(String fromUri) {
            this.fromUri = fromUri;
        }

        @Override
        public final boolean onProgress(long readBytes) {
            if (!cancelled)
                sendProgressBroadcast(fromUri, readBytes, totalBytes);

            return cancelled;
        }

        @Override
        public final void onBytesRead(long contentLength) {
            // Adds to the running total instead of replacing it, so several calls give their sum.
            totalBytes += contentLength;
        }
    }

    /**
     * Both counts are in bytes; totalBytes is whatever ProgressListener has accumulated by the
     * time of the call.
     */
    private void sendProgressBroadcast(String fromUri, long progressBytes, long totalBytes) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PROGRESS);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        broadcast.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        sendBroadcast(broadcast);
    }

    private void sendDownloadingBroadcast(String fromUri, String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_DOWNLOADING);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_TO_PATH, toPath);
        sendBroadcast(broadcast);
    }

    private void sendDownloadedBroadcast(String fromUri, String toPath, boolean autoplay) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_DOWNLOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_TO_PATH, toPath);
        broadcast.putExtra(EXTRA_AUTOPLAY, autoplay);
        sendBroadcast(broadcast);
    }
}
