/*
 * Keeps the entries in a HashMap guarded by this object's monitor. setStatus releases the lock
 * before calling the listener, so a listener may call back into the map. Entries are stored in two
 * forms with the same field order: a DataOutputStream file through write and read for
 * AudioCacheSaver and AudioCacheLoader, and a Parcel through writeToParcel and CREATOR. Lookups of
 * missing keys fall back to CacheItem.empty() or an empty path, never null.
 */
package com.ellatix.simsim.chihab;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache map: track URI to CacheItem. Files live in the application's cache directory on the
 * external storage, found without a Context. It travels between the cache service and its saver
 * and loader in the AUDIO_CACHE extra; the listener does not travel.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable
{
	/**
	 * Shared empty map; the service replaces it before attaching a listener.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * On a shared map, every access holds this object's monitor; read and CREATOR fill a new map
	 * that no other thread has seen yet.
	 */
	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private AudioCacheListener listener;

	public AudioCacheMap()
	{
	}

	@Override
	public String getCacheDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.ellatix.simsim.chihab/cache/audio").getPath();
	}

	@Override
	public synchronized String getPath(String fromUri)
	{
		CacheItem item = items.get(fromUri);
		// An empty string rather than null lets getTempPath and other callers test the length
		// without a null check.
		return item != null ? item.path : "";
	}

	@Override
	public synchronized CacheStatus getStatus(String fromUri)
	{
		// A missing key reports the status of CacheItem.empty().
		return getItem(fromUri).status;
	}

	@Override
	public synchronized boolean contains(String fromUri)
	{
		return items.containsKey(fromUri);
	}

	/**
	 * The entry's path with ".tmp" added, or empty when the entry has no path.
	 */
	@Override
	public synchronized String getTempPath(String fromUri)
	{
		String path = getPath(fromUri);
		// For example, "/x/abc.mp3" gives "/x/abc.mp3.tmp", and an entry without a path gives ""
		// rather than ".tmp".
		return path.length() > 0 ? path + ".tmp" : "";
	}

	/**
	 * True only for an entry whose file was completely downloaded.
	 */
	@Override
	public synchronized boolean isCached(String fromUri)
	{
		return getItem(fromUri).complete;
	}

	/**
	 * A file in the cache directory named by the digest of the URI, with the extension of the
	 * URI's last path segment.
	 */
	@Override
	public String generatePath(String fromUri)
	{
		String name;
		try {
			// %032x pads to 32 hex digits, so a digest with leading zero bytes still gives a
			// 32-character name. The path is only computed, not recorded, so the caller must store
			// it with setPath.
			byte[] digest = MessageDigest.getInstance("MD5").digest(fromUri.getBytes(StandardCharsets.UTF_8));
			name = String.format("%032x", new BigInteger(1, digest));
		} catch(NoSuchAlgorithmException e) {
			// MD5 is one of the digests every Java platform must provide, so this is not expected
			// to happen.
			throw new IllegalStateException(e);
		}
		String segment = Uri.parse(fromUri).getLastPathSegment();
		int dot = segment != null ? segment.lastIndexOf('.') : -1;
		// The suffix, dot included, may be at most 6 characters: "song.mp3" has its dot at 4 and 8
		// - 4 = 4, so ".mp3" is kept, while "a.verylongext" gives 12 and no extension. Only the
		// last dot counts, so "x.tar.gz" keeps ".gz".
		if(dot >= 0 && segment.length() - dot <= 6) {
			name += segment.substring(dot);
		}
		return new File(getCacheDirectory(), name).getPath();
	}

	@Override
	public synchronized CacheItem getItem(String fromUri)
	{
		CacheItem item = items.get(fromUri);
		return item != null ? item : CacheItem.empty();
	}

	/**
	 * Adds the entry when it is missing; the listener hears of a status that changed.
	 */
	@Override
	public void setStatus(String fromUri, CacheStatus status)
	{
		// The listener is captured under the lock and called after it. Setting the same status
		// twice notifies only once.
		AudioCacheListener toTell = null;
		synchronized(this) {
			CacheItem item = items.get(fromUri);
			if(item == null) {
				// A new entry gets CacheItem's defaults for path, priority and completeness.
				item = new CacheItem();
				items.put(fromUri, item);
			}
			if(item.status != status) {
				item.status = status;
				toTell = listener;
			}
		}
		if(toTell != null) {
			toTell.onStatusChanged(fromUri, status);
		}
	}

	/**
	 * The setters below change existing entries only.
	 */
	@Override
	public synchronized void setPriority(String fromUri, int priority)
	{
		// A missing key is ignored here, so setStatus or putItem has to create the entry first.
		CacheItem item = items.get(fromUri);
		if(item != null) {
			item.priority = priority;
		}
	}

	@Override
	public synchronized void setPath(String fromUri, String path)
	{
		CacheItem item = items.get(fromUri);
		if(item != null) {
			item.path = path;
		}
	}

	@Override
	public synchronized void setComplete(String fromUri, boolean complete)
	{
		CacheItem item = items.get(fromUri);
		if(item != null) {
			item.complete = complete;
		}
	}

	@Override
	public synchronized void putItem(String fromUri, int priority, CacheStatus status)
	{
		// An existing entry is replaced as a whole, so its path and completeness are dropped.
		CacheItem item = new CacheItem();
		item.priority = priority;
		item.status = status;
		items.put(fromUri, item);
	}

	@Override
	public synchronized void setListener(AudioCacheListener listener)
	{
		// The listener is not written by write or writeToParcel, so a map built by read or CREATOR
		// has none until it is set.
		this.listener = listener;
	}

	/**
	 * Writes the entries to the saver's file.
	 */
	synchronized void write(DataOutputStream out) throws IOException
	{
		// The layout is a count, then for each entry the URI, status name, path, completeness flag
		// and priority; read must use the same order. writeUTF rejects strings whose encoding is
		// longer than 65535 bytes.
		out.writeInt(items.size());
		for(Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.status.name());
			out.writeUTF(item.path);
			out.writeBoolean(item.complete);
			out.writeInt(item.priority);
		}
	}

	/**
	 * Reads the entries of a file written by write.
	 */
	static AudioCacheMap read(DataInputStream in) throws IOException
	{
		AudioCacheMap map = new AudioCacheMap();
		// A count of zero or less gives an empty map.
		for(int i = in.readInt(); i > 0; i--) {
			CacheItem item = new CacheItem();
			String fromUri = in.readUTF();
			// valueOf throws IllegalArgumentException for a name that is not a CacheStatus
			// constant.
			item.status = CacheStatus.valueOf(in.readUTF());
			item.path = in.readUTF();
			item.complete = in.readBoolean();
			item.priority = in.readInt();
			map.items.put(fromUri, item);
		}
		return map;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(items.size());
		for(Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.status.name());
			dest.writeString(item.path);
			// The boolean goes into the parcel as 1 or 0 and is read back as != 0.
			dest.writeInt(item.complete ? 1 : 0);
			dest.writeInt(item.priority);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel source)
		{
			AudioCacheMap map = new AudioCacheMap();
			// The reads mirror writeToParcel field by field; any change to one must be made to the
			// other.
			for(int i = source.readInt(); i > 0; i--) {
				CacheItem item = new CacheItem();
				String fromUri = source.readString();
				item.status = CacheStatus.valueOf(source.readString());
				item.path = source.readString();
				item.complete = source.readInt() != 0;
				item.priority = source.readInt();
				map.items.put(fromUri, item);
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
