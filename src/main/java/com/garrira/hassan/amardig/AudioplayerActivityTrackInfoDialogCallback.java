package com.garrira.hassan.amardig;

final class AudioplayerActivityTrackInfoDialogCallback implements DialogCallback {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    AudioplayerActivityTrackInfoDialogCallback(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
    {
        this$0 = audioplayerActivity;
        val$item = audioitem;
    }

    /**
     * Title and path always come from val$item and the comment is always cleared. Without track
     * info, artist, album and year are shown as empty strings.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        this$0.infoTitle = val$item.title;
        if(trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        this$0.infoComment = "";
        this$0.infoPath = val$item.path;
        this$0.updateTrackInfo();
        this$0.showingTrackInfo = true;
        this$0.clearLookupError();
        // Dialog 3 is removed and the info fields are filled before dialog 2 is shown.
        this$0.showDialog(2);
    }
}
