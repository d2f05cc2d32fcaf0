/*
 * Drives PodcastPreferences through setup and checks its action bar and the DEFAULT_PLAY_MODE list
 * preference in the fragment hosted in podcast_pref_content. It also checks what happens on the up
 * button and on stop. The summary shows the label of the current value, and getDefaultPlayMode
 * reads the same stored value, so both must change together after setValue.
 */
package com.mivorio.dev654108.app713909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {
    @Test
    public void choosingDownloadChangesSummaryAndPlayMode() {
        ActivityController<PodcastPreferences> controller = Robolectric.buildActivity(PodcastPreferences.class).setup();
        PodcastPreferences activity = controller.get();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Preferences", bar.getTitle().toString());
        // The home-as-up flag must be set in the display options.
        assertNotEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.podcast_pref_content);
        ListPreference mode = (ListPreference) fragment.findPreference("DEFAULT_PLAY_MODE");
        // With nothing stored yet, the preference shows Stream and the reader returns STREAM.
        assertEquals("Stream", mode.getSummary().toString());
        assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(activity));

        // setValue stores the new value, and both the summary and the static reader pick it up.
        mode.setValue("DOWNLOAD");
        assertEquals("Download", mode.getSummary().toString());
        assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(activity));

        // Selecting the home item finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        controller.pause().stop();
        // Stopping the activity must hand it to AdManager.
        assertSame(activity, AdManager.lastStoppedActivity);
    }
}
