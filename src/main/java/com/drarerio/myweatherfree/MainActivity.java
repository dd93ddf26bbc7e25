/*
 * A home-screen widget provider that draws the weather from values stored in the "Weather"
 * preferences file and refreshes them on request. The boolean under valueKey picks the layout:
 * when it is false, a placeholder that invites the user to choose a city; when it is true, the
 * full layout filled with the stored city, temperatures, humidity, speed, description and icon.
 * onEnabled and onUpdate only redraw from preferences. A tap on the update control broadcasts
 * configureAction, which onReceive turns into a weather URL for the stored city before starting
 * MainWeatherTask. The static setClickTargets and showUpdateControl let other classes rebuild the
 * widget's views and keep its taps working.
 */
package com.drarerio.myweatherfree;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppWidgetProvider {
	/**
	 * Static, so it persists across broadcasts within one process. onEnabled, onUpdate and the
	 * configureAction branch of onReceive set it before any helper here reads it.
	 */
	public static Context appContext;
	public static String prefsFileName = "Weather";
	public static String cityKey = "city";
	public static String minKey = "min";
	public static String maxKey = "max";
	public static String humidityKey = "humidity";
	public static String windKey = "wind";
	public static String temperatureKey = "temperature";
	public static String descriptionKey = "description";
	public static String speedKey = "speed";
	public static String iconKey = "icon";
	public static String valueKey = "value";
	String cityName;
	String temperatureText;
	String minTemperatureText;
	String maxTemperatureText;
	float minTemperature;
	float maxTemperature;
	float temperature;
	String speedText;
	String iconCode;
	String humidityText;
	String descriptionText;
	boolean hasCity;
	String conditionText;
	/**
	 * The initial value names a fixed city; onReceive replaces it with the stored city before each
	 * refresh.
	 */
	static String weatherUrl = "http://api.openweathermap.org/data/2.5/weather?q=karachi&mode=json&units=metric";
	public static String configureAction = "ConfigureWidget";
	public static String actionReceiverAction = "ActionReceiverWidget";
	RemoteViews widgetViews;
	JSONArray forecastArray = null;
	JSONObject weatherJson;
	String responseCode;
	String selectedCountry;
	CityDatabaseHelper database;

	public static float getFloatPref(Context context, String prefsFileName,
			String pref) {
		SharedPreferences settings = context.getSharedPreferences(
				prefsFileName, Context.MODE_PRIVATE);
		return settings.getFloat(pref, 0);
	}

	public static String urlEncode(String urlString) {
		String encodedUrl = urlString;
		try {
			encodedUrl = URLEncoder.encode(urlString, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Encode Url String UnsupportedEncodingException Error:",
					e.getMessage());
		}
		return encodedUrl;
	}

	public static void putFloatPref(Context context, String prefsFileName,
			String pref, float value) {
		SharedPreferences settings = context.getSharedPreferences(
				prefsFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(pref, value);
		editor.commit();
	}

	public static void putStringPref(Context context, String prefsFileName,
			String pref, String value) {
		SharedPreferences settings = context.getSharedPreferences(
				prefsFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pref, value);
		editor.commit();
	}

	public static String getStringPref(Context context, String prefsFileName,
			String pref) {
		SharedPreferences settings = context.getSharedPreferences(
				prefsFileName, Context.MODE_PRIVATE);
		// Every missing string key reads as "01n", not only iconKey; with no saved icon, onUpdate
		// therefore asks for the drawable "s_01n".
		return settings.getString(pref, "01n");
	}

	public static boolean getBooleanPref(Context context, String prefsFileName,
			String pref) {
		SharedPreferences settings = context.getSharedPreferences(
				prefsFileName, Context.MODE_PRIVATE);
		return settings.getBoolean(pref, false);
	}

	/**
	 * Runs when the first instance of the widget is placed. A RuntimeException while copying the
	 * city database is rethrown as an Error, which nothing here catches.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		appContext = context;
		database = new CityDatabaseHelper(appContext);
		try {
			database.ensureDatabaseCopied();
		} catch (RuntimeException e) {
			throw new Error("Unable to Create Database");
		}
		hasCity = getBooleanPref(appContext, prefsFileName, valueKey);
		Log.e("City before ", "" + hasCity);
		// No city has been chosen yet, so every instance gets the placeholder layout.
		if (hasCity == false) {
			Log.e("value in 'if' ", "" + hasCity);
			ComponentName thisWidget = new ComponentName(appContext,
					MainActivity.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(appContext);
			widgetViews = new RemoteViews(appContext.getPackageName(),
					R.layout.activity_main_fake);
			manager.updateAppWidget(thisWidget, widgetViews);
		} else {
			ComponentName thisWidget = new ComponentName(appContext,
					MainActivity.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(appContext);
			widgetViews = new RemoteViews(appContext.getPackageName(),
					R.layout.activity_main);

			widgetViews
					.setTextViewText(R.id.textview_City, getStringPref(appContext, prefsFileName, cityKey));
			// Temperatures are drawn as " %.2f°c": a stored 21.5 shows as " 21.50°c", and a
			// missing key shows as " 0.00°c". String.format uses the default locale, so some
			// devices print a comma, as in " 21,50°c".
			widgetViews.setTextViewText(
					R.id.Value_Min_Widget,
					" "
							+ String.format(
									"%.2f",
									getFloatPref(appContext, prefsFileName,
											minKey)) + "°c");

			widgetViews.setTextViewText(
					R.id.Value_Max_Widget,
					" "
							+ String.format(
									"%.2f",
									getFloatPref(appContext, prefsFileName,
											maxKey)) + "°c");

			widgetViews.setTextViewText(
					R.id.textview_Temp,
					" "
							+ String.format(
									"%.2f",
									getFloatPref(appContext, prefsFileName,
											temperatureKey)) + "°c");

			// Strings are shown exactly as stored; a missing key shows getStringPref's "01n"
			// default.
			widgetViews.setTextViewText(R.id.Value_Humidity_Widget,
					getStringPref(appContext, prefsFileName, humidityKey));
			widgetViews.setTextViewText(R.id.Value_Speed_Widget, getStringPref(
					appContext, prefsFileName, speedKey));
			widgetViews.setTextViewText(R.id.descr_Text1, getStringPref(
					appContext, prefsFileName, descriptionKey));
			manager.updateAppWidget(thisWidget, widgetViews);
		}

		Log.e("City", "heloo");
	}

	/**
	 * Wires the widget's click targets: the update button broadcasts configureAction back to this
	 * provider, the main layout opens MenuActivity, and the city name opens CityDialog. All three
	 * use request code 0, so they differ only by their intents; equal intents would share one
	 * PendingIntent. Every redraw that replaces the widget's views calls this, or the widget's
	 * taps stop working once the home screen rebuilds it.
	 */
	static void setClickTargets(Context context, RemoteViews views) {
		Intent serviceIntent = new Intent(context, MainActivity.class);
		serviceIntent.setAction(configureAction);
		Intent intent1 = new Intent(context, MenuActivity.class);
		intent1.setAction(actionReceiverAction);
		Intent intent2 = new Intent(context, CityDialog.class);
		intent2.setAction(actionReceiverAction);
		views.setOnClickPendingIntent(R.id.update,
				PendingIntent.getBroadcast(context, 0, serviceIntent, 0));
		views.setOnClickPendingIntent(R.id.layout,
				PendingIntent.getActivity(context, 0, intent1, 0));
		views.setOnClickPendingIntent(R.id.textview_City,
				PendingIntent.getActivity(context, 0, intent2, 0));
	}

	/**
	 * After a refresh that has no reply to show, hides the progress bar and shows the update
	 * control again, with the click targets.
	 */
	static void showUpdateControl(Context context) {
		// updateAppWidget replaces every view, so the text and icon in this fresh layout fall back
		// to their layout defaults.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.activity_main);
		views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
		views.setViewVisibility(R.id.update, View.VISIBLE);
		setClickTargets(context, views);
		AppWidgetManager.getInstance(context).updateAppWidget(
				new ComponentName(context, MainActivity.class), views);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The deleted broadcast is handled here and not passed to super.onReceive. onDeleted runs
		// only when the intent carries a valid widget id.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}

		}

		else {
			// This is the custom action that setClickTargets attaches to the update control.
			if (intent.getAction().equals(configureAction)) {
				// A new process has no appContext yet, since onEnabled and onUpdate have not run.
				appContext = context;
				Log.e("fssss", "sssf");
				this.cityName = getStringPref(appContext, prefsFileName,
						cityKey);
				Log.e("City", this.cityName);
				// For example, a stored city of "New York" gives
				// ...weather?q=New+York&mode=json&units=metric.
				weatherUrl = "http://api.openweathermap.org/data/2.5/weather?q="
						+ urlEncode(getStringPref(appContext, prefsFileName,
								cityKey)) + "&mode=json&units=metric";
				new MainWeatherTask(this).execute(new Void[0]);
			}
			// Passing every other action, configureAction included, to super lets
			// AppWidgetProvider dispatch the standard update, enable and disable broadcasts to the
			// methods here.
			super.onReceive(context, intent);
		}
	}

	/**
	 * Resolves the name through appContext and ignores con, so appContext must already be set. A
	 * name with no matching drawable throws Resources.NotFoundException.
	 */
	public Drawable loadDrawable(Context con, String ImageName) {
		int id = appContext.getResources().getIdentifier(
				"@drawable/" + ImageName, null, appContext.getPackageName());
		return appContext.getResources().getDrawable(id);

	}

	/**
	 * Redraws from stored values on each update broadcast; it fetches no new weather.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager manager,
			int[] appWidgetIds) {
		appContext = context;
		hasCity = getBooleanPref(appContext, prefsFileName, valueKey);
		Log.e("City before on update ", "" + hasCity);
		// The placeholder branch updates every instance through the ComponentName and makes
		// layoutFor open CityDialog.
		if (hasCity == false) {

			Log.e("City false", "" + hasCity);
			ComponentName thisWidget = new ComponentName(appContext,
					MainActivity.class);
			AppWidgetManager manager2 = AppWidgetManager
					.getInstance(appContext);
			widgetViews = new RemoteViews(appContext.getPackageName(),
					R.layout.activity_main_fake);
			Intent intentHelloThere = new Intent(context, CityDialog.class);
			intentHelloThere.setAction(actionReceiverAction);
			PendingIntent pendingIntentHelloThere = PendingIntent.getActivity(
					context, 0, intentHelloThere, 0);

			widgetViews.setTextViewText(R.id.textview_City,
					"Tap to Select City");
			widgetViews.setOnClickPendingIntent(R.id.layoutFor,
					pendingIntentHelloThere);
			manager2.updateAppWidget(thisWidget, widgetViews);
		} else {

			Log.e("City true", "" + hasCity);
			Log.e("widget",
					""
							+ manager.getAppWidgetIds(
									new ComponentName(context,
											MainActivity.class)).length);
			// The full branch replaces the views of only the ids passed in. Click targets are set
			// first so the new views keep their taps.
			widgetViews = new RemoteViews(context.getPackageName(),
					R.layout.activity_main);
			setClickTargets(context, widgetViews);
			widgetViews.setTextViewText(
					R.id.Value_Min_Widget,
					" "
							+ String.format(
									"%.2f",
									getFloatPref(appContext, prefsFileName,
											minKey)) + "°c");

			widgetViews.setTextViewText(
					R.id.Value_Max_Widget,
					" "
							+ String.format(
									"%.2f",
									getFloatPref(appContext, prefsFileName,
											maxKey)) + "°c");

			widgetViews.setTextViewText(
					R.id.textview_Temp,
					" "
							+ String.format(
									"%.2f",
									getFloatPref(appContext, prefsFileName,
											temperatureKey)) + "°c");
			// Unlike MenuActivity's redraw, no " %" or " kph" suffix is added here.
			widgetViews.setTextViewText(R.id.Value_Humidity_Widget,
					getStringPref(appContext, prefsFileName, humidityKey));
			widgetViews.setTextViewText(R.id.Value_Speed_Widget, getStringPref(
					appContext, prefsFileName, speedKey));
			widgetViews.setTextViewText(R.id.descr_Text1, getStringPref(
					appContext, prefsFileName, descriptionKey));
			widgetViews.setTextViewText(R.id.textview_City, getStringPref(
					appContext, prefsFileName, cityKey));
			// The icon code selects a small drawable such as "s_01n". The cast below requires a
			// bitmap drawable, and a missing resource throws before the widget is updated.
			Drawable mDrawable = loadDrawable(appContext,
					"s_" + getStringPref(appContext, prefsFileName, iconKey));

			Bitmap bitmap = ((BitmapDrawable) mDrawable).getBitmap();
			widgetViews.setImageViewBitmap(R.id.image_Weather, bitmap);
			manager.updateAppWidget(appWidgetIds, widgetViews);
		}
	}
}
