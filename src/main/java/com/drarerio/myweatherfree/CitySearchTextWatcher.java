/*
 * Refreshes the city suggestions on every text change. It queries the activity's cities table for
 * at most three names starting with the typed text, sorted ascending. It rebuilds the suggestion
 * list from the cursor and attaches a new ArrayAdapter to the autocomplete field. The other two
 * callbacks do nothing.
 */
package com.drarerio.myweatherfree;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

class CitySearchTextWatcher
  implements TextWatcher
{
  final CitySearchClickListener2 searchListener;

  CitySearchTextWatcher(CitySearchClickListener2 paramCitySearchClickListener2)
  {
    this.searchListener = paramCitySearchClickListener2;
  }

  public void afterTextChanged(Editable paramEditable)
  {
  }

  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
	  searchListener.activity.currentInput = searchListener.activity.cityInputView.getText().toString();
	  // quotes are doubled so the typed text stays inside the SQL string literal
	  searchListener.activity.cursor = searchListener.activity.database.query("select cityName from cities where cityName like '" + searchListener.activity.currentInput.replace("'", "''") + "%'  order by cityName ASC limit 3");
	  // When no row matches, the earlier suggestions list is kept and re-wrapped below, so the
	  // dropdown can still offer the last matches, for example names from a shorter prefix.
	  if ((searchListener.activity.cursor.getCount() > 0) && (searchListener.activity.cursor.moveToFirst()))
	  {
	    try
	    {
	      // Clearing empties the list that the current adapter still holds before a new list
	      // replaces it; any exception here is ignored.
	      searchListener.activity.suggestions.clear();
	    }
	    catch (Exception localException)
	    {
	    }
	    searchListener.activity.suggestions = new ArrayList();
	    do
	    {
	      // Column 0 is cityName, the only column selected.
	      searchListener.activity.suggestions.add(searchListener.activity.cursor.getString(0));
	      Log.e("va", searchListener.activity.cursor.getString(0));
	    }
	    while (searchListener.activity.cursor.moveToNext());
	  }
	  // The cursor is closed on both paths, matched or not, before the adapter is rebuilt.
	  searchListener.activity.cursor.close();
	  Log.e("length in ncurosr", "" + searchListener.activity.suggestions.size());
	  // A new adapter is needed because the field's old adapter still refers to the replaced list
	  // object.
	  searchListener.activity.suggestionAdapter = new ArrayAdapter(searchListener.activity, android.R.layout.simple_list_item_1, searchListener.activity.suggestions);
	  searchListener.activity.cityInputView.setAdapter(searchListener.activity.suggestionAdapter);
  }
}
