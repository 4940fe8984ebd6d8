package com.garrira.hassan.amardig;

final class Audioplayer_1588860956_e69f7aafab_LookupItemCallback
  implements PlaylistFetcher.LoadCallback
{

  Audioplayer_1588860956_e69f7aafab_LookupItemCallback(Audioplayer_1588860956_e69f7aafab audioplayerexe, AudioItem audioitem)
  {
    this$0 = audioplayerexe;
    item = audioitem;
  }

  @Override
  public final void onLoaded(DownloadResult lookupresult)
  {
    // Handling is passed on together with the item this lookup was started for.
    this$0.handleLookupResult(item, lookupresult);
  }

  @Override
  public final void onError(String s, int i)
  {
    // Only codes -3 and -1 store the message. Other codes are ignored.
    if (i == -3 || i == -1)
      this$0.lookupMessage = s;
  }

  final Audioplayer_1588860956_e69f7aafab this$0;
  final AudioItem item;
}
