/*
 * Declares what an ad backend must supply: building an ad view for a unit ID with listener
 * callbacks, destroying it, and registering web views for ads.
 */
package com.altero.pugpigbolt.net.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public interface AdProvider {

	View adViewForId(Context context, String adUnitId, Bundle requestExtras, AdListener adListener);

	void destroyAdView(View adView);

	void registerWebAdView(WebView webView);

	interface AdListener {
		void onAdLoaded();
		void onAdFailed();
	}

}
