/*
 * Stand-in for the ad SDK's banner view; ad services are not rebuilt here. A plain View that the
 * layout can hold; loadAd shows nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
