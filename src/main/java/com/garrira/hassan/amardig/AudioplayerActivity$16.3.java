package com.garrira.hassan.amardig;

/**
 * Forwards the result of a lookup started for one item to the activity.
 */
final class AudioplayerActivity$16 implements PlaylistFetcher.LoadCallback
{
    final AudioplayerActivity activity;
    final AudioItem item;
    
    AudioplayerActivity$16(final AudioplayerActivity activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStatus(final String message, final int code) {
        // Only codes -3 and -1 keep their message, and any other code is ignored.
        if (code == -3 || code == -1) {
            this.activity.lookupMessage = message;
        }
    }
    
    @Override
    public final void onResult(final DownloadResult downloadResult) {
        AudioplayerActivity.handleLookupResult(this.activity, this.item, downloadResult);
    }
}
