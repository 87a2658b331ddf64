/*
 * Caches a weather reply and opens a trail on long press for HomeFragment. onResponse stores the
 * body under weather and the fetch day under weatherDate in the fragment's AppPreferences, then
 * posts message 0 to dataListener. onItemLongClick opens the trail at the pressed index in
 * TrailTShowActivity.
 */
package app.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.media.AppPreferences;
import app.trail.ItemListener;

import com.garrora.step.trail.TrailTShowActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class WeatherCallback implements Callback, ItemListener {

    public final HomeFragment fragment;

    public WeatherCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(int i) {

    }

    @Override
    public final void onResponse(Call httpCall, Response response) throws IOException {
        // When the response is not successful, nothing is stored and no message is sent.
        if (!response.isSuccessful()) {
            response.close();
            return;
        }
        // string() consumes and closes the body, so it is read only once.
        String responseStr = response.body().string();
        Log.d("ContentValues", "\nHttp weather responseStr:" + responseStr);
        HomeFragment homeFragment = fragment;
        AppPreferences stepData = homeFragment.stepData;
        // apply() writes to disk asynchronously; the in-memory fields are set at once.
        String weatherDate = stepData.weatherDate = homeFragment.sdf.format(new Date());
        SharedPreferences.Editor editor = stepData.preferences.edit();
        editor.putString("weatherDate", weatherDate);
        editor.apply();
        AppPreferences stepData2 = homeFragment.stepData;
        stepData2.weather = responseStr;
        SharedPreferences.Editor editor2 = stepData2.preferences.edit();
        editor2.putString("weather", responseStr);
        editor2.apply();
        // onResponse runs on OkHttp's background thread, so the screen is updated through the
        // handler with message 0.
        homeFragment.dataListener.sendEmptyMessage(0);
    }

    @Override
    public final void onFailure(Call httpCall, IOException e) {
        // A failure is only logged; the cached weather and the screen stay unchanged.
        Log.e("ContentValues", e.toString());
    }

    @Override
    public final void onItemLongClick(final int n) {
        Intent intent = new Intent(this.fragment.getContext(), TrailTShowActivity.class);
        // selectedTab 1 picks todayList and any other tab picks weekList, the same choice the
        // scroll loader makes; n must be a valid index into that list.
        if (this.fragment.selectedTab == 1) {
            intent.putExtra("info", (Serializable) this.fragment.todayList.get(n));
        } else {
            intent.putExtra("info", (Serializable) this.fragment.weekList.get(n));
        }
        intent.putExtra("from", "search");
        // The activity is started for a result with request code 1, so the fragment's
        // onActivityResult sees its return.
        this.fragment.startActivityForResult(intent, 1);
    }

}
