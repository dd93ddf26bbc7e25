/*
 * An activity where the user types a city name and picks it from database-backed suggestions, plus
 * static preference, URL and network helpers. onCreate loads the city_dialog layout, opens a
 * CityDatabaseHelper and attaches three listeners, each constructed with this activity:
 * CitySearchWatcher refills the suggestions on every keystroke, CitySuggestionClickListener copies
 * a tapped suggestion into the field, and CitySearchClickListener handles the OK button. The first
 * two read and write this activity's package-private fields (database, cityInputView, suggestions,
 * suggestionAdapter, cursor, currentInput, selectedItem), so those fields are the state they
 * share. The preference helpers use the private file named by prefsFileName, the same file name
 * the widget and menu screen use.
 */
package com.drarerio.myweatherfree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityDialog extends Activity {
	public static String prefsFileName = "Weather";
	public static String cityKey = "city";
	public static String minKey = "min";
	public static String maxKey = "max";
	public static String humidityKey = "humidity";
	public static String windKey = "wind";
	public static String temperatureKey = "temperature";
	public static String speedKey = "speed";
	static String weatherUrl;
	public static String valueKey = "value";
	public static String descriptionKey = "description";
	public static String iconKey = "icon";
	String conditionText;
	String selectedCountry;
	String cityLabel;
	String temperatureText;
	String minTemperatureText;
	String maxTemperatureText;
	float minTemperature;
	float maxTemperature;
	float speedValue;
	String speedText;
	String iconCode;
	String humidityText;
	String descriptionText;
	public static String configureAction = "ConfigureWidget";
	public static String actionReceiverAction = "ActionReceiverWidget";
	JSONArray forecastArray = null;
	JSONObject weatherJson;

	CityDatabaseHelper database;
	AutoCompleteTextView cityInputView;
	ArrayList suggestions;
	ArrayAdapter suggestionAdapter;
	Cursor cursor;
	String currentInput;
	String selectedItem;
	String responseCode;
	/**
	 * Static, so it outlives this activity. onCreate sets it and loadDrawable overwrites it, and
	 * isNetworkConnected reads it, so one of those must have run first.
	 */
	public static Context currentContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_dialog);
		database = new CityDatabaseHelper(this);
		currentContext = this;
		cityInputView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
		// With a threshold of 1, the drop-down can open after a single typed character.
		cityInputView.setThreshold(1);
		cityInputView
				.setDropDownBackgroundResource(R.color.autocomplete_background_color);
		cityInputView.addTextChangedListener(new CitySearchWatcher(this));

		// suggestionAdapter has not been assigned yet at this point; CitySearchWatcher builds a
		// new adapter and sets it on every text change.
		cityInputView.setAdapter(suggestionAdapter);
		try {
			Log.e("length", "" + suggestions.size());
		} catch (Exception e) {
		}
		getResources().getStringArray(
				R.array.list_of_countries);
		ImageView searchImage = (ImageView) findViewById(R.id.Image_Search);
		Button okButton = (Button) findViewById(R.id.okButton);
		cityInputView.setOnItemClickListener(new CitySuggestionClickListener(this));
		
		okButton.setOnClickListener(new CitySearchClickListener(this));
	}

	/**
	 * commit writes synchronously, and its boolean result is ignored.
	 */
	public static void putStringPref(Context context, String prefsFileName,
			String pref, String value) {
		SharedPreferences settings = context.getSharedPreferences(
				prefsFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pref, value);
		editor.commit();
	}

	public static void putFloatPref(Context context, String prefsFileName,
			String pref, float value) {
		SharedPreferences settings = context.getSharedPreferences(
				prefsFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(pref, value);
		editor.commit();
	}

	/**
	 * A missing key reads as 0f, and a key stored under another type throws ClassCastException.
	 */
	public static float getFloatPref(Context context, String prefsFileName,
			String pref) {
		SharedPreferences settings = context.getSharedPreferences(
				prefsFileName, Context.MODE_PRIVATE);
		return settings.getFloat(pref, 0);
	}

	public static void putBooleanPref(Context context, String prefsFileName,
			String pref, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(
				prefsFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(pref, value);
		editor.commit();
	}

	/**
	 * A missing key reads as false.
	 */
	public static boolean getBooleanPref(Context context, String prefsFileName,
			String pref) {
		SharedPreferences settings = context.getSharedPreferences(
				prefsFileName, Context.MODE_PRIVATE);
		return settings.getBoolean(pref, false);
	}

	/**
	 * Resolves a drawable by name at run time, e.g. "a_01d" gives the resource named a_01d.
	 * getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
	 * Resources.NotFoundException. As a side effect, this replaces the static currentContext with
	 * con.
	 */
	public Drawable loadDrawable(Context con, String ImageName) {
		currentContext = con;
		int id = currentContext.getResources().getIdentifier(
				"@drawable/" + ImageName, null,
				currentContext.getPackageName());
		return currentContext.getResources().getDrawable(id);
	}

	/**
	 * A missing key reads as an empty string here, whereas MainActivity's copy of this helper
	 * returns "01n" and MenuActivity's returns "01d".
	 */
	public static String getStringPref(Context context, String prefsFileName,
			String pref) {
		SharedPreferences settings = context.getSharedPreferences(
				prefsFileName, Context.MODE_PRIVATE);
		return settings.getString(pref, "");
	}

	/**
	 * Form-encodes a query value, so "New York" becomes "New+York" and "São Paulo" becomes
	 * "S%C3%A3o+Paulo". UTF-8 is a required charset, so the catch is not expected to run; if it
	 * did, the raw string would be returned.
	 */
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

	/**
	 * Returns true as soon as any network the ConnectivityManager lists is CONNECTED, whatever its
	 * type. It returns false when the service or the list is unavailable or when nothing is
	 * connected.
	 */
	public boolean isNetworkConnected() {
		boolean haveConnectedWifi = false;
		ConnectivityManager cm = (ConnectivityManager) currentContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						haveConnectedWifi = true;
						break;
					}
				}
			}
		}
		return haveConnectedWifi;
	}
}
