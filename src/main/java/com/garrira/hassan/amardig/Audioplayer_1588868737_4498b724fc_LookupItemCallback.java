package com.garrira.hassan.amardig;

/**
 * Callback for a playlist fetch started for one audio item.
 */
final class Audioplayer_1588868737_4498b724fc_LookupItemCallback implements PlaylistFetcher.LoadCallback {
    final Audioplayer_1588868737_4498b724fc activity;
    final AudioItem item;

    Audioplayer_1588868737_4498b724fc_LookupItemCallback(Audioplayer_1588868737_4498b724fc activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(DownloadResult result) {
        activity.handleLookupResult(item, result);
    }

    @Override
    public final void onError(String url, int result) {
        // Only statuses -3 and -1 record the URL in failedUrl; other statuses are ignored.
        if (result == -3 || result == -1)
            activity.failedUrl = url;
    }
}
