package com.mivorio.dev654108.app713909;

final class Audio231779$18 implements Runnable
{
  final Audio231779 this$0;
  final AudioItem item;

  Audio231779$18(Audio231779 audio, AudioItem audioItem)
  {
    this.this$0 = audio;
    this.item = audioItem;
  }
  
  /**
   * Shows track info with only title and description. The other fields are cleared so stale values
   * never appear.
   */
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audio231779.access$5100(this.this$0);
    Audio231779.access$5300(this.this$0);
    this.this$0.trackInfoTitle = this.item.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.item.description;
    Audio231779.access$4900(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
