package com.garrira.hassan.amardig;

/**
 * Passes a finished load for val$item on to handleLookupResult.
 */
final class AudioplayerActivityLookupItemCallback implements PlaylistFetcher.LoadCallback {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    AudioplayerActivityLookupItemCallback(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
    {
        this$0 = audioplayerActivity;
        val$item = audioitem;
    }

    @Override
    public final void onLoaded(DownloadResult downloadresult)
    {
        this$0.handleLookupResult(val$item, downloadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only error codes -3 and -1 are stored in lastError. Other codes are dropped.
        if(i == -3 || i == -1)
            this$0.lastError = s;
    }
}
