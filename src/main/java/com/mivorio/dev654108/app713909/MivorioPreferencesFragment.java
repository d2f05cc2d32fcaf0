package com.mivorio.dev654108.app713909;

import android.support.v7.preference.PreferenceFragmentCompat;

public class MivorioPreferencesFragment
  extends PreferenceFragmentCompat
{
  /**
   * Left empty, so this subclass adds nothing in a().
   */
  @Override
  public final void a() {}
}
