package com.garrira.hassan.amardig;

/**
 * Forwards the result of a lookup started for one item to the activity.
 */
final class Audioplayer_1588868160_bd35339fb4_LookupItemCallback implements PlaylistFetcher.LoadCallback
{
    final Audioplayer_1588868160_bd35339fb4 activity;
    final AudioItem item;
    
    Audioplayer_1588868160_bd35339fb4_LookupItemCallback(final Audioplayer_1588868160_bd35339fb4 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 keep their message, and any other code is ignored.
        if (code == -3 || code == -1) {
            this.activity.lookupMessage = message;
        }
    }
    
    @Override
    public final void onLoaded(final DownloadResult downloadResult) {
        this.activity.handleLookupResult(this.item, downloadResult);
    }
}
