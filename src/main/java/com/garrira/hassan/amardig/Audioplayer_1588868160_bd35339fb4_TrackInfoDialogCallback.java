package com.garrira.hassan.amardig;

final class Audioplayer_1588868160_bd35339fb4_TrackInfoDialogCallback implements DialogCallback
{
    final Audioplayer_1588868160_bd35339fb4 activity;
    final AudioItem item;
    
    Audioplayer_1588868160_bd35339fb4_TrackInfoDialogCallback(final Audioplayer_1588868160_bd35339fb4 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * Dialog 3 is removed before the track details are filled in and dialog 2 is shown.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackTitle = this.item.title;
        // A null trackInfo still opens the details dialog, with artist, album and year left blank.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackYear = trackInfo.year;
        }
        else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        // The comment is always cleared. The title and description always come from the item, not
        // from trackInfo.
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        this.activity.updateTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.clearLookupError();
        this.activity.showDialog(2);
    }
}
