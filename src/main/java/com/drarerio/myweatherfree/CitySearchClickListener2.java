/*
 * Opens the city search dialog after resetting the activity's input and selection state. It looks
 * up the autocomplete field and gives it an empty suggestion adapter. It attaches a text watcher
 * that queries the city table, a tap listener that records the picked name, and an OK listener
 * that starts the fetch. Each of those listeners keeps a reference back to this object and reaches
 * the activity through its activity field.
 */
package com.drarerio.myweatherfree;

import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import java.util.ArrayList;

class CitySearchClickListener2
  implements View.OnClickListener
{
  final MenuActivity activity;

  CitySearchClickListener2(MenuActivity paramMenuActivity)
  {
    this.activity = paramMenuActivity;
  }

  public void onClick(View paramView)
  {
	  activity.cityInputView = ((AutoCompleteTextView)activity.customDialog.findViewById(R.id.autoCompleteTextView1));
	  // A threshold of 1 lets the dropdown appear after a single typed character.
	  activity.cityInputView.setThreshold(1);
	  activity.cityInputView.setDropDownBackgroundResource(R.color.autocomplete_background_color);
	  // The list starts empty, and CitySearchTextWatcher replaces both the list and the adapter as
	  // the user types.
	  activity.suggestions = new ArrayList();
	  activity.cityInputView.setText("");
	  activity.pendingCity = "";
	  activity.selectedCity = "";
	  // A new city is chosen here, so WeatherFetchTask saves its name.
	  activity.hasCity = false;
	  activity.suggestionAdapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, activity.suggestions);
	  activity.cityInputView.addTextChangedListener(new CitySearchTextWatcher(this));
	  Log.e("Countries", "" + activity.suggestions.size());
	  activity.cityInputView.setAdapter(activity.suggestionAdapter);
	  Button btn_ok_dialog = (Button)activity.customDialog.findViewById(R.id.ok_Button);
	  activity.cityInputView.setOnItemClickListener(new CityItemClickListener(this));
	  btn_ok_dialog.setOnClickListener(new CityConfirmClickListener(this));
	  activity.customDialog.show();
  }
}
