package com.mivorio.dev654108.app713909;

final class Audio231779$16
  implements ShoutcastInfoFetcher.Listener
{
  final Audio231779 owner;
  final AudioItem item;

  Audio231779$16(Audio231779 audio, AudioItem audioItem)
  {
    this.owner = audio;
    this.item = audioItem;
  }
  
  @Override
  public final void onInfo(ShoutcastInfo shoutcastInfo)
  {
    Audio231779.access$3100(this.owner, this.item, shoutcastInfo);
  }
  
  @Override
  public final void onError(String html, int errorCode)
  {
    // Only codes -3 and -1 keep the returned HTML on the owner. Other errors are dropped silently.
    switch (errorCode)
    {
    case -3:
    case -1:
      this.owner.lastBadHtml = html;
      break;
    default:
      break;
    }
  }
}
