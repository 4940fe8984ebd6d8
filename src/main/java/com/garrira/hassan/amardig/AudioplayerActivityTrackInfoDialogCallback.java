package com.garrira.hassan.amardig;

final class AudioplayerActivityTrackInfoDialogCallback implements DialogCallback {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivityTrackInfoDialogCallback(AudioplayerActivity player, AudioItem item)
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
        player.infoTitle = item.title;
        if(info != null)
        {
            player.infoArtist = info.artist;
            player.infoAlbum = info.album;
            player.infoYear = info.year;
        } else
        {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        player.infoComment = "";
        player.infoPath = item.path;
        player.updateTrackInfo();
        player.showingTrackInfo = true;
        player.clearLookupError();
        // Dialog 3 is removed and the info fields are filled before dialog 2 is shown.
        player.showDialog(2);
    }
}
