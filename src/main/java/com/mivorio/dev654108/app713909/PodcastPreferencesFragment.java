package com.mivorio.dev654108.app713909;

import android.content.SharedPreferences;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;

/**
 * Shows podcast preferences and keeps list entries in step with saved values while resumed.
 */
public class PodcastPreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ListPreference playModePreference;

    @Override
    public final void a() {
        // Requires super.onCreate to have run first.
        if (this.a_4 == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        } else {
            PreferenceScreen preferenceScreen = this.a_4.a(this.d_3, this.a_4.c);
            PreferenceManager preferenceManager = this.a_4;
            boolean screenChanged;
            if(preferenceScreen != preferenceManager.c) {
                // The outgoing screen is notified before it is replaced.
                if(preferenceManager.c != null) {
                    preferenceManager.c.l();
                }

                preferenceManager.c = preferenceScreen;
                screenChanged = true;
            } else {
                screenChanged = false;
            }

            if(screenChanged && preferenceScreen != null) {
                this.b = true;
                // Posts message 1 only if none is pending, so repeated screen changes queue it
                // once.
                if(this.c_3 && !this.e.hasMessages(1)) {
                    this.e.obtainMessage(1).sendToTarget();
                }
            }

            // Same key that PodcastPreferences.getDefaultPlayMode reads.
            this.playModePreference = (ListPreference)this.a_4.c.b("DEFAULT_PLAY_MODE");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (prefs != null) {
            // Paired with registration in onResume, so changes are handled only while the fragment
            // is resumed.
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        playModePreference.a((CharSequence)playModePreference.f().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = a((CharSequence)key);

        // Only list preferences react to a change; other keys are ignored.
        if (pref instanceof ListPreference) {
            ListPreference listPreference = (ListPreference)pref;
            pref.a((CharSequence)listPreference.f());
        }
    }
}
