/*
 * Handles the city search click in CityDialog. With a network connection and non-empty input, it
 * stores the typed text as the selected city, writes the URL-encoded current-weather URL into the
 * static CityDialog.weatherUrl, and only then starts a WeatherUpdateTask, which reads that field.
 * Otherwise it shows a toast.
 */
package com.drarerio.myweatherfree;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

class CitySearchClickListener implements View.OnClickListener {

	final CityDialog dialog;

	CitySearchClickListener(CityDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {

		try {

			/**
			 * Check Internet Connection before Proceeding
			 */
			if (dialog.isNetworkConnected()) {

				/**
				 * Program Logic
				 */
				dialog.selectedItem = dialog.cityInputView.getText().toString();
				Log.e("auto text", dialog.selectedItem);
				String encodedString = CityDialog.urlEncode(dialog.selectedItem);

				/**
				 * Validate User Input
				 */
				if (!dialog.selectedItem.isEmpty()) {

					/**
					 * Make Weather API URL
					 */
					CityDialog.weatherUrl = "http://api.openweathermap.org/data/2.5/weather?q=" + encodedString
							+ "&mode=json&units=metric";
					Log.e("auto", dialog.selectedItem);

					/**
					 * Perform Weather Update
					 */
					new WeatherUpdateTask(dialog).execute(new Void[0]);
				} else {

					/**
					 * Toast User
					 */
					Toast.makeText(CityDialog.currentContext, "Select the City", Toast.LENGTH_SHORT).show();

				}
			}
			/**
			 * Toast User about Internet
			 */
			else {

				Toast.makeText(CityDialog.currentContext,
						"Please make sure your interent is working before proceeding", Toast.LENGTH_LONG).show();
			}
			// This is reached on every branch, including empty input and no network. Only an
			// exception thrown inside the try leaves the dialog open.
			dialog.finish();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}
}
