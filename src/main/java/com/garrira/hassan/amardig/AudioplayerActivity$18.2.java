package com.garrira.hassan.amardig;

final class AudioplayerActivity$18 implements Runnable {

    final AudioplayerActivity player;
    final AudioItem item;
    
    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioitem) {
        player = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.clearTrackInfo();
        // Unlike onTrackInfo, the views refresh here with the cleared state before the fields are
        // refilled.
        player.refreshViews();
        player.trackTitle = item.title;
        // No lookup result, so only the title and path come from the item.
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackComment = "";
        player.trackPath = item.path;
        player.updateTrackInfo();
        player.trackInfoReady = true;
        player.showDialog(2);
    }
}
