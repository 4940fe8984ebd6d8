/*
 * Runnable that removes dialog 3, clears the track info and lookup error, then shows dialog 2 with
 * the item's title and path and empty artist, album, year and comment.
 */
package com.garrira.hassan.amardig;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity player, AudioItem item)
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
        player.trackTitle = item.title;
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
