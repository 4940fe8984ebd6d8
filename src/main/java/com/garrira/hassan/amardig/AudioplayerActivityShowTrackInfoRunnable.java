package com.garrira.hassan.amardig;

final class AudioplayerActivityShowTrackInfoRunnable implements Runnable {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivityShowTrackInfoRunnable(AudioplayerActivity player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.clearTrackInfo();
        player.clearLookupError();
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoComment = "";
        player.infoPath = item.path;
        player.updateTrackInfo();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
