/*
 * Checks what application startup left in static fields of FlurryAgent, the session listener and
 * AdManager. It then opens HomeActivity and clicks each of its three list rows, expecting the
 * first to start Audio231779 and the other two to open store links.
 */
package com.mivorio.dev654108.app713909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void applicationStartsAndLauncherOpensEachSection() {
        // These values are already in place before any activity starts, because Robolectric
        // creates the application for each test.
        assertEquals("YOUR_FLURRY_API_KEY", FlurryAgent.apiKey);
        assertEquals("5.0.10", FlurryAgent.versionName);
        assertEquals(2, FlurryAgent.options.logLevel);
        assertTrue(((FlurrySessionListener) FlurryAgent.Builder.listener).sessionStarted);
        assertTrue(AdManager.initialized);

        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        String[] expected = {
            Audio231779.class.getName(),
            "market://details?id=com.mivorio.dev654108.app713909",
            "market://developer?id=Mivorio"
        };
        for (int row = 0; row < 3; row++) {
            // The clicked view is null, so click handling must work from position and id alone.
            list.performItemClick(null, row, row);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Row 0 is checked by its target class, the others by their data URI.
            assertEquals(expected[row], row == 0 ? started.getComponent().getClassName() : started.getDataString());
        }
    }
}
