/*
 * A JUnit entry point rather than a check. It places one widget, builds MenuActivity through
 * resume and runs the queued work. Then it walks both view trees and prints every TextView with
 * text as its resource entry name and that text.
 */
package com.drarerio.myweatherfree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start, not a test: hosts the app as a phone would. It places one widget as the home screen
 * does, opens MenuActivity as the launcher does, and prints what the main screen and the widget
 * show. Run it with: mvn -B -q test -Dtest=Start
 */
public class Start extends AppTest {

	@Test
	public void start() {
		int widgetId = placeWidget();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		idle();
		System.out.println("Main screen:");
		print(menu.findViewById(android.R.id.content));
		System.out.println("Widget:");
		print(widgets().getViewFor(widgetId));
	}

	private void print(View view) {
		// Empty TextViews and other leaf views print nothing; a TextView with text but no id would
		// make getResourceEntryName throw.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + app.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
