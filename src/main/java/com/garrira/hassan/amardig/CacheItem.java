package com.garrira.hassan.amardig;

/**
 * One entry of an audio cache: where the file of a source uri is kept and how its download stands.
 */
public class CacheItem {
    public enum State { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public String cachedPath = "";
    public boolean fileExists;
    public State state = State.READY;
    public int size;

    /**
     * An item that is in no cache.
     */
    static CacheItem empty() {
        return new CacheItem();
    }
}
