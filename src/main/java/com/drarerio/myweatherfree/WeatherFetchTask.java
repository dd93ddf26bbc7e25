/*
 * Fetches current weather from the URL in MenuActivity.weatherUrl and shows it on the activity
 * screen and the home-screen widget. onPreExecute shows a progress dialog, and doInBackground
 * fetches the JSON off the UI thread through WeatherFetcher. onPostExecute closes the dialog,
 * parses the reply, and stores each value through MenuActivity's preference helpers under
 * prefsFileName. It then reads those values back to fill both the activity views and the widget's
 * RemoteViews. On code "404" nothing is stored: the widget is redrawn from earlier values and the
 * user is asked to pick a city.
 */
package com.drarerio.myweatherfree;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import org.json.JSONObject;

public class WeatherFetchTask extends AsyncTask<Void, Void, String>
{
	 /**
	  * The activity owns every field this task reads and writes, including the progress dialog,
	  * the parsed values and the views.
	  */
	 final MenuActivity activity;

  public WeatherFetchTask(MenuActivity paramMenuActivity)
  {
	this.activity = paramMenuActivity;
  }

  /**
   * Runs on a background thread and returns the JSON as text, which onPostExecute parses again on
   * the UI thread. If the fetch throws, null is returned, which onPostExecute fails to parse.
   */
  protected String doInBackground(Void[] paramArrayOfVoid)
  {
	  try
      {
        WeatherFetcher localWeatherFetcher = new WeatherFetcher();
        this.activity.weatherJson = localWeatherFetcher.fetch(MenuActivity.weatherUrl);
        Log.e("Json ", "" + this.activity.weatherJson);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        return null;
      }
      return this.activity.weatherJson.toString();
  }

  protected void onPostExecute(String data)
  {
	  // Dismissing before parsing closes the dialog even when parsing or a later step throws.
	  super.onPostExecute(data);
      this.activity.progressDialog.dismiss();
      try
      {
    	  this.activity.weatherJson = new JSONObject(data);
        Log.e("Jsonobj", "" + this.activity.weatherJson);
        // getString turns a numeric cod into text too, so 404 or "404" both match below, while a
        // reply without cod throws into the catch.
        activity.responseCode = activity.weatherJson.getString("cod");
        Log.e("messaeg", activity.responseCode);
        // Any other code, such as 200, takes the success path, and a reply missing wind, main or
        // weather then throws at the matching getJSONObject or getJSONArray call.
        if (!activity.responseCode.equals("404"))
        {
          Log.e("Json ", "" + activity.weatherJson.getJSONObject("coord"));
          JSONObject wind = activity.weatherJson.getJSONObject("wind");
          activity.speedText = wind.getString("speed");
          JSONObject main = activity.weatherJson.getJSONObject("main");
          Log.e("Main ", "" + main);
          activity.temperatureText = main.getString("temp");
          // The field names are crossed: minTemperature holds temp, maxTemperature holds temp_min
          // and highTemperature holds temp_max. For example, temp 21.5 lands in minTemperature.
          // The stores below pair them back to temperatureKey, minKey and maxKey. A non-numeric
          // value makes parseFloat throw into the catch.
          activity.minTemperature = Float.parseFloat(activity.temperatureText);
          Log.e("Temperatitr ", "" + activity.minTemperature);
          activity.minTemperatureText = main.getString("temp_min");
          activity.maxTemperature = Float.parseFloat(activity.minTemperatureText);
          Log.e("min", "" + activity.maxTemperature);
          activity.maxTemperatureText = main.getString("temp_max");
          activity.highTemperature = Float.parseFloat(activity.maxTemperatureText);
          Log.e("max", "" + activity.highTemperature);
          activity.humidityText = main.getString("humidity");
          Log.e("humidity", activity.humidityText);
          activity.forecastArray = activity.weatherJson.getJSONArray("weather");
          Log.e("Weather", "" + activity.forecastArray);
          // Each entry in the weather array overwrites the same fields, so with several entries
          // the last one's icon, description and main are the ones kept.
          for (int i = 0; i < activity.forecastArray.length(); i++)
          {
            JSONObject weatherJsonObject = activity.forecastArray.getJSONObject(i);
            activity.iconCode = weatherJsonObject.getString("icon");
            Log.e("ICOn", activity.iconCode);
            activity.statusLabel = weatherJsonObject.getString("description");
            Log.e("descr", activity.statusLabel);
            // Upper-cases the first character, e.g. "light rain" becomes "Light rain"; an empty
            // description makes substring(0, 1) throw into the catch.
            activity.statusLabel = (activity.statusLabel.substring(0, 1).toUpperCase() + activity.statusLabel.substring(1));
            Log.e("text", activity.statusLabel);
            activity.conditionText = weatherJsonObject.getString("main");
            Log.e("Main", activity.conditionText);
          }
          MenuActivity.putFloatPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.minKey, activity.maxTemperature);
          MenuActivity.putFloatPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.maxKey, activity.highTemperature);
          MenuActivity.putFloatPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.temperatureKey, activity.minTemperature);
          MenuActivity.putStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.humidityKey, activity.humidityText);
          MenuActivity.putStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.windKey, activity.humidityLabel);
          MenuActivity.putStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.descriptionKey, activity.statusLabel);
          MenuActivity.putStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.speedKey, activity.speedText);
          MenuActivity.putStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.iconKey, activity.iconCode);
          // Only a fetch with hasCity false overwrites the stored city, so any other fetch keeps
          // showing the previously saved name.
          if (activity.hasCity == false)
          {
            Log.e("city in if", activity.pendingCity);
            MenuActivity.putStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.cityKey, activity.selectedCity);
          }
          MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.iconKey);
          // The same icon code c selects the drawable "a_" + c for the activity screen, while the
          // widget below uses "s_" + c.
          activity.weatherImage.setImageDrawable(activity.loadDrawable(MenuActivity.appContext, "a_" + MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.iconKey)));
          // The views are filled from the stored preferences rather than the fields just parsed,
          // so they show exactly what was saved. " %.2f" uses the default locale, e.g. 21.5
          // becomes " 21.50" followed by the degree sign and "c", or " 21,50" in a comma-decimal
          // locale.
          activity.tempTextView.setText(String.format(" %.2f", new Object[] { Float.valueOf(MenuActivity.getFloatPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.temperatureKey)) })+ (char)0x00B0 + "c");
          activity.minTextView.setText(String.format(" %.2f", new Object[] { Float.valueOf(MenuActivity.getFloatPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.minKey)) })+ (char)0x00B0 + "c");
          activity.maxTextView.setText(String.format(" %.2f", new Object[] { Float.valueOf(MenuActivity.getFloatPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.maxKey)) })+ (char)0x00B0 + "c");
          activity.humidityTextView.setText(MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.humidityKey)+ " %");
          // The stored speed text is appended unchanged, with no conversion before " kph" is
          // added.
          activity.speedTextView.setText(MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.speedKey)+ " kph");
          activity.descriptionTextView.setText(MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.descriptionKey));
          Log.e("city", MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.cityKey));
          activity.cityTextView.setText(MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.cityKey));
          // refresh the home screen widget with the stored values
          ComponentName localComponentName = new ComponentName(MenuActivity.appContext, MainActivity.class);
          AppWidgetManager localAppWidgetManager = AppWidgetManager.getInstance(MenuActivity.appContext);
          // The RemoteViews starts from the layout, so each widget view that should change is set
          // here. updateAppWidget then pushes it to every widget instance of that provider.
          RemoteViews localRemoteViews = new RemoteViews(MenuActivity.appContext.getPackageName(), R.layout.activity_main);
          localRemoteViews.setTextViewText(R.id.Value_Min_Widget, String.format(" %.2f", new Object[] { Float.valueOf(MenuActivity.getFloatPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.minKey)) })+ (char)0x00B0 + "c");
          localRemoteViews.setTextViewText(R.id.Value_Max_Widget, String.format(" %.2f", new Object[] { Float.valueOf(MenuActivity.getFloatPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.maxKey)) })+ (char)0x00B0 + "c");
          localRemoteViews.setTextViewText(R.id.Value_Humidity_Widget, MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.humidityKey) + " %");
          localRemoteViews.setTextViewText(R.id.Value_Speed_Widget, MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.speedKey) + " kph");
          localRemoteViews.setTextViewText(R.id.textview_Temp, String.format(" %.2f", new Object[] { Float.valueOf(MenuActivity.getFloatPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.temperatureKey)) })+ (char)0x00B0 + "c");
          localRemoteViews.setTextViewText(R.id.descr_Text1, MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.descriptionKey));
          localRemoteViews.setTextViewText(R.id.textview_City, MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.cityKey));
          // The cast needs the loaded drawable to be a BitmapDrawable. Otherwise the catch runs
          // after the activity views above were already updated but before the widget is.
          localRemoteViews.setImageViewBitmap(R.id.image_Weather, ((BitmapDrawable)activity.loadDrawable(MenuActivity.appContext, "s_" + MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.iconKey))).getBitmap());
          // Called before updateAppWidget so whatever it sets on these RemoteViews is sent in the
          // same update.
          MainActivity.setClickTargets(MenuActivity.appContext, localRemoteViews);
          localAppWidgetManager.updateAppWidget(localComponentName, localRemoteViews);
          // Returning here keeps the not-found handling below from running after a successful
          // update.
          return;
        }
        // city not found: redraw the widget from the previously stored values
        Log.e("Json ", "" + activity.weatherJson);
        // Kept on the activity so it holds the last saved city while the bad name is discarded.
        activity.cityText = MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.cityKey);
        Log.e("in null", activity.cityText);
        Log.e("Tempe", activity.minTemperatureText + " : " + MenuActivity.appContext.getPackageName().toString());
        ComponentName localComponentName = new ComponentName(MenuActivity.appContext, MainActivity.class);
        AppWidgetManager localAppWidgetManager = AppWidgetManager.getInstance(MenuActivity.appContext);
        RemoteViews localRemoteViews = new RemoteViews(MenuActivity.appContext.getPackageName(), R.layout.activity_main);
        // Only this path sets the progress bar hidden and the update control visible; the success
        // path leaves them as the layout defines them.
        localRemoteViews.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
        localRemoteViews.setViewVisibility(R.id.update, View.VISIBLE);
        localRemoteViews.setTextViewText(R.id.Value_Min_Widget, String.format(" %.2f", new Object[] { Float.valueOf(MenuActivity.getFloatPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.minKey)) })+ (char)0x00B0 + "c");
        localRemoteViews.setTextViewText(R.id.Value_Max_Widget, String.format(" %.2f", new Object[] { Float.valueOf(MenuActivity.getFloatPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.maxKey)) })+ (char)0x00B0 + "c");
        localRemoteViews.setTextViewText(R.id.textview_Temp, String.format(" %.2f", new Object[] { Float.valueOf(MenuActivity.getFloatPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.temperatureKey)) })+ (char)0x00B0 + "c");
        localRemoteViews.setTextViewText(R.id.Value_Humidity_Widget, MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.humidityKey) + " %");
        localRemoteViews.setTextViewText(R.id.Value_Speed_Widget, MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.speedKey) + " kph");
        localRemoteViews.setTextViewText(R.id.descr_Text1, MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.descriptionKey));
        localRemoteViews.setTextViewText(R.id.textview_City, MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.cityKey));
        localRemoteViews.setImageViewBitmap(R.id.image_Weather, ((BitmapDrawable)activity.loadDrawable(MenuActivity.appContext, "s_" + MenuActivity.getStringPref(MenuActivity.appContext, MenuActivity.prefsFileName, MenuActivity.iconKey))).getBitmap());
        MainActivity.setClickTargets(MenuActivity.appContext, localRemoteViews);
        localAppWidgetManager.updateAppWidget(localComponentName, localRemoteViews);
        // No preference is written on this path, so the next fetch or redraw still shows the last
        // good city.
        Toast.makeText(MenuActivity.appContext, "Select the City", Toast.LENGTH_LONG).show();
      }
	  catch (Exception localJSONException)
      {
        // A failed fetch, a missing field, a parse error or a bad cast ends here. By then the
        // progress dialog is already closed, and views set before the failure keep their new values.
        localJSONException.printStackTrace();
      }
    }
  

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    // A new dialog is made for each task and kept on the activity, where onPostExecute dismisses
    // it.
    activity.progressDialog = new ProgressDialog(activity);
    activity.progressDialog.setMessage("Please wait...");
    // Not cancelable, so the back button cannot close it and the user waits until onPostExecute
    // runs.
    activity.progressDialog.setCancelable(false);
    activity.progressDialog.show();
  }
}
