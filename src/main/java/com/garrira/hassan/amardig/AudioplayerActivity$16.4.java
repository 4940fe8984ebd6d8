package com.garrira.hassan.amardig;

/**
 * Callback for a playlist fetch started for one audio item.
 */
final class AudioplayerActivity$16 implements PlaylistFetcher.Callback {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result) {
        AudioplayerActivity.handleDownloadResult(activity, item, result);
    }

    @Override
    public final void onStatus(String url, int result) {
        // Only statuses -3 and -1 record the URL in failedUrl; other statuses are ignored.
        if (result == -3 || result == -1)
            activity.failedUrl = url;
    }
}
