package com.garrira.hassan.amardig;

/**
 * Fallback that shows the info dialog with only the title and file name; every other field is left
 * empty.
 */
final class Audioplayer_1588868737_4498b724fc$18 implements Runnable {
    final Audioplayer_1588868737_4498b724fc activity;
    final AudioItem item;

    Audioplayer_1588868737_4498b724fc$18(Audioplayer_1588868737_4498b724fc activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1588868737_4498b724fc.onTrackInfoFinished(activity);
        // Here the dialog is prepared before the fields are set, unlike
        // Audioplayer_1588868737_4498b724fc$17.
        Audioplayer_1588868737_4498b724fc.prepareTrackInfoDialog(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoFileName = item.path;
        Audioplayer_1588868737_4498b724fc.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
