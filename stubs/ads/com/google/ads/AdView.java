/*
 * Stand-in for the ad SDK's banner view; ad services are not rebuilt here. An empty layout that
 * adLayout can hold; loadAd shows nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * Requests and shows nothing, unlike the SDK's loadAd, which fetches a banner into the view.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
