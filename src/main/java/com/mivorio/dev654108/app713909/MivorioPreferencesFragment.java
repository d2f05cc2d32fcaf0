package com.mivorio.dev654108.app713909;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class MivorioPreferencesFragment
  extends PreferenceFragmentCompat
{
  /**
   * Left empty, so this subclass adds nothing in onCreatePreferences.
   */
  @Override
  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {}
}
