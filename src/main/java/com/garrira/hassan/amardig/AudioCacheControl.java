package com.garrira.hassan.amardig;

/**
 * The audio cache that AudioCacheService keeps, and what it reports about its items.
 */
public interface AudioCacheControl {
    interface StatusListener {
        void onItemStateChanged(String sourceUri, CacheItem.State state);
    }
}
