package com.garrira.hassan.amardig;

/**
 * Fallback that shows the info dialog with only the title and file name; every other field is left
 * empty.
 */
final class Audioplayer_1588868737_4498b724fc_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1588868737_4498b724fc activity;
    final AudioItem item;

    Audioplayer_1588868737_4498b724fc_ShowTrackInfoRunnable(Audioplayer_1588868737_4498b724fc activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // Here the lookup error is cleared before the fields are set, unlike
        // Audioplayer_1588868737_4498b724fc_TrackInfoDialogCallback.
        activity.clearLookupError();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoFileName = item.path;
        activity.updateTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
