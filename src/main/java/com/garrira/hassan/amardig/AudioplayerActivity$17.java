package com.garrira.hassan.amardig;

final class AudioplayerActivity$17 implements DialogCallback {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    /**
     * Title and path always come from item and the comment is always cleared. Without track
     * info, artist, album and year are shown as empty strings.
     */
    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        player.removeDialog(3);
        player.clearTrackInfo();
        player.trackTitle = item.title;
        if(info != null)
        {
            player.trackArtist = info.artist;
            player.trackAlbum = info.album;
            player.trackYear = info.year;
        } else
        {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }
        player.trackComment = "";
        player.trackPath = item.path;
        player.updateTrackInfo();
        player.trackInfoReady = true;
        player.clearLookupError();
        // Dialog 3 is removed and the info fields are filled before dialog 2 is shown.
        player.showDialog(2);
    }
}
