/*
 * Opens the app store page named by the Market186526_sublink string resource, picking the Amazon,
 * Samsung or Google Play form through MarketHelper checks. Each branch passes
 * MarketHelper.openLink a store-scheme URI and a web URL derived from the link. An empty Amazon id
 * shows a toast, while an empty or null Samsung id silently does nothing.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market186526 {
    public void runIntent(Context context) {
        Resources r = context.getApplicationContext().getResources();
        String link = r.getString(R.string.Market186526_sublink);

        if (MarketHelper.isAmazon()) {
            String amazonAppId = MarketHelper.toAmazonAppId(link);
            if (amazonAppId.length() > 0) {
                MarketHelper.openLink(context, "amzn://apps/" + amazonAppId, "http://www.amazon.com/gp/mas/dl/" + amazonAppId);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketHelper.isSamsung()) {
            String samsungAppId = MarketHelper.toSamsungAppId(context, link);
            if (samsungAppId != null && !samsungAppId.equals(""))
                MarketHelper.openLink(context, samsungAppId, samsungAppId);
        } else {
            MarketHelper.openLink(context, "market://" + link,
                    link.startsWith("details?") || link.startsWith("developer?") ? "http://play.google.com/store/apps/" + link :
                            (link.startsWith("dev?") ? "https://play.google.com/store/apps/" + link :
                                    "http://play.google.com/store/" + link));
        }
    }
}
