/*
 * Handles the city dialog's OK button. It copies the suggestion the user tapped into the
 * activity's selected city and builds the current-weather query URL from it. When the network is
 * up, it then starts WeatherFetchTask. The dialog is dismissed whether or not a fetch starts,
 * unless something throws first. All state is reached through the activity held by the
 * CitySearchClickListener2 that created this listener.
 */
package com.drarerio.myweatherfree;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

class CityConfirmClickListener
  implements View.OnClickListener
{
  final CitySearchClickListener2 searchListener;

  CityConfirmClickListener(CitySearchClickListener2 paramCitySearchClickListener2)
  {
    this.searchListener = paramCitySearchClickListener2;
  }

  public void onClick(View paramView)
  {
    Log.e("boolean", "" + searchListener.activity.hasCity);
    try
    {
      // pendingCity is set only by a suggestion tap in CityItemClickListener and is emptied when
      // the dialog opens, so without a tap the selected city is empty.
      searchListener.activity.selectedCity = searchListener.activity.pendingCity;
      Log.e("Stoer cith", searchListener.activity.selectedCity);
      // The URL goes into a static field that WeatherFetchTask.doInBackground reads, so it must be
      // set before the task is executed.
      MenuActivity.weatherUrl = "http://api.openweathermap.org/data/2.5/weather?q=" + MenuActivity.urlEncode(searchListener.activity.selectedCity) + "&mode=json&units=metric";
      Log.e("Url", MenuActivity.weatherUrl);
      if (searchListener.activity.isNetworkConnected())
      {
        if (!searchListener.activity.pendingCity.equals(null))
        {
          Log.e("auto", searchListener.activity.pendingCity);
          new WeatherFetchTask(searchListener.activity).execute(new Void[0]);
        }
        else
        {
          Toast.makeText(MenuActivity.appContext, "Select the City",
              Toast.LENGTH_SHORT).show();
        }
      }
      else
      {
        Toast.makeText(MenuActivity.appContext, "Please make sure your interent is working before proceeding",
            Toast.LENGTH_LONG).show();
      }
      searchListener.activity.customDialog.dismiss();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
