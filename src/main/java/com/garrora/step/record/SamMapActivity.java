/*
 * Shows a stored record in a 3-D Cesium scene inside a WebView. onCreate enables JavaScript, loads
 * the local cesium_map.html asset, exposes a MapJsBridge to the page as "Android", reads the
 * record by id from the database, decodes its path into TrailPoints and map Points, and starts a
 * MapLoadTimer with the loading bar shown. The play toggle drives a PlaybackTimerTask over points,
 * and flyCameraTo sends camera moves to the page as script. The popup menu opens another activity
 * for the same record, and onDestroy cancels both timers and destroys the WebView.
 */
package com.garrora.step.record;

import app.db.RecordDao;

import app.callback.PlaybackTimerTask;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.media.AppPreferences;

import java.util.ArrayList;
import java.util.Timer;

import app.telemetry.CallbackHandler;

import app.map.MapLoadTimer;

import app.records.ScriptRunTask;
import app.records.MapJsBridge;
import app.records.RecordItem;

import android.content.Intent;
import android.view.MenuItem;

import android.widget.PopupMenu;
import com.garrora.step.share.MapRecorderActivity;

import app.geo.GeoUtils;

import app.trail.TrailPoint;

import org.maplibre.geojson.Point;

import com.garrora.step.R;

public class SamMapActivity extends Activity implements View.OnClickListener {
	public ArrayList<Point> points = new ArrayList<>();
	public TextView titleView;
	public ToggleButton playToggle;
	public TextView menuView;

	public SamMapActivity activity;
	public RecordItem record;
	/**
	 * Decoded from record.path in onCreate; points is built from it.
	 */
	public ArrayList<TrailPoint> pathPoints;
	/** The drawn track as flat longitude, latitude, height triples for Cesium. */
	public final ArrayList pathCoordinates = new ArrayList();
	public int recordId;
	public Timer playTimer;
	public int pointIndex = 0;
	public WebView webView;
	public ProgressBar loadingBar;
	public ProgressBar progressBar;

	public boolean isPlaying = false;
	public final ArrayList<String> delIds = new ArrayList<>();
	public final CallbackHandler callbackHandler = new CallbackHandler(5);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map2);
		activity = this;
		AppPreferences.getInstance(this);
		titleView = findViewById(R.id.tvTitle);
		playToggle = findViewById(R.id.play);
		menuView = findViewById(R.id.record_menu);
		loadingBar = (ProgressBar) findViewById(R.id.pb);
		progressBar = (ProgressBar) findViewById(R.id.Progress);

		findViewById(R.id.back).setOnClickListener(this);
		menuView.setOnClickListener(this);
		playToggle.setOnClickListener(this);
		titleView.setOnClickListener(this);

		webView = findViewById(R.id.webview);

		// 启用 JavaScript
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// 加载本地 HTML 文件
		webView.loadUrl("file:///android_asset/cesium_map.html");
		webView.addJavascriptInterface(new MapJsBridge(this), "Android");
		if (getIntent() != null) {
			// record.path holds the encoded path that saveRecord writes to the "pathline"
			// column.
			recordId = getIntent().getIntExtra("record_id", -1);
			RecordDao dao = new RecordDao(getApplicationContext(), 21);
			dao.open();
			record = dao.getRecordById(recordId);

			dao.close();
			pathPoints = GeoUtils.parsePoints(record.path);
			String fileName = record.name;
			titleView.setText(fileName);
			points = GeoUtils.toPoints(pathPoints);
		}
		loadingBar.setVisibility(android.view.View.VISIBLE);
		// Assigned only here, and onDestroy cancels it without a null check, so this line must
		// stay reachable.
		loadTimer = new MapLoadTimer(this);
		loadTimer.start();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (playTimer != null) playTimer.cancel();
		webView.destroy();
		loadTimer.cancel();
	}

	public MapLoadTimer loadTimer;

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds a Cesium camera.flyTo call with the destination in longitude, latitude, height order
	 * as fromDegrees takes it, heading 0° and pitch -15° so the view looks slightly down; posting
	 * to the WebView runs it on the UI thread.
	 */
	public final void flyCameraTo(double lat, double lng, double altitude) {
		final String jsCode =
				"   viewer.camera.flyTo({" +
				"destination: Cesium.Cartesian3.fromDegrees(" + lng + ", " + lat + ", " + altitude + ")," +
				"orientation: {" +
				"heading: Cesium.Math.toRadians(0.0)," +
				"pitch: Cesium.Math.toRadians(-15.0)," +
				"roll: Cesium.Math.toRadians(0)" +
				"}" +
				"});";

		webView.post(new ScriptRunTask(this, jsCode, 1));
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.back) {
			this.finish();
		} else if (id == R.id.play) {
			if (playToggle.isChecked()) {
				if (points.isEmpty()) return;
				int numberPoints = points.size();
				// Integer division aims at about 5 seconds per run with a 10 ms floor: 250 points
				// tick every 20 ms, while 1000 points give 5, raised to 10, so that run takes 10
				// s.
				int interval = 5000 / numberPoints;
				if (interval < 10) interval = 10;
				Log.d("ContentValues", "total:" + (numberPoints * interval) + "  interval:" + interval);
				pointIndex = 0;

				// A cancelled java.util.Timer cannot be scheduled again, so each start makes a new
				// one and unchecking the toggle cancels it.
				playTimer = new Timer();
				playTimer.schedule(new PlaybackTimerTask(4, this), 0, interval);
			} else {
				if (playTimer != null) playTimer.cancel();
			}
		} else if (id == R.id.record_menu) {
			showMenu(menuView);
		}
	}

	public void showMenu(View view) {
		PopupMenu fabMenu = new PopupMenu(activity, view);
		fabMenu.inflate(R.menu.menu_poimenu);
		fabMenu.show();
		fabMenu.setOnMenuItemClickListener(this::onMenuItem);
	}

	/**
	 * The 3-D view's menu: the fly-over video is made from here (MapRecorderActivity); uploading,
	 * sharing and exporting run on the walk's map view, RecordShowActivity, which opens for them.
	 */
	public final boolean onMenuItem(MenuItem item) {
		// Only the menu_video item opens MapRecorderActivity; every other item opens
		// RecordShowActivity, both with this record_id.
		Intent intent = new Intent(this, item.getItemId() == R.id.menu_video ? MapRecorderActivity.class : RecordShowActivity.class);
		intent.putExtra("record_id", recordId);
		startActivity(intent);
		return true;
	}
}
