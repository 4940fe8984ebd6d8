package com.garrira.hassan.amardig;

/**
 * This holds the activity and item for one lookup and passes its results to the activity.
 */
final class TrackLoadCallback implements PlaylistFetcher.LoadCallback {
    final Audioplayer_1588869582_8a7efcf4b6 activity;
    final AudioItem item;
    TrackLoadCallback(
            Audioplayer_1588869582_8a7efcf4b6 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    /**
     * @param result result
     */
    @Override
    public final void onLoaded(DownloadResult result) {
        activity.handleLookupResult(item, result);
    }

    @Override
    public final void onError(String filename, int result) {
        // Only results -3 and -1 record the filename. Any other code leaves failedSource as it
        // was.
        if (result == -3
                || result == -1) {
            activity.failedSource = filename;
        }
    }
}
