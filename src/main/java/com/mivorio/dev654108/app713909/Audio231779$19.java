package com.mivorio.dev654108.app713909;

import android.widget.Toast;

final class Audio231779$19 implements Runnable
{
  final Audio231779 this$0;

  Audio231779$19(Audio231779 audio)
  {
    this.this$0 = audio;
  }
  
  /**
   * Closes dialog 3 and shows a long failure toast.
   */
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
