/*
 * Drives CityDialog as the widget opens it: a tap on a widget view fires its stored intent, and
 * Robolectric builds the dialog from the intent that tap started. Each test then types or picks a
 * city, presses okButton, and checks the toast, the saved preferences and the widget's views.
 * Expected weather values are those WeatherStub answers. serviceDown and goOffline make the fetch
 * fail in two ways with different outcomes.
 */
package com.drarerio.myweatherfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CityDialogTest extends AppTest {

	/** Opens CityDialog with a tap on the widget's view that leads to it. */
	private CityDialog open(int widgetId, int viewId) {
		widgets().getViewFor(widgetId).findViewById(viewId).performClick();
		// Must follow a tap that started CityDialog, since the started intent is taken off the
		// queue; setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(CityDialog.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
	}


	private void confirm(CityDialog dialog, String typed) {
		// Plain setText without picking a suggestion, so okButton reads exactly the typed text,
		// such as "" or "Atlantis".
		dialog.cityInputView.setText(typed);
		dialog.findViewById(R.id.okButton).performClick();
		idle();
	}

	@Test
	public void pickingACitySavesItsWeatherAndRedrawsTheWidget() {
		int widgetId = placeWidget();
		CityDialog dialog = open(widgetId, R.id.layoutFor);

		pickFirstSuggestion(dialog.cityInputView, "Kar");
		// "Kar" has one prefix match, which fills the field as picked.
		assertEquals("Karachi", dialog.cityInputView.getText().toString());
		dialog.findViewById(R.id.okButton).performClick();
		idle();

		assertTrue(dialog.isFinishing());
		assertTrue(CityDialog.getBooleanPref(app, CityDialog.prefsFileName, CityDialog.valueKey));
		assertEquals("Karachi", widgetText(widgetId, R.id.textview_City));
		// The reply's 18.5 shows as " 18.50°c": a leading space, two decimals, then °c.
		assertEquals(" 18.50°c", widgetText(widgetId, R.id.textview_Temp));
		assertEquals(" 15.50°c", widgetText(widgetId, R.id.Value_Min_Widget));
		assertEquals(" 19.00°c", widgetText(widgetId, R.id.Value_Max_Widget));
		assertEquals("Clear sky", widgetText(widgetId, R.id.descr_Text1));
		// Once a city is saved, the redrawn widget's layout view leads to MenuActivity.
		assertEquals(MenuActivity.class.getName(),
				startedBy(widgets().getViewFor(widgetId).findViewById(R.id.layout)));
	}

	@Test
	public void suggestionsArePrefixMatchesAtMostThreeInOrderAndANonMatchKeepsThem() {
		CityDialog dialog = open(placeWidget(), R.id.layoutFor);

		dialog.cityInputView.setText("sa");
		// "sa" matching "San Diego" shows the match ignores case; the list keeps this order and
		// holds at most three entries.
		assertEquals(Arrays.asList("San Diego", "San Francisco", "Santiago"), dialog.suggestions);
		dialog.cityInputView.setText("New");
		assertEquals(Arrays.asList("New Delhi", "New York"), dialog.suggestions);
		dialog.cityInputView.setText("New's");
		// A text that matches nothing leaves the previous suggestions in place rather than
		// emptying the list.
		assertEquals(Arrays.asList("New Delhi", "New York"), dialog.suggestions);
	}

	@Test
	public void anEmptyFieldOrNoNetworkOnlyToasts() {
		int widgetId = placeWidget();
		confirm(open(widgetId, R.id.layoutFor), "");
		assertEquals("Select the City", ShadowToast.getTextOfLatestToast());

		goOffline();
		confirm(open(widgetId, R.id.layoutFor), "Paris");
		assertEquals("Please make sure your interent is working before proceeding",
				ShadowToast.getTextOfLatestToast());
		// No saveWeather ran here, so the city key reads as empty; the offline attempt saved
		// nothing.
		assertEquals("", saved(CityDialog.cityKey));
	}

	@Test
	public void anUnknownCityRedrawsTheSavedValuesAndToasts() {
		saveWeather("Paris");
		int widgetId = placeWidget();

		// textview_City is the tap target the widget carries once a city is saved.
		confirm(open(widgetId, R.id.textview_City), "Atlantis");

		assertEquals("Select the City", ShadowToast.getTextOfLatestToast());
		// For an unknown city the saved Paris values stay and are drawn again on the widget.
		assertEquals("Paris", saved(CityDialog.cityKey));
		assertEquals("Paris", widgetText(widgetId, R.id.textview_City));
		assertEquals(" 12.25°c", widgetText(widgetId, R.id.textview_Temp));
		// performClick returns true only when a click listener ran, so this checks the rebuilt
		// update button still carries its intent.
		assertTrue(rebuiltWidget(widgetId).findViewById(R.id.update).performClick());
	}

	@Test
	public void aFailedFetchSavesNothingAndBringsBackTheUpdateButton() throws IOException {
		saveWeather("Paris");
		int widgetId = placeWidget();
		// The service goes down only after placing, so the widget is first drawn from saved values
		// with the service reachable.
		serviceDown();

		confirm(open(widgetId, R.id.textview_City), "Tokyo");

		assertEquals("Paris", saved(CityDialog.cityKey));
		View rebuilt = rebuiltWidget(widgetId);
		// After the failed fetch the update button is visible again in the views the widget was
		// last given.
		assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.update).getVisibility());
		assertTrue(rebuilt.findViewById(R.id.update).performClick());
	}
}
