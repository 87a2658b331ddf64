/*
 * Runs MainActivity under Robolectric against the server that TestServer.start returns, and checks
 * the weather and life-index texts of the Home tab. The weather comes from one of three sources: a
 * city stored in the "stepInfo" preferences, a city geocoded from a simulated location after
 * permission is granted, or a forecast cached this hour. The expected values are fetched from the
 * same server through get, so the tests compare the screen with the exact replies the app
 * received. AppPreferences.instance is a process-wide singleton. It is cleared around every test
 * so each activity reads the preferences as just written.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import app.media.AppPreferences;
import com.garrora.step.MainActivity;
import com.garrora.step.R;
import com.garrora.step.TestServer;

/** The Home tab's weather and life indices, from a stored city or from the phone's location. */
@RunWith(RobolectricTestRunner.class)
public class HomeWeatherTest {
    /**
     * Base URL of the server, set once for the class. Both the app and get use it.
     */
    private static String server;
    private ActivityController<MainActivity> controller;

    /** A geocoder that knows one place: the city the phone stands in. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static so a test can set the answer before the location arrives. The empty default means
         * any geocoding finds no city.
         */
        static List<Address> found = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present so the app goes on to call getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return found;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @Before
    public void freshProcess() {
        // The singleton must be cleared before the preference writes, or a later getInstance would
        // keep values loaded by the previous test. startProtoFlag is written before the activity
        // starts, so MainActivity reads it at creation.
        AppPreferences.instance = null;
        prefs().edit().putBoolean("startProtoFlag", true).commit();
    }

    @After
    public void close() {
        // Every test calls startMain, so controller is always set by the time this runs.
        controller.pause().stop().destroy();
        AppPreferences.instance = null;
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("stepInfo", Context.MODE_PRIVATE);
    }

    MainActivity startMain() {
        // setup takes the activity through create, start and resume. Idling then runs the work
        // those steps posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Lets the app's background calls finish (up to 10 s) and runs what they posted. */
    static void awaitWeather() throws InterruptedException {
        // 200 rounds of 50 ms cap the wait at about 10 s. The loop ends early once both weather
        // and life are stored. The extra 100 ms and the final idle let the UI updates posted after
        // that point run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AppPreferences p = AppPreferences.instance;
            if (p.weather != null && p.life != null) {
                break;
            }
            Thread.sleep(50);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject get(String path) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server + path).build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The Home tab shows the stand-in's forecast for the city and its sport index. */
    static void assertWeatherOf(MainActivity main, String city) throws Exception {
        // The first daily entry is the forecast the Home tab shows for today.
        JSONObject day = get("/v3/weather/daily.json?location=" + city + "&start=0&days=2")
                .getJSONArray("results").getJSONObject(0).getJSONArray("daily").getJSONObject(0);
        // The expected text is the day's text_day, a space, then low°/high°, followed by three
        // spaces.
        assertEquals(day.getString("text_day") + " " + day.getString("low") + "°/" + day.getString("high") + "°   ",
                text(main, R.id.tv_temperature));
        assertTrue(text(main, R.id.tvDate).startsWith(city + "  " + day.getString("date")));
        AppPreferences p = AppPreferences.instance;
        // The index request puts longitude before latitude, both taken from the preferences. This
        // check therefore depends on the app having stored the coordinates it queried with.
        JSONObject sport = get("/v7/indices/1d?type=0&location=" + p.longitude + "," + p.latitude)
                .getJSONArray("daily").getJSONObject(0);
        assertEquals(sport.getString("category") + "运动", text(main, R.id.tv_sport_category));
        assertEquals(sport.getString("text"), text(main, R.id.tv_sport_advice));
    }

    @Test
    public void aStoredCityBringsItsWeatherAndIndices() throws Exception {
        // A city stored before start lets the app fetch weather without asking for location.
        prefs().edit().putString("city", "梧州").commit();
        MainActivity main = startMain();
        awaitWeather();
        assertWeatherOf(main, "梧州");
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void allowingLocationFindsTheCityAndItsWeather() throws Exception {
        MainActivity main = startMain();
        TextView sport = main.findViewById(R.id.tv_sport_category);
        // With no city known, the sport category shows a prompt, and tapping it starts the
        // location flow.
        assertEquals("点击获取城市名称", sport.getText().toString());
        sport.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);

        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the result arrives, so the app can register for
        // location updates when it handles the result.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.CHINA);
        address.setLocality("柳州");
        address.setAdminArea("广西壮族自治区");
        // The geocoder answer must be in place before the simulated location is delivered, because
        // the lookup runs when the location arrives.
        CityGeocoder.found = Collections.singletonList(address);
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(24.33);
        here.setLongitude(109.41);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Delivers the location to the listeners the app registered after the grant. That starts
        // geocoding and the weather requests.
        shadowOf(locations).simulateLocation(here);
        awaitWeather();

        // The geocoded locality is written to the preferences, so later starts use the stored-city
        // path.
        assertEquals("柳州", prefs().getString("city", null));
        assertWeatherOf(main, "柳州");
    }
    @Test
    public void aForecastFetchedThisHourIsShownAtOnce() throws Exception {
        // The timestamp is cut to the hour in the same "yyyy-MM-dd HH" form stored under
        // weatherDate and lifeDate, so the cached replies count as fresh for the current hour.
        String hour = new java.text.SimpleDateFormat("yyyy-MM-dd HH").format(new java.util.Date());
        prefs().edit().putString("city", "梧州").putString("weatherDate", hour).putString("lifeDate", hour)
                .putString("weather", get("/v3/weather/daily.json?location=梧州&start=0&days=2").toString())
                .putString("life", get("/v7/indices/1d?type=0&location=" + (double) 111.27924f + "," + (double) 23.476778f).toString()).commit();
        // No awaitWeather here: the texts must already be set from the cache by the time startMain
        // returns.
        MainActivity main = startMain();
        assertWeatherOf(main, "梧州");
    }
}
