/*
 * Runs as an IntentService, so start intents are handled one at a time on a single worker thread,
 * while onStartCommand runs on the main thread. The two threads share currentUri and cancelled:
 * the worker sets them for each download, and the main thread reads them to decide whether a
 * CANCEL applies. Each download goes to a ".part" file through fetch. Only a clean, uncancelled
 * fetch is renamed to the target. Every outcome is sent as a broadcast tagged with the source URI.
 */
package com.ellatix.simsim.chihab;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads one URI per start intent, in order, with a plain HTTP GET into the given path, and
 * announces DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. The file is written beside the
 * target and renamed when complete. A CANCEL intent for the URI being downloaded stops it at the
 * next block read.
 */
public class FileDownloader extends IntentService
{
	public static final String ACTION_CANCEL = "com.ellatix.simsim.chihab.FileDownloader.action.CANCEL";
	public static final String BROADCAST_DOWNLOADING = "com.ellatix.simsim.chihab.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "com.ellatix.simsim.chihab.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_CANCELLED = "com.ellatix.simsim.chihab.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "com.ellatix.simsim.chihab.FileDownloader.broadcast.ERROR";
	public static final String EXTRA_FROM_URI = "com.ellatix.simsim.chihab.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.ellatix.simsim.chihab.extra.TO_PATH";
	public static final String EXTRA_ACCEPT_HEADER = "com.ellatix.simsim.chihab.extra.ACCEPT_HEADER";
	public static final String EXTRA_AUTOPLAY = "com.ellatix.simsim.chihab.extra.AUTOPLAY";
	public static final String EXTRA_OVERWRITE = "com.ellatix.simsim.chihab.extra.OVERWRITE";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ellatix.simsim.chihab.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_ERROR_MESSAGE = "com.ellatix.simsim.chihab.extra.ERROR_MESSAGE";

	/**
	 * Written on the worker and read on the main thread; volatile makes each thread see the
	 * other's latest write.
	 */
	private volatile String currentUri;
	/**
	 * Set on the main thread by a matching cancel, and polled by the worker before each block read
	 * and again after fetch returns.
	 */
	private volatile boolean cancelled;

	public FileDownloader()
	{
		super("FileDownloader");
	}

	/**
	 * A cancel is acted on here, on the main thread, because the worker is busy with the download
	 * it stops. The intent still goes to the queue, where it is skipped, so that the service stops
	 * when the queue is done.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(ACTION_CANCEL.equals(intent.getAction())) {
			String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
			// A cancel for a URI that is still waiting in the queue does not match. That download
			// still runs when its turn comes.
			if(fromUri != null && fromUri.equals(currentUri)) {
				cancelled = true;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
		File target = new File(toPath);
		File part = new File(toPath + ".part");
		// The flag is cleared before the new URI is published. A cancel that arrives in between
		// sees the old URI, which is null after the previous finally block, so it cannot match.
		cancelled = false;
		currentUri = fromUri;
		try {
			// Without OVERWRITE, an existing target counts as finished: DOWNLOADED is sent without
			// DOWNLOADING and without any network access.
			if(!intent.getBooleanExtra(EXTRA_OVERWRITE, false) && target.exists()) {
				broadcastDownloaded(fromUri, toPath, autoplay);
				return;
			}
			broadcast(new Intent(BROADCAST_DOWNLOADING).putExtra(EXTRA_FROM_URI, fromUri).putExtra(EXTRA_TO_PATH, toPath));
			String error = fetch(fromUri, intent.getStringExtra(EXTRA_ACCEPT_HEADER), intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES), part);
			// A cancelled fetch also returns null, so the flag must be checked here, or a partial
			// body would be renamed into place as if complete.
			if(error == null && !cancelled) {
				// Any older target is removed first, so the rename does not meet an existing file.
				target.delete();
				if(part.renameTo(target)) {
					broadcastDownloaded(fromUri, toPath, autoplay);
					return;
				}
				error = "Cannot rename " + part + " to " + target;
			}
			// Reached on a fetch error, on a cancel or on a failed rename; in each case the
			// partial file is discarded.
			part.delete();
			// A cancel takes precedence: if the fetch also failed, only CANCELLED is sent and the
			// error message is dropped.
			if(cancelled) {
				broadcast(new Intent(BROADCAST_CANCELLED).putExtra(EXTRA_FROM_URI, fromUri));
			} else {
				broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_FROM_URI, fromUri).putExtra(EXTRA_ERROR_MESSAGE, error));
			}
		} finally {
			// Cleared on every exit path, including the early existing-file return, so a late
			// cancel cannot match while the worker is idle or on the next item.
			currentUri = null;
		}
	}

	/**
	 * Returns null when the body was written to the file, else the error message.
	 */
	private String fetch(String fromUri, String accept, ArrayList<String> unacceptableMimeTypes, File part)
	{
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)new URL(fromUri).openConnection();
			// Waits at most 15 seconds to connect and 30 seconds for each read; a timeout surfaces
			// as an IOException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Accept", accept);
			int code = conn.getResponseCode();
			// Only 200 is accepted. For example, a 404 returns "HTTP 404" followed by the server's
			// reason text.
			if(code != HttpURLConnection.HTTP_OK) {
				return "HTTP " + code + " " + conn.getResponseMessage();
			}
			String type = conn.getContentType();
			if(type != null) {
				// Parameters are cut off and case is folded, so "Audio/MPEG; charset=x" is checked
				// as "audio/mpeg". A missing Content-Type skips the check.
				type = type.split(";")[0].trim().toLowerCase(Locale.US);
				if(unacceptableMimeTypes.contains(type)) {
					return "Unacceptable content type " + type;
				}
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// The flag is tested before each read, so a cancel takes effect after at most one
				// more 8192-byte block is written. The method then returns null, as on success.
				while(!cancelled && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return null;
		} catch(IOException e) {
			// The message is the exception's class name followed by its detail text.
			return e.toString();
		} finally {
			if(conn != null) {
				// Runs on every path, including the early error returns.
				conn.disconnect();
			}
		}
	}

	private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay)
	{
		broadcast(new Intent(BROADCAST_DOWNLOADED).putExtra(EXTRA_FROM_URI, fromUri).putExtra(EXTRA_TO_PATH, toPath).putExtra(EXTRA_AUTOPLAY, autoplay));
	}

	private void broadcast(Intent intent)
	{
		// Every broadcast carries CATEGORY_DEFAULT, so a receiver's intent filter must list that
		// category to match.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
