package com.garrira.hassan.amardig;

/**
 * Fallback that shows the info dialog with only the title and file name; every other field is left
 * empty.
 */
final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioplayerActivity.onTrackInfoFinished(activity);
        // Here the dialog is prepared before the fields are set, unlike AudioplayerActivity$17.
        AudioplayerActivity.prepareTrackInfoDialog(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoFileName = item.fileName;
        AudioplayerActivity.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
