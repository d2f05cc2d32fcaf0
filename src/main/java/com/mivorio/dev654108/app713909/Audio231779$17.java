package com.mivorio.dev654108.app713909;

final class Audio231779$17 implements AudioMetadataListener
{
  final Audio231779 this$0;
  final AudioItem item;

  Audio231779$17(Audio231779 audio, AudioItem audioItem)
  {
    this.this$0 = audio;
    this.item = audioItem;
  }
  
  /**
   * Closes dialog 3. Null details blank artist, album and year so values from an earlier track
   * never show. showingTrackInfo is set before dialog 2 opens.
   */
  @Override
  public final void onMetadataLoaded(AudioMetadata details)
  {
    this.this$0.removeDialog(3);
    Audio231779.access$5100(this.this$0);
    this.this$0.trackInfoTitle = this.item.title;
    if (details != null)
    {
      this.this$0.trackInfoArtist = details.artist;
      this.this$0.trackInfoAlbum = details.album;
      this.this$0.trackInfoYear = details.year;
    }
    else
    {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.item.description;
    Audio231779.access$4900(this.this$0);
    this.this$0.showingTrackInfo = true;
    Audio231779.access$5300(this.this$0);
    this.this$0.showDialog(2);
  }
}
