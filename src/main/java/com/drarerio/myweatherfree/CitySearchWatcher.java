/*
 * Refills a CityDialog's city drop-down from the database each time the typed text changes,
 * replacing both the suggestion list and its adapter.
 */
package com.drarerio.myweatherfree;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

class CitySearchWatcher implements TextWatcher {

	final CityDialog owner;

	CitySearchWatcher(CityDialog ref) {
		owner = ref;
	}

	public void afterTextChanged(Editable s) {

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		owner.currentInput = owner.cityInputView.getText().toString();
		// Quotes are doubled so the typed text stays inside the SQL string literal
		owner.cursor = owner.database
				.query("select cityName from cities where cityName like '"
						+ owner.currentInput.replace("'", "''") + "%'  order by cityName ASC limit 3");
		// When nothing matches, the previous suggestions stay and are shown again by the new
		// adapter below.
		if (owner.cursor.getCount() > 0 && owner.cursor.moveToFirst()) {
			try {
				// The catch absorbs the case where suggestions has never been set.
				owner.suggestions.clear();
			} catch (Exception e) {

			}
			owner.suggestions = new ArrayList();
			do {
				owner.suggestions.add(owner.cursor.getString(0));
				Log.e("va", owner.cursor.getString(0));
			} while (owner.cursor.moveToNext());
		}
		owner.cursor.close();
		// Covers a first keystroke with no match, so the adapter is never built on a null list.
		if (owner.suggestions == null) {
			owner.suggestions = new ArrayList();
		}
		Log.e("length in ncurosr", owner.suggestions.size() + "");
		owner.suggestionAdapter = new ArrayAdapter(owner,
				android.R.layout.simple_list_item_1, owner.suggestions);
		owner.cityInputView.setAdapter(owner.suggestionAdapter);
	}
}
