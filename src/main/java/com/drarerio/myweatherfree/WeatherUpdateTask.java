/*
 * Carries out a city search started from CityDialog. onPreExecute shows the widget's progress bar,
 * and doInBackground fetches JSON on a worker thread. onPostExecute then parses it on the main
 * thread into fields of the shared CityDialog instance. Only a "200" code saves anything,
 * including the searched text under cityKey and a true flag under valueKey; a "404" saves nothing.
 * The static fields CityDialog.weatherUrl and CityDialog.currentContext must be set before execute
 * is called.
 */
package com.drarerio.myweatherfree;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Fetches JSON from CityDialog.weatherUrl, saves the values to preferences and redraws the
 * MainActivity widget from those preferences. Only codes "200" and "404" fill in its values.
 */
public class WeatherUpdateTask extends AsyncTask {

	/**
	 * Receives every parsed value and also supplies selectedItem and selectedCountry, which are
	 * saved on success.
	 */
	final CityDialog cityDialog;

	public WeatherUpdateTask(CityDialog cityDialog) {
		super();
		this.cityDialog = cityDialog;
	}

	/**
	 * Fetch data in background:
	 */
	protected String fetchWeather(Void... params) {

		try {

			// Fetch JSON from http:
			WeatherFetcher weatherFetcher = new WeatherFetcher();
			// weatherJson is written here on the worker thread and then replaced on the main
			// thread in updateWeather.
			cityDialog.weatherJson = weatherFetcher.fetch(CityDialog.weatherUrl);
			Log.e("Json ", "" + cityDialog.weatherJson);

		} catch (Exception e) {

			e.printStackTrace();
			// null is no reply: updateWeather fails to parse it and ends in its catch.
			return null;
		}
		return cityDialog.weatherJson.toString();
	}

	/*
	 * Handle the downloaded result after execution:
	 */
	protected void updateWeather(String result) {

		// AsyncTask's default onPostExecute is empty, so this call does not change the result.
		super.onPostExecute(result);

		try {

			/**
			 * Parse JSON:
			 */
			cityDialog.weatherJson = new JSONObject(result);
			Log.e("Jsonobj", "" + cityDialog.weatherJson);
			// getString turns a numeric cod into text, so 200 sent as a number still matches
			// "200".
			cityDialog.responseCode = cityDialog.weatherJson.getString("cod");
			Log.e("messaeg", cityDialog.responseCode);

			// Any code other than "200" or "404" shows the update control again, as the catch does.
			if (cityDialog.responseCode.equals("200")) {

				// coord is only logged, but a response without it, or without wind or main, throws
				// here and ends in the catch.
				JSONObject jsonObjectt = cityDialog.weatherJson.getJSONObject("coord");
				Log.e("Json ", "" + jsonObjectt);
				JSONObject wind = cityDialog.weatherJson.getJSONObject("wind");
				cityDialog.speedText = wind.getString("speed");
				JSONObject main = cityDialog.weatherJson.getJSONObject("main");
				Log.e("Main ", "" + main);
				cityDialog.temperatureText = main.getString("temp");
				// temp goes into minTemperature, is saved under temperatureKey and is shown in
				// textview_Temp.
				cityDialog.minTemperature = Float.parseFloat(cityDialog.temperatureText);
				Log.e("Temperatitr ", "" + cityDialog.minTemperature);
				cityDialog.minTemperatureText = main.getString("temp_min");
				// temp_min goes into maxTemperature, which is saved under minKey.
				cityDialog.maxTemperature = Float.parseFloat(cityDialog.minTemperatureText);
				Log.e("min", "" + cityDialog.maxTemperature);
				cityDialog.maxTemperatureText = main.getString("temp_max");
				// temp_max goes into speedValue, which is saved under maxKey and shown in
				// Value_Max_Widget.
				cityDialog.speedValue = Float.parseFloat(cityDialog.maxTemperatureText);
				Log.e("max", "" + cityDialog.speedValue);
				cityDialog.humidityText = main.getString("humidity");
				Log.e("humidity", cityDialog.humidityText);

				cityDialog.forecastArray = cityDialog.weatherJson.getJSONArray("weather");
				Log.e("Weather", "" + cityDialog.forecastArray);
				// Only the last entry of the weather array survives the loop. An empty array keeps
				// whatever icon, description and condition the dialog held before.
				for (int t = 0; t < cityDialog.forecastArray.length(); t++) {

					JSONObject oneDayForecast = cityDialog.forecastArray.getJSONObject(t);
					cityDialog.iconCode = oneDayForecast.getString("icon");
					Log.e("ICOn", cityDialog.iconCode);
					cityDialog.descriptionText = oneDayForecast.getString("description");
					Log.e("descr", cityDialog.descriptionText);
					// Upper-cases the first letter. An empty description throws and goes to the
					// catch before any value is saved.
					cityDialog.descriptionText = cityDialog.descriptionText.substring(0, 1).toUpperCase() + cityDialog.descriptionText.substring(1);
					Log.e("text", cityDialog.descriptionText);
					cityDialog.conditionText = oneDayForecast.getString("main");
					Log.e("Main", cityDialog.conditionText);

				}

				/**
				 * Save Weather
				 */
				CityDialog.putFloatPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.minKey, cityDialog.maxTemperature);
				CityDialog.putFloatPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.maxKey, cityDialog.speedValue);
				CityDialog.putFloatPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.temperatureKey, cityDialog.minTemperature);
				// String values are saved exactly as getString returned them, so a humidity of 60
				// in the JSON is shown as "60 %".
				CityDialog.putStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.humidityKey, cityDialog.humidityText);
				CityDialog.putStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.windKey, cityDialog.selectedCountry);
				CityDialog.putStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.descriptionKey, cityDialog.descriptionText);
				CityDialog.putStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.speedKey, cityDialog.speedText);
				CityDialog.putStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.iconKey, cityDialog.iconCode);
				// The searched text becomes the saved city only after a "200" reply. A failed or
				// unknown search therefore leaves the earlier city in place.
				CityDialog.putStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.cityKey, cityDialog.selectedItem);
				// valueKey is set to true after each successful search.
				CityDialog.putBooleanPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.valueKey, true);
				cityDialog.cityLabel = CityDialog.getStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.cityKey);
				Log.e("Tempe", cityDialog.minTemperatureText + " : " + CityDialog.currentContext.getPackageName().toString());
				Log.e("MY", "" + CityDialog.getBooleanPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.valueKey));

				/**
				 * Update Views
				 */
				ComponentName componentName = new ComponentName(CityDialog.currentContext, MainActivity.class);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(CityDialog.currentContext);
				// A fresh RemoteViews of the activity_main layout, so every displayed value is set
				// again below.
				RemoteViews updatedView = new RemoteViews(CityDialog.currentContext.getPackageName(), R.layout.activity_main);
				updatedView.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
				updatedView.setViewVisibility(R.id.update, View.VISIBLE);
				// The display comes from preferences, not from the parsed fields. %.2f follows the
				// default locale, so 24 shows as " 24.00" or " 24,00" followed by the degree sign
				// and "c".
				updatedView.setTextViewText(R.id.Value_Min_Widget, "" + String.format(" %.2f", CityDialog.getFloatPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.minKey)) + "" + (char) 0x00B0 + "c");
				updatedView.setTextViewText(R.id.Value_Max_Widget, "" + String.format(" %.2f", CityDialog.getFloatPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.maxKey)) + "" + (char) 0x00B0 + "c");
				updatedView.setTextViewText(R.id.textview_Temp, "" + String.format(" %.2f", CityDialog.getFloatPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.temperatureKey)) + "" + (char) 0x00B0 + "c");
				updatedView.setTextViewText(R.id.Value_Humidity_Widget, "" + CityDialog.getStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.humidityKey) + " %");
				updatedView.setTextViewText(R.id.Value_Speed_Widget, "" + CityDialog.getStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.speedKey) + " kph");
				updatedView.setTextViewText(R.id.descr_Text1, CityDialog.getStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.descriptionKey));

				updatedView.setTextViewText(R.id.textview_City, CityDialog.getStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.cityKey));
				// The drawable name is "s_" plus the saved icon code. A result that is not a
				// BitmapDrawable ends in the catch.
				updatedView.setImageViewBitmap(R.id.image_Weather, ((BitmapDrawable) cityDialog.loadDrawable(CityDialog.currentContext, "s_" + CityDialog.getStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.iconKey))).getBitmap());
				// The click targets come from MainActivity's helper, which is given the dialog's
				// context.
				MainActivity.setClickTargets(CityDialog.currentContext, updatedView);
				// Updates every widget instance registered for the MainActivity component.
				appWidgetManager.updateAppWidget(componentName, updatedView);

			} else if (cityDialog.responseCode.equals("404")) {

				// For an unknown city the widget is redrawn from the values saved earlier, and the
				// progress bar is hidden again, with the widget's click targets.
				cityDialog.cityLabel = CityDialog.getStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.cityKey);
				Log.e("in null", cityDialog.cityLabel);

				Log.e("Tempe", cityDialog.minTemperatureText + " : " + CityDialog.currentContext.getPackageName().toString());

				ComponentName componentName = new ComponentName(CityDialog.currentContext, MainActivity.class);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(CityDialog.currentContext);
				RemoteViews updatedView = new RemoteViews(CityDialog.currentContext.getPackageName(), R.layout.activity_main);
				updatedView.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
				updatedView.setViewVisibility(R.id.update, View.VISIBLE);
				updatedView.setTextViewText(R.id.Value_Min_Widget, "" + String.format(" %.2f", CityDialog.getFloatPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.minKey)) + "" + (char) 0x00B0 + "c");
				updatedView.setTextViewText(R.id.Value_Max_Widget, "" + String.format(" %.2f", CityDialog.getFloatPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.maxKey)) + "" + (char) 0x00B0 + "c");
				updatedView.setTextViewText(R.id.textview_Temp, "" + String.format(" %.2f", CityDialog.getFloatPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.temperatureKey)) + "" + (char) 0x00B0 + "c");
				updatedView.setTextViewText(R.id.Value_Humidity_Widget, "" + CityDialog.getStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.humidityKey) + " %");
				updatedView.setTextViewText(R.id.Value_Speed_Widget, "" + CityDialog.getStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.speedKey) + " kph");
				updatedView.setTextViewText(R.id.descr_Text1, CityDialog.getStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.descriptionKey));

				updatedView.setTextViewText(R.id.textview_City, CityDialog.getStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.cityKey));
				updatedView.setImageViewBitmap(R.id.image_Weather, ((BitmapDrawable) cityDialog.loadDrawable(CityDialog.currentContext, "s_" + CityDialog.getStringPref(CityDialog.currentContext, CityDialog.prefsFileName, CityDialog.iconKey))).getBitmap());
				MainActivity.setClickTargets(CityDialog.currentContext, updatedView);
				appWidgetManager.updateAppWidget(componentName, updatedView);
				Toast.makeText(CityDialog.currentContext, "Select the City", Toast.LENGTH_LONG).show();

			} else {
				MainActivity.showUpdateControl(CityDialog.currentContext);
			}

		} catch (Exception exception) {

			exception.printStackTrace();
			// This is also reached on a missing field, an unparsable number, an empty description
			// or a failed drawable cast.
			MainActivity.showUpdateControl(CityDialog.currentContext);

		}

	}

	@Override
	protected Object doInBackground(Object... params) {
		// Runs on the worker thread. The cast relies on the caller passing a Void array, as
		// CitySearchClickListener does with new Void[0].
		return fetchWeather((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// fetchWeather returns a String, or null after a failed fetch, so this cast holds.
		updateWeather((String) result);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		/**
		 * Update Progress Bar
		 */
		ComponentName componentName = new ComponentName(CityDialog.currentContext, MainActivity.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(CityDialog.currentContext);
		RemoteViews updatedView = new RemoteViews(
				CityDialog.currentContext.getPackageName(), R.layout.activity_main);
		// Runs on the main thread before the fetch starts, so the update control is hidden while
		// the request is out.
		updatedView.setViewVisibility(R.id.update, View.INVISIBLE);
		updatedView.setViewVisibility(R.id.progressBar1, View.VISIBLE);
		appWidgetManager.updateAppWidget(componentName, updatedView);
	}

}
