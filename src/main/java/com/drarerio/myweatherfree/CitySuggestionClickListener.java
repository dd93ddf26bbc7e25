/*
 * Copies a tapped drop-down suggestion into the CityDialog text field and records it in
 * selectedItem.
 */
package com.drarerio.myweatherfree;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class CitySuggestionClickListener implements AdapterView.OnItemClickListener {

	final CityDialog owner;

	CitySuggestionClickListener(CityDialog ref) {
		owner = ref;
	}

	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		try {
			Log.e("Positon", parent.getItemAtPosition(position) + "");
			owner.selectedItem = (String) parent.getItemAtPosition(position);
			 // setText fires CitySearchWatcher again, which re-queries with the full chosen name.
			 owner.cityInputView.setText(owner.selectedItem);
		} catch (Exception e) {

		}

	}
}
