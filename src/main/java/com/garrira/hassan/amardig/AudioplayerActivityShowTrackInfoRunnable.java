package com.garrira.hassan.amardig;

final class AudioplayerActivityShowTrackInfoRunnable implements Runnable {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    AudioplayerActivityShowTrackInfoRunnable(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
    {
        this$0 = audioplayerActivity;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        this$0.clearLookupError();
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoPath = val$item.path;
        this$0.updateTrackInfo();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
