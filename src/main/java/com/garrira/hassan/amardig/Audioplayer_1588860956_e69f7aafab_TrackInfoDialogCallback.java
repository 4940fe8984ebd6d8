package com.garrira.hassan.amardig;

final class Audioplayer_1588860956_e69f7aafab_TrackInfoDialogCallback
  implements DialogCallback
{

  Audioplayer_1588860956_e69f7aafab_TrackInfoDialogCallback(Audioplayer_1588860956_e69f7aafab audioplayerexe, AudioItem audioitem)
  {
    this$0 = audioplayerexe;
    item = audioitem;
  }

  /**
   * Fills every track-info field from the lookup before dialog 2 is shown.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackinfo)
  {
    this$0.removeDialog(3);
    this$0.clearTrackInfo();
    this$0.infoTitle = item.title;
    if (trackinfo != null)
    {
      this$0.infoArtist = trackinfo.artist;
      this$0.infoAlbum = trackinfo.album;
      this$0.infoYear = trackinfo.year;
    } else
    {
      // With no lookup result these fields are blanked, so values from a previously shown track do
      // not remain.
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoYear = "";
    }
    this$0.infoComment = "";
    this$0.infoPath = item.path;
    this$0.updateTrackInfo();
    this$0.showTrackInfo = true;
    this$0.clearLookupError();
    this$0.showDialog(2);
  }

  final Audioplayer_1588860956_e69f7aafab this$0;
  final AudioItem item;
}
