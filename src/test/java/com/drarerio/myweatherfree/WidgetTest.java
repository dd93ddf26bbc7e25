/*
 * Drives the widget provider MainActivity as a home screen would. Tests place widgets with and
 * without a saved city, tap their update button, and deliver a delete broadcast. They check the
 * widget's text and which activity or broadcast each view's stored intent starts. They also check
 * what stays saved when a fetch fails, returns no weather data or names an unknown city. One test
 * feeds MainWeatherTask's hooks directly.
 */
package com.drarerio.myweatherfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WidgetTest extends AppTest {

	private void tapUpdate(int widgetId) {
		// The update button sends a broadcast, so idle is needed for the provider to receive it
		// and for the fetch result to arrive.
		widgets().getViewFor(widgetId).findViewById(R.id.update).performClick();
		idle();
	}

	@Test
	public void placingWithoutCityCopiesTheDatabaseAndATapOpensCityDialog() {
		int widgetId = placeWidget();

		// Placing copies the city database to databasePath even with no city saved.
		assertTrue(new File(AppConstants.databasePath, "worldcities").isFile());
		assertEquals("Tap to Select City", widgetText(widgetId, R.id.textview_City));
		assertEquals(CityDialog.class.getName(),
				startedBy(widgets().getViewFor(widgetId).findViewById(R.id.layoutFor)));
	}

	@Test
	public void placingWithCityShowsTheSavedWeatherAndWiresItsTargets() {
		saveWeather("Paris");
		int widgetId = placeWidget();
		View widget = widgets().getViewFor(widgetId);

		assertEquals("Paris", widgetText(widgetId, R.id.textview_City));
		assertEquals(" 12.25°c", widgetText(widgetId, R.id.textview_Temp));
		assertEquals(" 9.25°c", widgetText(widgetId, R.id.Value_Min_Widget));
		assertEquals(" 13.25°c", widgetText(widgetId, R.id.Value_Max_Widget));
		assertEquals("Light rain", widgetText(widgetId, R.id.descr_Text1));
		assertEquals(Color.rgb(30, 136, 229), centreColour((ImageView) widget.findViewById(R.id.image_Weather)));
		// With a city saved, the city name leads to CityDialog to pick another and the layout
		// leads to MenuActivity.
		assertEquals(CityDialog.class.getName(), startedBy(widget.findViewById(R.id.textview_City)));
		assertEquals(MenuActivity.class.getName(), startedBy(widget.findViewById(R.id.layout)));
		widget.findViewById(R.id.update).performClick();
		// No idle here: the tap's broadcast is only recorded, and it is the first one the app sent
		// in this test.
		assertEquals(MainActivity.configureAction, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void updateButtonFetchesTheSavedCityAndRedrawsTheWidget() {
		saveWeather("London");
		int widgetId = placeWidget();

		tapUpdate(widgetId);

		// The expected values are those WeatherStub answers for London, e.g. 26.75 shown as "
		// 26.75°c" and speed 7.6 as "7.6 kph".
		assertEquals(" 26.75°c", widgetText(widgetId, R.id.textview_Temp));
		assertEquals(" 25.75°c", widgetText(widgetId, R.id.Value_Min_Widget));
		assertEquals(" 27.75°c", widgetText(widgetId, R.id.Value_Max_Widget));
		assertEquals("25 %", widgetText(widgetId, R.id.Value_Humidity_Widget));
		assertEquals("7.6 kph", widgetText(widgetId, R.id.Value_Speed_Widget));
		// The description is saved with its first letter capitalised.
		assertEquals("Shower rain", saved(MainActivity.descriptionKey));
		assertEquals("09d", saved(MainActivity.iconKey));
		assertEquals("London", widgetText(widgetId, R.id.textview_City));
		View rebuilt = rebuiltWidget(widgetId);
		assertEquals(MenuActivity.class.getName(), startedBy(rebuilt.findViewById(R.id.layout)));
		assertEquals(CityDialog.class.getName(), startedBy(rebuilt.findViewById(R.id.textview_City)));
		assertTrue(rebuilt.findViewById(R.id.update).performClick());
	}

	@Test
	public void updateButtonStillFetchesAfterTheAppProcessRestarted() {
		saveWeather("London");
		int widgetId = placeWidget();
		// Setting the static appContext to null puts the provider in a fresh process's state,
		// where that field is not yet set; the tap must still lead to a fetch.
		MainActivity.appContext = null;

		tapUpdate(widgetId);

		assertEquals(" 26.75°c", widgetText(widgetId, R.id.textview_Temp));
	}

	@Test
	public void aFailedOrUnreadableUpdateBringsBackTheUpdateButton() throws IOException {
		saveWeather("London");
		int widgetId = placeWidget();
		serviceDown();
		tapUpdate(widgetId);
		// After the failed fetch the progress bar is hidden again.
		assertEquals(View.INVISIBLE, widgets().getViewFor(widgetId).findViewById(R.id.progressBar1).getVisibility());

		// A reply with cod 200 but no main, wind or weather objects; the expected outcome is the
		// update button back and the saved temperature still 12.25.
		MainWeatherTask task = new MainWeatherTask(new MainActivity());
		task.onPreExecute();
		task.onPostExecute("{\"cod\":200,\"coord\":{}}");
		View rebuilt = rebuiltWidget(widgetId);
		assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.update).getVisibility());
		assertTrue(rebuilt.findViewById(R.id.update).performClick());
		// A zero delta works because 12.25 is stored exactly.
		assertEquals(12.25f, savedFloat(MainActivity.temperatureKey), 0);
	}

	@Test
	public void updateButtonForAnUnknownCityKeepsTheSavedValuesAndToasts() {
		saveWeather("Atlantis");
		int widgetId = placeWidget();

		tapUpdate(widgetId);

		assertEquals("Select the City", ShadowToast.getTextOfLatestToast());
		assertEquals(" 12.25°c", widgetText(widgetId, R.id.textview_Temp));
		assertEquals(12.25f, savedFloat(MainActivity.temperatureKey), 0);
		assertTrue(rebuiltWidget(widgetId).findViewById(R.id.update).performClick());
	}

	@Test
	public void removingAWidgetReachesOnDeletedOnlyWithAValidId() {
		// A one-slot array lets the anonymous subclass hand back the ids it got, since a captured
		// local must be effectively final.
		final int[][] deleted = new int[1][];
		MainActivity provider = new MainActivity() {
			@Override
			public void onDeleted(Context context, int[] appWidgetIds) {
				deleted[0] = appWidgetIds;
			}
		};
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);

		// An intent carrying INVALID_APPWIDGET_ID must not reach onDeleted, so deleted[0] stays
		// null.
		provider.onReceive(app, intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID));
		assertNull(deleted[0]);
		// putExtra replaces the earlier value on the same intent, so this delivery carries 7
		// alone, passed on as the array {7}.
		provider.onReceive(app, intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		assertArrayEquals(new int[] { 7 }, deleted[0]);
	}

	@Test
	public void aFailedDatabaseCopyStopsTheApp() throws Exception {
		// A regular file used as the database folder, so creating anything inside it fails.
		File notAFolder = new File(app.getFilesDir(), "file");
		notAFolder.getParentFile().mkdirs();
		notAFolder.createNewFile();
		AppConstants.databasePath = notAFolder.getPath() + "/";

		// The test expects onEnabled to turn the failed copy into an Error rather than return
		// normally.
		assertThrows(Error.class, () -> new MainActivity().onEnabled(app));
	}
}
