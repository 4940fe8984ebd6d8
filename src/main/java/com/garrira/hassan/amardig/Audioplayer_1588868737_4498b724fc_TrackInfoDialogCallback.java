package com.garrira.hassan.amardig;

final class Audioplayer_1588868737_4498b724fc_TrackInfoDialogCallback implements DialogCallback {
    final Audioplayer_1588868737_4498b724fc activity;
    final AudioItem item;

    Audioplayer_1588868737_4498b724fc_TrackInfoDialogCallback(Audioplayer_1588868737_4498b724fc activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.infoTitle = item.title;
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoYear = trackInfo.year;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        // The comment is always cleared.
        activity.infoComment = "";
        activity.infoFileName = item.path;
        activity.updateTrackInfo();
        activity.showingTrackInfo = true;
        activity.clearLookupError();
        activity.showDialog(2);
    }
}
