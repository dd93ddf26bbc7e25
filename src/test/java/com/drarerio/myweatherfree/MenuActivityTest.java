package com.drarerio.myweatherfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import weatherstub.WeatherStub;

public class MenuActivityTest extends AppTest {

	private MenuActivity open() {
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	private static String text(MenuActivity menu, int viewId) {
		return ((TextView) menu.findViewById(viewId)).getText().toString();
	}

	private static void click(MenuActivity menu, int viewId) {
		menu.findViewById(viewId).performClick();
		idle();
	}

	private static void changeCity(MenuActivity menu, String typed) {
		click(menu, R.id.button_ChangeCity);
		// customDialog is read right after the button_ChangeCity click; its field and ok_Button
		// ids differ from CityDialog's.
		pickFirstSuggestion((AutoCompleteTextView) menu.customDialog.findViewById(R.id.autoCompleteTextView1), typed);
		menu.customDialog.findViewById(R.id.ok_Button).performClick();
		idle();
	}

	@Test
	public void resumingShowsTheSavedWeatherAndPushesItToTheWidget() {
		saveWeather("Rio de Janeiro");
		int widgetId = placeWidget();
		MenuActivity menu = open();

		assertEquals("Rio de Janeiro", text(menu, R.id.textview_City));
		assertEquals(50, menu.findViewById(R.id.textview_City).getPaddingLeft());
		assertEquals(" 12.25°c", text(menu, R.id.textview_Temp_menu));
		assertEquals(" 9.25°c", text(menu, R.id.Value_Min));
		assertEquals(" 13.25°c", text(menu, R.id.Value_Max));
		assertEquals("89 %", text(menu, R.id.Value_Humidity));
		assertEquals("2 kph", text(menu, R.id.Value_Speed));
		assertEquals("Light rain", text(menu, R.id.descr_Text));
		assertEquals(Color.rgb(30, 136, 229), centreColour(menu.weatherImage));
		assertEquals(1, ((ViewGroup) menu.findViewById(R.id.adLayout)).getChildCount());
		// Resuming pushes humidity and speed to the widget too, built from the stored "89" and
		// "2".
		assertEquals("89 %", widgetText(widgetId, R.id.Value_Humidity_Widget));
		assertEquals("2 kph", widgetText(widgetId, R.id.Value_Speed_Widget));
		assertTrue(rebuiltWidget(widgetId).findViewById(R.id.update).performClick());
	}

	@Test
	public void updateFetchesTheSavedCityAndRefreshesScreenAndWidget() {
		saveWeather("New York");
		int widgetId = placeWidget();
		MenuActivity menu = open();

		click(menu, R.id.button_Update);

		// The progress dialog shown for the fetch is closed once idle has run onPostExecute.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("New York", text(menu, R.id.textview_City));
		assertEquals(" 13.00°c", text(menu, R.id.textview_Temp_menu));
		assertEquals(" 10.00°c", text(menu, R.id.Value_Min));
		assertEquals(" 13.50°c", text(menu, R.id.Value_Max));
		assertEquals(" 13.00°c", widgetText(widgetId, R.id.textview_Temp));
		// Update saves under the city key the same name it fetched for.
		assertEquals("New York", saved(MenuActivity.cityKey));
		assertTrue(rebuiltWidget(widgetId).findViewById(R.id.update).performClick());
	}

	@Test
	public void aFailedFetchClosesTheProgressDialogAndSavesNothing() throws IOException {
		saveWeather("New York");
		MenuActivity menu = open();
		serviceDown();
		click(menu, R.id.button_Update);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// WeatherStub.start restores the proxy port, so this Update works; the change of city
		// after it then fails with the service down again, which covers the change-city path as
		// well.
		WeatherStub.start();
		click(menu, R.id.button_Update);
		serviceDown();
		changeCity(menu, "Tok");

		assertEquals("New York", saved(MenuActivity.cityKey));
		assertEquals("New York", text(menu, R.id.textview_City));
	}

	@Test
	public void updateForAnUnknownCityKeepsTheScreenAndToasts() {
		saveWeather("Atlantis");
		int widgetId = placeWidget();
		MenuActivity menu = open();

		click(menu, R.id.button_Update);

		assertEquals("Select the City", ShadowToast.getTextOfLatestToast());
		assertEquals(" 12.25°c", text(menu, R.id.textview_Temp_menu));
		// A zero delta works because 12.25 is stored exactly; the unknown city left it unchanged.
		assertEquals(12.25f, savedFloat(MenuActivity.temperatureKey), 0);
		assertTrue(rebuiltWidget(widgetId).findViewById(R.id.update).performClick());
	}

	@Test
	public void changeCityAfterAnUpdateOnAFirstStartSavesTheNewCity() {
		saveWeather("Paris");
		MenuActivity menu = open();
		click(menu, R.id.button_Update);

		changeCity(menu, "Tok");

		assertFalse(menu.customDialog.isShowing());
		assertEquals("Tokyo", saved(MenuActivity.cityKey));
		assertEquals("Tokyo", text(menu, R.id.textview_City));
		// Screen and preferences both switch to the picked suggestion, with Tokyo's temperature in
		// the usual " 31.25°c" form.
		assertEquals(" 31.25°c", text(menu, R.id.textview_Temp_menu));
	}

	@Test
	public void changeCityWithoutNetworkOnlyToasts() {
		saveWeather("Paris");
		MenuActivity menu = open();
		goOffline();

		changeCity(menu, "Tok");

		assertEquals("Please make sure your interent is working before proceeding",
				ShadowToast.getTextOfLatestToast());
		// Offline, the change is refused before any fetch, so Paris stays saved.
		assertEquals("Paris", saved(MenuActivity.cityKey));
	}

	@Test
	public void aReplyIsSavedUnderItsKeysWithTheLastWeatherEntryCapitalised() throws Exception {
		MenuActivity menu = open();
		// Calling the hooks directly skips the network: onPreExecute, then onPostExecute with the
		// reply body as a string.
		WeatherFetchTask task = new WeatherFetchTask(menu);
		task.onPreExecute();
		// The reply has two weather entries; the expected values show the last one is kept, with
		// "light rain" saved as "Light rain" and icon "10n".
		task.onPostExecute("{\"cod\":200,\"coord\":{},\"wind\":{\"speed\":3.5},"
				+ "\"main\":{\"temp\":20.5,\"temp_min\":18,\"temp_max\":22,\"humidity\":40},"
				+ "\"weather\":[{\"icon\":\"01d\",\"description\":\"clear sky\",\"main\":\"Clear\"},"
				+ "{\"icon\":\"10n\",\"description\":\"light rain\",\"main\":\"Rain\"}]}");

		assertEquals(20.5f, savedFloat(MenuActivity.temperatureKey), 0);
		assertEquals(18f, savedFloat(MenuActivity.minKey), 0);
		assertEquals(22f, savedFloat(MenuActivity.maxKey), 0);
		assertEquals("40", saved(MenuActivity.humidityKey));
		assertEquals("3.5", saved(MenuActivity.speedKey));
		// Numbers are saved from the reply as they are: 3.5 becomes "3.5", 40 becomes "40", and 18
		// becomes 18f.
		assertEquals("Light rain", saved(MenuActivity.descriptionKey));
		assertEquals("10n", saved(MenuActivity.iconKey));
	}

	@Test
	public void theCopyrightTextOpensTheWebsite() {
		click(open(), R.id.copyRightText);

		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// getDataString gives the URI back as text, so it must equal websiteUrl as written.
		assertEquals(AppConstants.websiteUrl, intent.getDataString());
	}
}
