package com.garrira.hassan.amardig;

import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The items of one audio cache, keyed by source uri, least recently used first. Past maxSize items
 * the least recently used one is dropped and its cached file deleted, which deleteListener hears
 * of. The methods are synchronized, as the helper services use maps on their worker threads.
 */
public class AudioCacheMap {
    /**
     * Stands for no cache; it is never filled.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    interface DeleteListener {
        void onFileDeleted(String sourceUri, String cachedPath, boolean success);
    }

    /**
     * Hears every change of an item's state.
     */
    volatile AudioCacheControl.StatusListener statusListener;
    volatile DeleteListener deleteListener;
    private final LinkedHashMap<String, CacheItem> items;

    AudioCacheMap(final int maxSize, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        this.items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= maxSize) return false;
                deleteCachedFile(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    private void deleteCachedFile(final String sourceUri, CacheItem item) {
        final String path = item.cachedPath;
        if (item.fileExists && path.length() > 0) {
            new FileDeleteTask(new FileDeleteTask.Callback() {
                @Override
                public void onComplete(boolean success) {
                    DeleteListener listener = deleteListener;
                    if (listener != null) listener.onFileDeleted(sourceUri, path, success);
                }
            }).execute(path);
        }
    }

    /**
     * The item of sourceUri, made READY if the map has none.
     */
    private CacheItem item(String sourceUri) {
        CacheItem item = items.get(sourceUri);
        if (item == null) {
            item = new CacheItem();
            items.put(sourceUri, item);
        }
        return item;
    }

    synchronized boolean contains(String sourceUri) {
        return items.containsKey(sourceUri);
    }

    /**
     * Null when the map has no item for sourceUri.
     */
    synchronized CacheItem getItem(String sourceUri) {
        return items.get(sourceUri);
    }

    synchronized CacheItem.State getItemState(String sourceUri) {
        CacheItem item = items.get(sourceUri);
        return item != null ? item.state : null;
    }

    /**
     * True when the item has a cached path and its file was last known to exist.
     */
    synchronized boolean hasCachedFile(String sourceUri) {
        CacheItem item = items.get(sourceUri);
        return item != null && item.fileExists && item.cachedPath.length() > 0;
    }

    /**
     * Empty when the item has no cached path.
     */
    synchronized String getCachedPath(String sourceUri) {
        CacheItem item = items.get(sourceUri);
        return item != null ? item.cachedPath : "";
    }

    /**
     * Where Downloader keeps the file while it downloads; empty when the item has no cached path.
     */
    String getTempPath(String sourceUri) {
        String path = getCachedPath(sourceUri);
        return path.length() > 0 ? path + Downloader.TEMP_SUFFIX : "";
    }

    synchronized void setCachedPath(String sourceUri, String cachedPath) {
        item(sourceUri).cachedPath = cachedPath;
    }

    synchronized void setFileExists(String sourceUri, boolean fileExists) {
        item(sourceUri).fileExists = fileExists;
    }

    synchronized void setItemSize(String sourceUri, int size) {
        item(sourceUri).size = size;
    }

    void setItemState(String sourceUri, CacheItem.State state) {
        synchronized (this) {
            item(sourceUri).state = state;
        }
        // The listener is called outside the lock, as it broadcasts.
        AudioCacheControl.StatusListener listener = statusListener;
        if (listener != null) listener.onItemStateChanged(sourceUri, state);
    }

    void updateItem(String sourceUri, int size, CacheItem.State state) {
        setItemSize(sourceUri, size);
        setItemState(sourceUri, state);
    }

    /**
     * The folder "audio_cache" in the app's files folder.
     */
    String getDirectory() {
        return new File(StorageHelper.getFilesDir(), "audio_cache").getPath();
    }

    /**
     * A path in getDirectory() named after the file name in sourceUri. The hash of the whole uri
     * keeps apart files of the same name from different places.
     */
    String generateCachedPath(String sourceUri) {
        String name = Integer.toHexString(sourceUri.hashCode()) + "_" + URLUtil.guessFileName(sourceUri, null, null);
        return new File(getDirectory(), name).getPath();
    }

    /**
     * Copies the items of other into this map; where both have an item for a uri, other's wins.
     */
    synchronized void merge(AudioCacheMap other) {
        synchronized (other) {
            items.putAll(other.items);
        }
    }

    /**
     * Writes the items, least recently used first, in the form that read takes.
     */
    synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.cachedPath);
            out.writeBoolean(item.fileExists);
            out.writeUTF(item.state.name());
            out.writeInt(item.size);
        }
    }

    /**
     * Adds the items that write wrote. Throws IllegalArgumentException for an unknown state.
     */
    synchronized void read(DataInputStream in) throws IOException {
        for (int count = in.readInt(); count > 0; count--) {
            String sourceUri = in.readUTF();
            CacheItem item = new CacheItem();
            item.cachedPath = in.readUTF();
            item.fileExists = in.readBoolean();
            item.state = CacheItem.State.valueOf(in.readUTF());
            item.size = in.readInt();
            items.put(sourceUri, item);
        }
    }
}
