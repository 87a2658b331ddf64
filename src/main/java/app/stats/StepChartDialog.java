/*
 * Reads daily step records from the database and shows them as a bar chart with a 7-day and a
 * 30-day view. onCreate builds both BarData sets, averages and goal counts up front and stores
 * them in fields. StepChartClickListener can then switch views without querying again. Bars sit at
 * x positions equal to day indices, which AxisLabelFormatter turns into dates. host, used to open
 * StepsChartDialog, is not assigned here.
 */
package app.stats;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.W;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.BarChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.db.RecordDao;
import app.marker.StepsMarkerView;
import app.media.AppPreferences;
import app.media.MediaUtils;
import app.records.IntPair;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;

public final class StepChartDialog extends Dialog {
	
	public BarChart chart;
   /**
    * One less than the current day index, so the bar labelled "昨日" is the previous day.
    */
   public int todayIndex;
   public FragmentActivity host;
	public AppPreferences settings;
	
	/**
	 * Both sets are built in onCreate; the chart starts on the 7-day set.
	 */
	public BarData sevenDayData;
	public BarData thirtyDayData;
	
	/**
	 * Kept as text so the click listener can restore them when the view switches.
	 */
	public String sevenDayAvg;
	public String sevenDayCount;
	public String thirtyDayAvg;
	public String thirtyDayCount;
	
	public TextView avgValueView;
	public TextView countValueView;
	public TextView targetView;
	public TextView avgLabelView;

	public StepChartDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492966);
		
		chart = (BarChart) findViewById(2131296346);
		// clear any previous chart data
		chart.mData = null;
		chart.mOffsetsCalculated = false;
		chart.mIndicesToHighlight = null;
		chart.mChartTouchListener.mLastHighlighted = null;
		chart.invalidate();
		
		chart.setScaleYEnabled(false);
		
		chart.getDescription().mEnabled = false;
		
		final AxisBase xAxis = chart.getXAxis();
		xAxis.mGranularity = 1.0f;
		xAxis.mGranularityEnabled = true;
		
		final AxisBase yAxisleft = chart.getAxisLeft();

		chart.getAxisRight().mEnabled = false;
		
		// let the left axis start at zero
		yAxisleft.mCustomAxisMin = true;
		yAxisleft.mAxisMinimum = 0.0f;
		yAxisleft.mAxisRange = Math.abs(yAxisleft.mAxisMaximum - 0.0f);
		
		todayIndex = MediaUtils.getCurrentDayIndex() - 1;
		
		xAxis.mAxisValueFormatter = new AxisLabelFormatter(this);
		
		MarkerView mv = new StepsMarkerView(this.getContext());
		mv.setChartView(this.chart);
		chart.setMarker(mv);
		
		RadioButton sevenDay = findViewById(2131297039);
		RadioButton thirtyDay = findViewById(2131296655);
		
		avgValueView = findViewById(2131296924);
		countValueView = findViewById(2131296989);
		targetView = findViewById(2131296997);
		avgLabelView = findViewById(2131296928);

		findViewById(2131296964).setOnClickListener(new StepChartClickListener(this, 0));
		sevenDay.setOnClickListener(new StepChartClickListener(this, 1));
		thirtyDay.setOnClickListener(new StepChartClickListener(this, 2));
		
		settings = AppPreferences.getInstance(this.getContext());
		
		RecordDao dao = new RecordDao(this.getContext(), 20);
		// The database stays open until the helper is closed after both reads.
		dao.database = dao.helper.getWritableDatabase();
		
		int today = MediaUtils.getCurrentDayIndex();
		int startIndex7Day = today - 7;
		// Each IntPair carries a day index in start and that day's steps in end, as the loops
		// below read them.
		List<IntPair> sevenDays = dao.getRecordsFrom(startIndex7Day);
		
		List<IntPair> thirtyDays = new ArrayList<IntPair>();
		// All records, ordered by date; id and weight are read and discarded.
		Cursor cursor = dao.database.query("record", new String[] { "id", "steps", "date", "weight" }, null, null, null, null, "date");
		while (cursor.moveToNext()) {
			IntPair record = new IntPair();
			int idIndex = cursor.getColumnIndex("id");
			cursor.getInt(idIndex);
			int stepIndex = cursor.getColumnIndex("steps");
			record.end = cursor.getInt(stepIndex);
			int dateIndex = cursor.getColumnIndex("date");
			record.start = cursor.getInt(dateIndex);
			int weightIndex = cursor.getColumnIndex("weight");
			cursor.getInt(weightIndex);
			thirtyDays.add(record);
		}
		cursor.close();
		
		dao.helper.close();
		
		ArrayList<BarEntry> sevenYVals = new ArrayList<BarEntry>();
		// With no records, seven zero bars cover today-7 to today-1.
		if (sevenDays.isEmpty()) {
			for (int j = 7; j > 0; j--) {
				sevenYVals.add(new BarEntry(today - j, 0.0f));
			}
		} else if (sevenDays.get(0).start > startIndex7Day) {
			int firstIndex = sevenDays.get(0).start;
			for (int k = startIndex7Day; k < firstIndex; k++) {
				sevenYVals.add(new BarEntry(k, 0.0f));
			}
		}
		
		int sevenTotal = 0;
		int sevenGoal = 0;
		for (int i = 0; i < sevenDays.size(); i++) {
			int index = sevenDays.get(i).start;
			int step = sevenDays.get(i).end;
			sevenYVals.add(new BarEntry(index, step));
			// A day counts toward the goal when its steps reach the target, inclusive.
			if (step >= settings.targetStep) sevenGoal++;
			sevenTotal += step;
		}
		
		// Integer division by 7, whatever the number of records: 3 recorded days summing 21000
		// give 3000.
		int sevenAvgStep = sevenTotal / 7;
		if (!sevenDays.isEmpty()) {
			IntPair last = (IntPair) W.f(1, sevenDays);
			if (last.start == todayIndex) {
				int step2 = last.end;
			}
		}
		
		BarDataSet sevenDataSet = new BarDataSet(sevenYVals, "7天步数");
		
		sevenDayData = new BarData(sevenDataSet);
		
		chart.setData(sevenDayData);
		chart.invalidate();
		
		ArrayList<BarEntry> thirtyYVals = new ArrayList<BarEntry>();
		if (thirtyDays.isEmpty()) {
			for (int j = 7; j > 0; j--) {
				thirtyYVals.add(new BarEntry(today - j, 0.0f));
			}
		}
		
		int thirtyTotal = 0;
		int thirtyGoal = 0;
		// Every record is plotted, but only days from today-30 on add to the total and the goal
		// count.
		for (int i = 0; i < thirtyDays.size(); i++) {
			int index = thirtyDays.get(i).start;
			int step = thirtyDays.get(i).end;
			thirtyYVals.add(new BarEntry(index, step));
			if (index >= today - 30) {
				if (step >= settings.targetStep) thirtyGoal++;
				thirtyTotal += step;
			}
		}
		
		// Also divided by a fixed 30, with the remainder dropped.
		int thirtyAvgStep = thirtyTotal / 30;
		
		Calendar calendar7 = Calendar.getInstance();
		calendar7.add(5, -1);
		calendar7.get(2);
		calendar7.get(5);
		calendar7.add(5, -6);
		calendar7.get(2);
		calendar7.get(5);
		calendar7.add(5, -23);
		calendar7.get(2);
		calendar7.get(5);
		
		BarDataSet thirtyDataSet = new BarDataSet(thirtyYVals, "总步数");
		
		thirtyDayData = new BarData(thirtyDataSet);
		
		sevenDayAvg = "" + sevenAvgStep;
		thirtyDayAvg = "" + thirtyAvgStep;
		// The views start on the 7-day figures, which match the chart.
		avgValueView.setText(sevenDayAvg);
		sevenDayCount = "" + sevenGoal;
		countValueView.setText(sevenDayCount);
		thirtyDayCount = "" + thirtyGoal;
		targetView.setText("" + settings.targetStep);
	}

}
