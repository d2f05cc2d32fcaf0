/*
 * Turns a store link in Google Play's form into the matching store's URI for the device's maker
 * and opens it, falling back to a web address and then to a message. idOf pulls out the id
 * parameter, which toAmazonAppId and toSamsungAppId build on.
 */
package com.mivorio.dev654108.app713909;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Opens store links in the store of the device: Amazon's Appstore on Amazon devices, Samsung's
 * Galaxy Store on Samsung devices, Google Play elsewhere. Links are given in Google Play's form,
 * such as "details?id=<package>" or "developer?id=<publisher>".
 */
final class MarketHelper {
	private MarketHelper() {}

	static boolean isAmazon() {
		// The manufacturer is compared ignoring case, as its spelling varies between devices.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	static boolean isSamsung() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** The value of the link's id parameter, or an empty string when it has none. */
	private static String idOf(final String link) {
		final int query = link.indexOf('?');
		if (query < 0) {
			return "";
		}
		// The made-up scheme and host give Uri a whole address to parse the query from. Example:
		// "details?id=a.b&x=1" gives "a.b".
		final String id = Uri.parse("http://host/" + link.substring(query)).getQueryParameter("id");
		return id != null ? id : "";
	}

	/**
	 * The part of an Amazon Appstore link that follows "amzn://apps/": the app's page for a
	 * details link, a search for the publisher's apps for a developer link, and an empty string
	 * when the link gives no id.
	 */
	static String toAmazonAppId(final String link) {
		final String id = idOf(link);
		if (id.length() == 0) {
			return "";
		}
		// Example: "details?id=a.b" gives "android?p=a.b"; "developer?id=Some Dev" gives
		// "android?s=Some%20Dev&showAll=1", the name encoded for the query.
		return link.startsWith("details?") ? "android?p=" + id : "android?s=" + Uri.encode(id) + "&showAll=1";
	}

	/** The Galaxy Store URI of a details link's app, or null for any other link. */
	static String toSamsungAppId(final Context context, final String link) {
		final String id = idOf(link);
		return link.startsWith("details?") && id.length() > 0 ? "samsungapps://ProductDetail/" + id : null;
	}

	/**
	 * Views the uri; where no app handles it, views the fallback web address; where nothing
	 * handles that either, tells the user.
	 */
	static void openLink(final Context context, final String uri, final String fallbackUrl) {
		// The fallback is tried only when nothing handles the first uri; the toast shows only when
		// both fail.
		if (!view(context, uri) && !view(context, fallbackUrl)) {
			Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
		}
	}

	private static boolean view(final Context context, final String uri) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// An activity context starts an activity in its own task; any other context needs a new
		// task for it.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
