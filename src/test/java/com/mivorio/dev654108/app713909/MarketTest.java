/*
 * Checks which store link Market186525 and Market186526 open for different device manufacturers
 * and installed handlers. Each test registers an activity for one URI scheme, runs a market object
 * against the application, and reads back the data of the next started activity. Unresolvable
 * intents are rejected rather than recorded, which leaves the fallback paths open to checking.
 */
package com.mivorio.dev654108.app713909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an intent that no registered activity handles throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(app).checkActivities(true);
    }

    /**
     * Registers the component store.<scheme>/store.View for VIEW with the default category and
     * that data scheme, so only links of that scheme resolve.
     */
    private void handle(String scheme) {
        ComponentName handler = new ComponentName("store." + scheme, "store.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
        } catch (Exception e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }

    private String opened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // null means nothing was started since the last read.
        return intent != null ? intent.getDataString() : null;
    }

    @Test
    public void googlePlayOnPlainDevice() {
        handle("market");
        new Market186525().runIntent(app);
        assertEquals("market://details?id=com.mivorio.dev654108.app713909", opened());
    }

    @Test
    public void withoutStoreAppTheWebPageOpensAndWithoutBrowserTheUserIsTold() {
        // With no handler for any scheme, nothing starts and a toast carries the error text.
        new Market186526().runIntent(app);
        assertNull(opened());
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
        handle("http");
        new Market186525().runIntent(app);
        // Once an http handler exists, Market186525 falls back to the web page for the same
        // package id.
        assertEquals("http://play.google.com/store/apps/details?id=com.mivorio.dev654108.app713909", opened());
    }

    @Test
    public void amazonDevice() {
        // ShadowBuild sets Build.MANUFACTURER, which picks a different scheme and URL form.
        ShadowBuild.setManufacturer("Amazon");
        handle("amzn");
        new Market186525().runIntent(app);
        assertEquals("amzn://apps/android?p=com.mivorio.dev654108.app713909", opened());
        new Market186526().runIntent(app);
        assertEquals("amzn://apps/android?s=Mivorio&showAll=1", opened());
        // A details query without an id parameter yields an empty string, not null.
        assertEquals("", MarketHelper.toAmazonAppId("details?hl=en"));
    }

    @Test
    public void samsungDevice() {
        ShadowBuild.setManufacturer("samsung");
        handle("samsungapps");
        new Market186525().runIntent(app);
        assertEquals("samsungapps://ProductDetail/com.mivorio.dev654108.app713909", opened());
        new Market186526().runIntent(app);
        // For this manufacturer, Market186526 starts nothing even though the scheme is handled.
        assertNull(opened());
    }
}
