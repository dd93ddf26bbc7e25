/*
 * A click listener that has the given MenuActivity start an ACTION_VIEW intent for
 * AppConstants.websiteUrl, so whichever app handles that link opens it.
 */
package com.drarerio.myweatherfree;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the website of AppConstants in the browser.
 */
class CopyrightClickListener implements View.OnClickListener {

	final MenuActivity menuActivity;

	CopyrightClickListener(MenuActivity menuActivity) {
		this.menuActivity = menuActivity;
	}

	@Override
	public void onClick(View v) {
		menuActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.websiteUrl)));
	}
}
