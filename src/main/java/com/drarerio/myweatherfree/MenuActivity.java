/*
 * A full-screen activity that shows the stored weather for the chosen city and mirrors it onto
 * every placed widget. onCreate builds the views, a custom dialog, a banner ad and the city
 * database copy. It then attaches MenuClickListener and CitySearchClickListener2, each constructed
 * with this activity, to the update and change-city buttons. onResume rereads the "Weather"
 * preferences each time the screen comes to the front, so values saved while it was hidden appear,
 * and pushes the same values into a fresh widget layout. The preference helpers repeat those of
 * the widget and the city dialog, except that a missing string reads as "01d".
 */
package com.drarerio.myweatherfree;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuActivity extends Activity {

	JSONArray forecastArray = null;
	JSONObject weatherJson;
	public static String prefsFileName = "Weather";
	public static String cityKey = "city";
	public static String speedKey = "speed";
	public static String minKey = "min";
	public static String maxKey = "max";
	public static String humidityKey = "humidity";
	public static String windKey = "wind";
	public static String temperatureKey = "temperature";
	public static String descriptionKey = "description";
	public static String iconKey = "icon";
	public static String emptyValue = "";
	String cityText;
	TextView cityTextView;
	TextView tempTextView;
	TextView minTextView;
	TextView maxTextView;
	TextView humidityTextView;
	TextView speedTextView;
	TextView descriptionTextView;
	Button updateButton;
	Button changeCityButton;
	ImageView weatherImage;
	AutoCompleteTextView cityInputView;
	boolean hasCity;
	Dialog customDialog;
	String iconCode;
	String pendingCity;
	String responseCode;
	TextView copyrightView;
	ProgressDialog progressDialog;
	/**
	 * Static. onCreate and onResume set it, loadDrawable overwrites it, and isNetworkConnected
	 * reads it.
	 */
	public static Context currentContext;
	public static Context appContext;
	/**
	 * The initial value names a fixed city, and nothing in this class changes it.
	 */
	static String weatherUrl = "http://api.openweathermap.org/data/2.5/weather?q=karachi&mode=json&units=metric";
	float minTemperature;
	float maxTemperature;
	float highTemperature;
	String selectedCity;
	String temperatureText;
	CityDatabaseHelper database;
	ArrayList suggestions;
	ArrayAdapter suggestionAdapter;
	String conditionText;
	String humidityLabel;
	String currentInput;
	Cursor cursor;
	String maxTemperatureText;
	String speedText;
	String minTemperatureText;
	String statusLabel;
	String humidityText;
	String messageLabel;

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

	public static float getFloatPref(Context context, String prefsFileName,
			String pref) {
		SharedPreferences settings = context.getSharedPreferences(
				prefsFileName, Context.MODE_PRIVATE);
		return settings.getFloat(pref, 0);
	}

	public static String getStringPref(Context context, String prefsFileName,
			String pref) {
		SharedPreferences settings = context.getSharedPreferences(
				prefsFileName, Context.MODE_PRIVATE);
		// A missing string key reads as "01d", so with no saved icon the screen asks for the
		// drawable "a_01d".
		return settings.getString(pref, "01d");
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

	/**
	 * Resolves a drawable by name, such as "a_01d". An unknown name throws
	 * Resources.NotFoundException. This also replaces the static currentContext with con.
	 */
	public Drawable loadDrawable(Context con, String ImageName) {
		currentContext = con;
		int id = currentContext.getResources().getIdentifier(
				"@drawable/" + ImageName, null,
				currentContext.getPackageName());
		return currentContext.getResources().getDrawable(id);
	}

	/**
	 * Returns true as soon as any network the ConnectivityManager lists is CONNECTED, whatever its
	 * type, and false otherwise or when the service or list is unavailable.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		// Create dialog box
		currentContext = this;
		appContext = getApplicationContext();
		// Built once per activity, with no title bar and a transparent window background so only
		// custom_dialog's own drawing shows. The listeners hold this activity and can reach the
		// dialog through customDialog.
		customDialog = new Dialog(currentContext);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		customDialog.setContentView(R.layout.custom_dialog);
		// Database Initialisation 
		database = new CityDatabaseHelper(currentContext);
		// Nothing catches an exception here, so a failed copy stops onCreate.
		database.ensureDatabaseCopied();
		copyrightView = (TextView) findViewById(R.id.copyRightText);
		copyrightView.setOnClickListener(new CopyrightClickListener(this));

		// Ad mob Initialization
		AdView adView;
		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
		Display display = ((WindowManager) currentContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		Log.e("Screen Width", "" + width);
		// Width is in pixels. Widths from 301 to 320 get the fixed BANNER size; any other width,
		// e.g. 300 or 480, gets SMART_BANNER, which fits the screen width.
		if (width > 300 && width <= 320) {
			 adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

		} else {			
			adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
		}
		adLayout.addView(adView);
		AdRequest adRequest = new AdRequest();
		// Emulators and the listed device receive test ads.
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
		adView.loadAd(adRequest);

		// Text View and Button Initilization
		cityTextView = (TextView) findViewById(R.id.textview_City);
		tempTextView = (TextView) findViewById(R.id.textview_Temp_menu);
		minTextView = (TextView) findViewById(R.id.Value_Min);
		maxTextView = (TextView) findViewById(R.id.Value_Max);
		humidityTextView = (TextView) findViewById(R.id.Value_Humidity);
		speedTextView = (TextView) findViewById(R.id.Value_Speed);
		descriptionTextView = (TextView) findViewById(R.id.descr_Text);

		// Buttons
		updateButton = (Button) findViewById(R.id.button_Update);
		changeCityButton = (Button) findViewById(R.id.button_ChangeCity);
		weatherImage = (ImageView) findViewById(R.id.image_Weather);

		// Event Listeners
		updateButton.setOnClickListener(new MenuClickListener(this));
		changeCityButton.setOnClickListener(new CitySearchClickListener2(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// All the read-and-display steps share one try, so the first exception skips every
			// later step, including the widget update.
			currentContext = this;
			cityText = getStringPref(currentContext, prefsFileName, cityKey);
			Log.e("City", cityText);
			String tempText = " "
					+ String.format("%.2f",
							getFloatPref(currentContext, prefsFileName,
									temperatureKey)) + "°c";
			tempTextView.setText(tempText);
			Log.e("temp in resume", tempText);
			minTextView
					.setText(" "
							+ String.format("%.2f",
									getFloatPref(currentContext, prefsFileName,
											minKey)) + "°c");

			maxTextView
					.setText(" "
							+ String.format("%.2f",
									getFloatPref(currentContext, prefsFileName,
											maxKey)) + "°c");
			// Humidity and speed are stored as strings and get their units appended here, so "65"
			// shows as "65 %".
			humidityTextView.setText(getStringPref(currentContext,
					prefsFileName, humidityKey)
					+ " %");
			speedTextView
					.setText(getStringPref(currentContext, prefsFileName,
							speedKey) + " kph");
			descriptionTextView.setText(getStringPref(currentContext,
					prefsFileName, descriptionKey));
			String cityName = getStringPref(currentContext, prefsFileName, cityKey);
			// Names longer than ten characters, such as "Johannesburg" with twelve, get 50 px of
			// left padding. Both branches set the same text.
			if(cityName.length()>10){
			cityTextView.setPadding(50, 0 ,  0, 0);
			cityTextView.setText(getStringPref(currentContext,
					prefsFileName, cityKey));
			}
			else
				cityTextView.setText(getStringPref(currentContext,
						prefsFileName, cityKey));
			ComponentName thisWidget = new ComponentName(currentContext,
					MainActivity.class);
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(currentContext);
			// A new RemoteViews replaces the widget's whole view tree, so every field is set here,
			// not only the ones that changed.
			RemoteViews remoteViews = new RemoteViews(currentContext
					.getPackageName(), R.layout.activity_main);

			remoteViews.setTextViewText(R.id.Value_Min_Widget,
					" "
							+ String.format(
									"%.2f",
									getFloatPref(currentContext, prefsFileName,
											minKey)) + "°c"); 
			remoteViews.setTextViewText(R.id.Value_Max_Widget,
					" "
							+ String.format(
									"%.2f",
									getFloatPref(currentContext, prefsFileName,
											maxKey)) + "°c");

			remoteViews.setTextViewText(
					R.id.textview_Temp,
					" "
							+ String.format(
									"%.2f",
									getFloatPref(currentContext, prefsFileName,
											temperatureKey)) + "°c");
			remoteViews.setTextViewText(R.id.Value_Humidity_Widget,
					getStringPref(currentContext, prefsFileName, humidityKey)
							+ " %");
			remoteViews.setTextViewText(R.id.Value_Speed_Widget, getStringPref(
					currentContext, prefsFileName, speedKey) + " kph");
			remoteViews.setTextViewText(R.id.descr_Text1, getStringPref(
					currentContext, prefsFileName, descriptionKey));
			remoteViews.setTextViewText(R.id.textview_City, getStringPref(
					currentContext, prefsFileName, cityKey));
			// The screen uses the large "a_" drawable, whereas the widget's onUpdate uses "s_".
			// This remoteViews sets no image, so the widget's icon returns to its layout default.
			// A missing drawable throws here, before the widget update runs.
			weatherImage.setImageDrawable(loadDrawable(currentContext, "a_"
					+ getStringPref(currentContext, prefsFileName, iconKey)));
			// The ComponentName form updates every placed instance of the widget, and replaces
			// its views, so they carry the click targets too.
			MainActivity.setClickTargets(currentContext, remoteViews);
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);

		} catch (Exception e) { 
			
			e.printStackTrace();
		}
	}

}
