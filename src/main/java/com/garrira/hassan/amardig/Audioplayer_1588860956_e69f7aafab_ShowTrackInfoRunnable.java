package com.garrira.hassan.amardig;

final class Audioplayer_1588860956_e69f7aafab_ShowTrackInfoRunnable
  implements Runnable
{

  Audioplayer_1588860956_e69f7aafab_ShowTrackInfoRunnable(Audioplayer_1588860956_e69f7aafab audioplayerexe, AudioItem audioitem)
  {
    this$0 = audioplayerexe;
    item = audioitem;
  }

  /**
   * Shows only the title and path, with every other info field blanked, so nothing from an earlier
   * track is left over.
   */
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    this$0.clearTrackInfo();
    this$0.clearLookupError();
    this$0.infoTitle = item.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoYear = "";
    this$0.infoComment = "";
    this$0.infoPath = item.path;
    this$0.updateTrackInfo();
    this$0.showTrackInfo = true;
    this$0.showDialog(2);
  }

  final Audioplayer_1588860956_e69f7aafab this$0;
  final AudioItem item;
}
