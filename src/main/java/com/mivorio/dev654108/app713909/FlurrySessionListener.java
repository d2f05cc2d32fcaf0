/*
 * Analytics agent listener that records in a readable flag that the session has started, and logs
 * it.
 */
package com.mivorio.dev654108.app713909;

import android.util.Log;

import com.flurry.android.FlurryAgentListener;

final class FlurrySessionListener
  implements FlurryAgentListener
{
  /** Set once the analytics session has started. */
  boolean sessionStarted;

  @Override
  public final void onSessionStarted()
  {
    this.sessionStarted = true;
    Log.d("FlurrySessionListener", "Analytics session started");
  }
}
