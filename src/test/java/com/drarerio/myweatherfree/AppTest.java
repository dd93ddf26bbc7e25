/*
 * Base class that every test, and Start, extends. Before each test it starts WeatherStub's server,
 * points AppConstants.databasePath at the folder Robolectric gives the app's databases, and makes
 * AsyncTask work run inline. The helpers act as a home screen and a user would, through the
 * shadowed AppWidgetManager and the paused main looper. They read back widget text, saved
 * preferences and image colours. Helpers that queue work call idle, so posted broadcasts and task
 * results are handled before a test looks.
 */
package com.drarerio.myweatherfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import weatherstub.WeatherStub;

/**
 * The host's part for every test and the start: the weather stand-in behind the proxy settings,
 * the city database in the app's own database folder, and tasks that run when the looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Set anew in each setUpHost; the helpers reach preferences, widgets and started activities
	 * through it.
	 */
	Application app;

	@Before
	public void setUpHost() throws IOException {
		// start() creates the server only once per JVM but sets the proxy properties on every
		// call, which undoes a serviceDown left by an earlier test.
		WeatherStub.start();
		app = RuntimeEnvironment.getApplication();
		// The parent of the worldcities database path plus a trailing slash, the same form
		// aFailedDatabaseCopyStopsTheApp builds for its own folder.
		AppConstants.databasePath = app.getDatabasePath("worldcities").getParent() + "/";
		// With this executor, doInBackground runs at once on the thread that calls execute; the
		// result is still posted to the paused main looper, so idle must run before onPostExecute
		// takes effect.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Runs every message queued on the paused main looper, including broadcasts and task results;
	 * call it after any step that posts work.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	/** Places one widget as the home screen does: ENABLED, then UPDATE. */
	int placeWidget() {
		// createWidget binds a new id to the MainActivity provider, and idle lets the provider's
		// broadcasts run before the id is returned.
		int widgetId = widgets().createWidget(MainActivity.class, R.layout.activity_main_fake);
		idle();
		return widgetId;
	}

	/** The widget as the home screen builds it anew from its last views, e.g. after a rotation. */
	View rebuiltWidget(int widgetId) {
		// Inflates again from the last RemoteViews only, so a test sees whether text and click
		// targets survive a rebuild.
		widgets().reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
		return widgets().getViewFor(widgetId);
	}

	/** Taps the view and names the activity that the tap started. */
	String startedBy(View view) {
		view.performClick();
		idle();
		// getNextStartedActivity removes the intent from the queue, so each call names the next
		// activity started; if the tap started none it gives null and this line throws.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	String widgetText(int widgetId, int viewId) {
		// Reads the views the shadow holds now, so the text reflects the latest updateAppWidget
		// for that id.
		return ((TextView) widgets().getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	/** Saves a chosen city and its weather, as a successful fetch leaves them. */
	void saveWeather(String city) {
		// valueKey set to true is the flag the dialog sets after a successful pick, as
		// pickingACitySavesItsWeatherAndRedrawsTheWidget checks.
		CityDialog.putBooleanPref(app, CityDialog.prefsFileName, CityDialog.valueKey, true);
		CityDialog.putStringPref(app, CityDialog.prefsFileName, CityDialog.cityKey, city);
		// 12.25, 9.25 and 13.25 are exact in binary, so tests compare them with a zero delta and
		// expect " 12.25°c", " 9.25°c" and " 13.25°c" on screen.
		CityDialog.putFloatPref(app, CityDialog.prefsFileName, CityDialog.temperatureKey, 12.25f);
		CityDialog.putFloatPref(app, CityDialog.prefsFileName, CityDialog.minKey, 9.25f);
		CityDialog.putFloatPref(app, CityDialog.prefsFileName, CityDialog.maxKey, 13.25f);
		// Humidity and speed are stored as strings; screens show them as "89 %" and "2 kph".
		CityDialog.putStringPref(app, CityDialog.prefsFileName, CityDialog.humidityKey, "89");
		CityDialog.putStringPref(app, CityDialog.prefsFileName, CityDialog.speedKey, "2");
		CityDialog.putStringPref(app, CityDialog.prefsFileName, CityDialog.descriptionKey, "Light rain");
		CityDialog.putStringPref(app, CityDialog.prefsFileName, CityDialog.iconKey, "10d");
	}

	String saved(String key) {
		// Tests also pass MenuActivity's and MainActivity's keys here, since they read what those
		// classes save through the same preferences file.
		return CityDialog.getStringPref(app, CityDialog.prefsFileName, key);
	}

	float savedFloat(String key) {
		return CityDialog.getFloatPref(app, CityDialog.prefsFileName, key);
	}

	/** Points the proxy at a closed port, so every fetch fails as when the service is down. */
	static void serviceDown() throws IOException {
		// Port 0 takes a free port, and the socket closes when the try ends, so that port refuses
		// connections and every plain-http fetch through the proxy fails.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	void goOffline() {
		// Marks every network the manager knows as DISCONNECTED, so whichever one the app checks
		// reports no connection.
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			shadowOf(manager).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Types into the field, then takes the first suggestion of its drop-down. */
	static void pickFirstSuggestion(AutoCompleteTextView input, String typed) {
		input.setText(typed);
		// showDropDown and idle let the adapter filter on the typed text before entry 0 is
		// selected; performCompletion then writes that suggestion into the field as a tap on it
		// would.
		input.showDropDown();
		idle();
		input.setListSelection(0);
		input.performCompletion();
	}

	/** The colour at the middle of the image, which tells the weather icons apart. */
	static int centreColour(ImageView image) {
		// Assumes the image holds a BitmapDrawable; any other drawable throws ClassCastException
		// here.
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
