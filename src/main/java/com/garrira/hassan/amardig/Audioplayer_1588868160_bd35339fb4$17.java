package com.garrira.hassan.amardig;

final class Audioplayer_1588868160_bd35339fb4$17 implements DialogCallback
{
    final Audioplayer_1588868160_bd35339fb4 player;
    final AudioItem item;
    
    Audioplayer_1588868160_bd35339fb4$17(final Audioplayer_1588868160_bd35339fb4 player, final AudioItem item) {
        super();
        this.player = player;
        this.item = item;
    }
    
    /**
     * Dialog 3 is removed before the track details are filled in and dialog 2 is shown.
     */
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.trackTitle = this.item.title;
        // A null info still opens the details dialog, with artist, album and year left blank.
        if (info != null) {
            this.player.trackArtist = info.artist;
            this.player.trackAlbum = info.album;
            this.player.trackYear = info.year;
        }
        else {
            this.player.trackArtist = "";
            this.player.trackAlbum = "";
            this.player.trackYear = "";
        }
        // The comment is always cleared. The title and description always come from the item, not
        // from info.
        this.player.trackComment = "";
        this.player.trackDescription = this.item.description;
        this.player.updateTrackInfo();
        this.player.trackInfoReady = true;
        this.player.clearLookupError();
        this.player.showDialog(2);
    }
}
