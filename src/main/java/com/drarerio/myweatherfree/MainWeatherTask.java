/*
 * Refreshes the app widget from a weather request. onPreExecute swaps the update control for a
 * progress bar, and doInBackground fetches JSON from the static MainActivity.weatherUrl on a
 * worker thread. onPostExecute then parses it on the main thread into fields of the shared
 * MainActivity instance, saves those values to preferences and rebuilds the widget from the saved
 * preferences. MainActivity.weatherUrl must be set before execute is called. A "404" code skips
 * parsing and saving.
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
 * This is a raw AsyncTask, so params and result are typed Object. doInBackground and onPostExecute
 * cast them back to Void[] and String.
 */
public class MainWeatherTask extends AsyncTask {

	/**
	 * Receives every parsed value. weatherJson is written on the worker thread in fetchWeather and
	 * again on the main thread in updateWeather; all other fields are written only on the main
	 * thread.
	 */
	final MainActivity mainActivity;

	public MainWeatherTask(MainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;
	}

	/**
	 * Fetch data in background:
	 */
	protected String fetchWeather(Void... params) {

		try {

			Log.e("helo", MainActivity.weatherUrl);
			// Fetch JSON from http:
			WeatherFetcher weatherFetcher = new WeatherFetcher();
			// The fetched object is stored on the activity and also returned as text.
			// updateWeather parses that text again rather than reading this field.
			mainActivity.weatherJson = weatherFetcher.fetch(MainActivity.weatherUrl);

		} catch (Exception e) {

			e.printStackTrace();
			// null is no reply: updateWeather fails to parse it and ends in its catch.
			return null;
		}
		return mainActivity.weatherJson.toString();
	}

	/*
	 * Handle the downloaded result after execution:
	 */
	protected void updateWeather(String result) {

		// AsyncTask's default onPostExecute is empty, so this call does not change the result.
		super.onPostExecute(result);

		try {

			// Parse JSON:
			mainActivity.weatherJson = new JSONObject(result);
			Log.e("Jsonobj", "" + mainActivity.weatherJson);
			// getString turns a numeric value into text, so a cod of 404 matches "404" whether it
			// was sent as a number or as a string.
			mainActivity.responseCode = mainActivity.weatherJson.getString("cod");
			Log.e("messaeg", mainActivity.responseCode);
			// Every code except "404" takes the parse path. A response without "coord", "wind" or
			// "main" throws there, and the catch shows the update control again.
			if (!mainActivity.responseCode.equals("404")) {
				JSONObject jsonObjectt = mainActivity.weatherJson.getJSONObject("coord");
				Log.e("Json object", "" + jsonObjectt);
				JSONObject wind = mainActivity.weatherJson.getJSONObject("wind");
				mainActivity.speedText = wind.getString("speed");
				JSONObject main = mainActivity.weatherJson.getJSONObject("main");
				Log.e("Main ", "" + main);
				mainActivity.temperatureText = main.getString("temp");
				// temp goes into minTemperature, is saved under temperatureKey and is shown in
				// textview_Temp. For example, temp 21.5 is displayed as " 21.50" followed by the
				// degree sign and "c".
				mainActivity.minTemperature = Float.parseFloat(mainActivity.temperatureText);
				Log.e("Temperatitr ", "" + mainActivity.minTemperature);
				mainActivity.minTemperatureText = main.getString("temp_min");
				// temp_min goes into maxTemperature, which is saved under minKey and shown in
				// Value_Min_Widget.
				mainActivity.maxTemperature = Float.parseFloat(mainActivity.minTemperatureText);
				Log.e("min", "" + mainActivity.maxTemperature);
				mainActivity.maxTemperatureText = main.getString("temp_max");
				// temp_max goes into temperature, which is saved under maxKey and shown in
				// Value_Max_Widget.
				mainActivity.temperature = Float.parseFloat(mainActivity.maxTemperatureText);
				Log.e("max", "" + mainActivity.temperature);
				mainActivity.humidityText = main.getString("humidity");
				Log.e("humidity", mainActivity.humidityText);

				mainActivity.forecastArray = mainActivity.weatherJson.getJSONArray("weather");

				Log.e("Weather", "" + mainActivity.forecastArray);
				// Each pass overwrites the same fields, so only the last array entry is kept. An
				// empty array leaves the icon, description and condition from the previous run in
				// place.
				for (int t = 0; t < mainActivity.forecastArray.length(); t++) {

					JSONObject oneDayForecast = mainActivity.forecastArray.getJSONObject(t);
					mainActivity.iconCode = oneDayForecast.getString("icon");
					Log.e("ICOn", mainActivity.iconCode);
					mainActivity.descriptionText = oneDayForecast.getString("description");
					Log.e("descr", mainActivity.descriptionText);
					// Capitalises the first letter, so "light rain" becomes "Light rain". An empty
					// description throws StringIndexOutOfBoundsException and ends in the catch
					// before anything is saved.
					mainActivity.descriptionText = mainActivity.descriptionText.substring(0, 1).toUpperCase() + mainActivity.descriptionText.substring(1);
					Log.e("text", mainActivity.descriptionText);
					mainActivity.conditionText = oneDayForecast.getString("main");
					Log.e("Main", mainActivity.conditionText);

				}

				/**
				 * Save Weather
				 */
				MainActivity.putFloatPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.minKey, mainActivity.maxTemperature);
				MainActivity.putFloatPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.maxKey, mainActivity.temperature);
				MainActivity.putFloatPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.temperatureKey, mainActivity.minTemperature);
				MainActivity.putStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.humidityKey, mainActivity.humidityText);
				MainActivity.putStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.windKey, mainActivity.selectedCountry);
				MainActivity.putStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.speedKey, mainActivity.speedText);
				MainActivity.putStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.iconKey, mainActivity.iconCode);
				MainActivity.putStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.descriptionKey, mainActivity.descriptionText);
				// The city is only read back here, never written, so the widget shows whatever
				// name was saved earlier under cityKey.
				mainActivity.cityName = MainActivity.getStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.cityKey);
				Log.e("Tempe", mainActivity.minTemperatureText + " : " + MainActivity.appContext.getPackageName().toString());

				/**
				 * Update Views
				 */
				ComponentName componentName = new ComponentName(MainActivity.appContext, MainActivity.class);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MainActivity.appContext);
				RemoteViews updatedView = new RemoteViews(
						MainActivity.appContext.getPackageName(), R.layout.activity_main);
				updatedView.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
				updatedView.setViewVisibility(R.id.update, View.VISIBLE);
				// The widget text comes from preferences, not from the fields just parsed, so this
				// branch and the 404 branch format values the same way. %.2f follows the default
				// locale, so some devices show a comma in place of the point.
				updatedView.setTextViewText(R.id.Value_Min_Widget, "" + String.format(" %.2f", MainActivity.getFloatPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.minKey)) + "" + (char) 0x00B0 + "c");
				updatedView.setTextViewText(R.id.Value_Max_Widget, "" + String.format(" %.2f", MainActivity.getFloatPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.maxKey)) + "" + (char) 0x00B0 + "c");
				updatedView.setTextViewText(R.id.textview_Temp, "" + String.format(" %.2f", MainActivity.getFloatPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.temperatureKey)) + "" + (char) 0x00B0 + "c");
				updatedView.setTextViewText(R.id.Value_Humidity_Widget, "" + MainActivity.getStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.humidityKey) + " %");
				// Speed is the raw wind "speed" string with " kph" appended. Humidity gets " %"
				// appended in the same way.
				updatedView.setTextViewText(R.id.Value_Speed_Widget, "" + MainActivity.getStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.speedKey) + " kph");
				updatedView.setTextViewText(R.id.descr_Text1, MainActivity.getStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.descriptionKey));
				updatedView.setTextViewText(R.id.textview_City, MainActivity.getStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.cityKey));
				// The drawable name is "s_" plus the saved icon code. If loadDrawable returns
				// something other than a BitmapDrawable, the cast fails and control goes to the
				// catch.
				updatedView.setImageViewBitmap(R.id.image_Weather, ((BitmapDrawable) mainActivity.loadDrawable(MainActivity.appContext, "s_" + MainActivity.getStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.iconKey))).getBitmap());
				// This RemoteViews replaces the widget's views, so it carries the click targets too.
				MainActivity.setClickTargets(MainActivity.appContext, updatedView);
				// Updates every widget instance registered for the MainActivity component.
				appWidgetManager.updateAppWidget(componentName, updatedView);

			} else {

				// Here the parsed fields and saved preferences are left as they were; only the
				// display is rebuilt.
				mainActivity.cityName = MainActivity.getStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.cityKey);
				Log.e("Tempe", mainActivity.minTemperatureText + " : " + MainActivity.appContext.getPackageName().toString());
				ComponentName componentName = new ComponentName(MainActivity.appContext, MainActivity.class);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MainActivity.appContext);
				RemoteViews updatedView = new RemoteViews(
						MainActivity.appContext.getPackageName(), R.layout.activity_main);
				updatedView.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
				updatedView.setViewVisibility(R.id.update, View.VISIBLE);
				updatedView.setTextViewText(R.id.Value_Min_Widget, "" + String.format(" %.2f", MainActivity.getFloatPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.minKey)) + "" + (char) 0x00B0 + "c");
				updatedView.setTextViewText(R.id.Value_Max_Widget, "" + String.format(" %.2f", MainActivity.getFloatPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.maxKey)) + "" + (char) 0x00B0 + "c");
				updatedView.setTextViewText(R.id.textview_Temp, "" + String.format(" %.2f", MainActivity.getFloatPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.temperatureKey)) + "" + (char) 0x00B0 + "c");
				updatedView.setTextViewText(R.id.Value_Humidity_Widget, "" + MainActivity.getStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.humidityKey) + " %");
				updatedView.setTextViewText(R.id.Value_Speed_Widget, "" + MainActivity.getStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.speedKey) + " kph");
				updatedView.setTextViewText(R.id.descr_Text1, MainActivity.getStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.descriptionKey));
				updatedView.setTextViewText(R.id.textview_City, MainActivity.getStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.cityKey));
				updatedView.setImageViewBitmap(R.id.image_Weather, ((BitmapDrawable) mainActivity.loadDrawable(MainActivity.appContext, "s_" + MainActivity.getStringPref(MainActivity.appContext, MainActivity.prefsFileName, MainActivity.iconKey))).getBitmap());
				MainActivity.setClickTargets(MainActivity.appContext, updatedView);
				appWidgetManager.updateAppWidget(componentName, updatedView);
				Toast.makeText(MainActivity.appContext, "Select the City", Toast.LENGTH_LONG).show();

			}

		} catch (Exception exception) {

			exception.printStackTrace();
			// This is also reached on a missing field, an unparsable number, an empty description
			// or a failed drawable cast.
			MainActivity.showUpdateControl(MainActivity.appContext);

		}

	}

	@Override
	protected Object doInBackground(Object... params) {
		// Callers pass a Void array, as execute(new Void[0]) does.
		return fetchWeather((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the main thread after doInBackground returns, so preferences are saved and the
		// widget is redrawn there.
		updateWeather((String) result);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		/**
		 * Update Progress Bar
		 */
		ComponentName componentName = new ComponentName(MainActivity.appContext, MainActivity.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MainActivity.appContext);
		RemoteViews updatedView = new RemoteViews(
				MainActivity.appContext.getPackageName(), R.layout.activity_main);
		// Runs on the main thread before doInBackground starts, so the progress bar is visible
		// while the request is out.
		updatedView.setViewVisibility(R.id.update, View.INVISIBLE);
		updatedView.setViewVisibility(R.id.progressBar1, View.VISIBLE);
		appWidgetManager.updateAppWidget(componentName, updatedView);

	}

}
