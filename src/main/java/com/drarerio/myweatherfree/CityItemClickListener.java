/*
 * Records the suggestion tapped in the city dropdown as the activity's pending city, which
 * CityConfirmClickListener copies into the selected city on OK.
 */
package com.drarerio.myweatherfree;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class CityItemClickListener
  implements AdapterView.OnItemClickListener
{
  final CitySearchClickListener2 searchListener;

  CityItemClickListener(CitySearchClickListener2 paramCitySearchClickListener2)
  {
    this.searchListener = paramCitySearchClickListener2;
  }

  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    try
    {
      Log.e("Positon", "" + paramAdapterView.getItemAtPosition(paramInt));
      // The cast relies on the adapter holding Strings, as every suggestion list built in this
      // package does.
      searchListener.activity.pendingCity = ((String)paramAdapterView.getItemAtPosition(paramInt));
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
