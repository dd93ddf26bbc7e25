/*
 * Refreshes weather for the saved city. A click sets MenuActivity.hasCity and reads the city name
 * stored under cityKey. It then writes the URL-encoded current-weather URL into the static
 * MenuActivity.weatherUrl, and only after that starts a WeatherFetchTask.
 */
package com.drarerio.myweatherfree;

import android.util.Log;
import android.view.View;

class MenuClickListener implements View.OnClickListener {

	final MenuActivity menuActivity;

	MenuClickListener(MenuActivity menuActivity) {
		this.menuActivity = menuActivity;
	}

	@Override
	public void onClick(View v) {

		/**
		 * Set the city flag to true:
		 */
		menuActivity.hasCity = true;
		Log.e("boolean", "" + menuActivity.hasCity);

		/**
		 * Get the city from the preference manager:
		 */
		menuActivity.cityText = MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.cityKey);
		Log.e("Getting", menuActivity.cityText);

		/**
		 * Build the weatherUrl string:
		 */
		MenuActivity.weatherUrl = "http://api.openweathermap.org/data/2.5/weather?q=" + MenuActivity.urlEncode(menuActivity.cityText) + "&mode=json&units=metric";
		Log.e("Url", MenuActivity.weatherUrl);

		new WeatherFetchTask(menuActivity).execute(new Void[0]);

	}
}
