package com.mivorio.dev654108.app713909;

import android.content.Context;

// SKELETON: to be written in full (store links issue).
final class MarketHelper {
	static boolean isAmazon() { throw new UnsupportedOperationException(); }
	static boolean isSamsung() { throw new UnsupportedOperationException(); }
	static String toAmazonAppId(final String link) { throw new UnsupportedOperationException(); }
	static String toSamsungAppId(final Context context, final String link) { throw new UnsupportedOperationException(); }
	static void openLink(final Context context, final String uri, final String fallbackUrl) { throw new UnsupportedOperationException(); }
}
