/*
 * Dialog with two modes, fixed by the chosen constructor. Mode 0 turns a list of trail points into
 * a bar chart of altitude per point, collects the cumulative distance to each point into data for
 * the chart's marker, and prints average, highest and lowest altitude. Mode 1 shows a province,
 * city and division picker. It builds the area tree from the area.json asset once into the static
 * AreaRegistry.areas, preselects the names given to the constructor and passes the picker to a
 * ClickHandler on confirm. The Object fields change type between modes, so each cast depends on
 * mode.
 */
package app.stats;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.area.AreaRegistry;
import app.marker.TrendMarkerView;
import app.media.ClickHandler;
import app.region.AreaNode;
import app.trail.TrailPoint;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.components.AxisBase;
import formatter.XAxisFormatter;
import app.geo.GeoUtils;
import top.defaults.view.DivisionPickerView;
import top.defaults.view.PickerView;

public final class AreaAltitudeDialog extends Dialog {

   public final int mode; // 0: altitude, 1: division

   /**
    * Mode 0 only: one cumulative distance per trail point, in point order; stays null in mode 1.
    */
   public Object data;

   /**
    * Strings from the constructor in mode 1; in mode 0 onCreate replaces city with the BarChart
    * and province with the summary TextView.
    */
   public Object city;
   public Object province;
   /**
    * The trail point list in mode 0, the division name to preselect in mode 1.
    */
   public final Object payload;
   
   public AreaAltitudeDialog(Activity activity, List<TrailPoint> pts) {
      super(activity, 2131952755);
      mode = 0;
      data = new ArrayList<Double>();
      payload = pts;
   }
   
   public AreaAltitudeDialog(Context context, String prov, String cit, String div) {
      super(context, 2131952755);
      mode = 1;
      province = prov;
      city = cit;
      payload = div;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {

      TextView distance_view;
      
      switch (mode) {

         case 0: // altitude
            super.onCreate(savedInstanceState);
            setContentView(2131492958);
            setCanceledOnTouchOutside(true);

            List<TrailPoint> pts = (List<TrailPoint>) payload;
            
            city = (BarChart) findViewById(2131296346);
            // clear any previous chart data
            ((BarChart) city).mData = null;
            ((BarChart) city).mOffsetsCalculated = false;
            ((BarChart) city).mIndicesToHighlight = null;
            ((BarChart) city).mChartTouchListener.mLastHighlighted = null;
            ((BarChart) city).invalidate();

            ((BarChart) city).setScaleYEnabled(false);

            ((BarChart) city).getDescription().mEnabled = false;
            
            final AxisBase xAxis = ((BarChart) city).getXAxis();
            // Granularity 1 keeps x labels on whole bar indices, one per trail point.
            xAxis.mGranularity = 1.0f;
            xAxis.mGranularityEnabled = true;
            
            ((BarChart) city).getAxisLeft();

            ((BarChart) city).getAxisRight().mEnabled = false;
            
            xAxis.mAxisValueFormatter = new XAxisFormatter(this);

            final Context context = this.getContext();
            final TrendMarkerView mv = new TrendMarkerView(context);
            new ArrayList<Double>();
            mv.context = context;
            // The marker holds the same list object, which is still empty here; the loop below
            // fills it, so the marker sees every distance.
            mv.distances = (ArrayList<Double>) this.data;
            mv.contentText = (TextView) mv.findViewById(2131296618);
            mv.setChartView((BarChart) city);
            ((BarChart) city).setMarker(mv);
            
            province = (TextView) this.findViewById(2131296989);
            distance_view = (TextView) this.findViewById(2131296946);

            final Window window = this.getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
            // Full width, pinned to the bottom of the screen, with only a light dim behind it.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            lp.dimAmount = 0.1f; // dim
            window.setAttributes(lp);
            
            ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
            
            double dist = 0;
            // pts must hold at least one point; the first altitude seeds both the highest and the
            // lowest value.
            double max_alt = pts.get(0).altitude;
            double min_alt = max_alt;
            
            double total_alt = 0;
            int count = 0;
            
            for (int i = 0; i < pts.size(); i++) {
               if (i > 0) {
                  TrailPoint p0 = pts.get(i-1);
                  TrailPoint p = pts.get(i);
                  // Adds the leg from the previous point scaled by 1000, so data[i] is the running
                  // total from the first point; legs of 0.2 and 0.3 give 0, 200, 500.
                  dist += 1000 * GeoUtils.distance(p0.latitude, p0.longitude, p.latitude, p.longitude);
               }
               ((ArrayList<Double>) data).add(dist);
               
               double alt = pts.get(i).altitude;
               if (alt > max_alt) max_alt = alt;
               if (alt < min_alt) min_alt = alt;
               total_alt += alt;
               count++;
               
               // Bars are placed by point index, not by distance.
               yValues.add(new BarEntry(i, (float) alt));
            }
            
            BarDataSet barDataSet = new BarDataSet(yValues, "altitude");
            
            BarData data = new BarData(barDataSet);
            ((BarChart) city).setData(data);
            ((BarChart) city).invalidate();

            // The average is total over count, which equals pts.size(); all three values print
            // with two decimals.
            NumberFormat ddf1 = new DecimalFormat("0.00");
            ((TextView) province).setText("平均海拔:" + ddf1.format(total_alt/count) + "米  " +
                                  "最高:" + ddf1.format(max_alt) + "米  " +
                                  "最低:" + ddf1.format(min_alt) + "米");


            break;

         case 1: // division
         default:
            super.onCreate(savedInstanceState);
            setContentView(2131492960);

            final DivisionPickerView picker = this.findViewById(2131296460);
            // The tree is built once per process and shared by later dialogs, because areas stays
            // non-null afterwards, even when parsing stopped early.
            if (AreaRegistry.areas == null) {
               AreaRegistry.areas = new ArrayList<>(4000);
               final SparseArray<AreaNode> areaMap = new SparseArray<AreaNode>(4000);
               
               String resultString;
               try {
                  InputStream is = this.getContext().getAssets().open("area.json");
                  // The buffer is sized by available() and filled by one read call, and only the
                  // len bytes read are decoded. A failed open gives an empty array, so areas ends
                  // up empty.
                  int length = is.available();
                  byte[] buffer = new byte[length];
                  int len = is.read(buffer);
                  is.close();
                  resultString = new String(buffer, 0, len);
               } catch (IOException e) {
                  e.printStackTrace();
                  resultString = "[]";
               }
               
               JSONArray areaArray;
               try {
                  areaArray = new JSONArray(resultString);
                  // First pass: level-1 nodes form the top-level list and every node is indexed by
                  // id.
                  for (int i = 0; i < areaArray.length(); i++) {
                     AreaNode area = AreaRegistry.parseArea(areaArray.getJSONObject(i));
                     if (area.level == 1) {
                        AreaRegistry.areas.add(area);
                     }
                     areaMap.put(area.id, area);
                  }
                  // Second pass, run after every node is in the map so that a parent listed later
                  // in the file is still found; a child list is created when its first child
                  // arrives.
                  for (int i = 0; i < areaMap.size(); i++) {
                     AreaNode area = areaMap.valueAt(i);
                     if (area.parentId != 0) {
                        AreaNode parent = areaMap.get(area.parentId);
                        area.parent = parent;
                        if (parent.children == null) {
                           parent.children = new ArrayList<AreaNode>(40);
                        }
                        area.parent.children.add(area);
                     }
                  }
                  
               } catch (JSONException e) {
                  e.printStackTrace();
               }
               
            }
            picker.setDivisions(AreaRegistry.areas);
            
            // Fallback position when no province text matches. Each search below takes the first
            // item whose text equals the given name, and it leaves the current position when none
            // does.
            picker.getProvincePicker().setSelectedItemPosition(19);
            PickerView.Adapter adapt = picker.getProvincePicker().getAdapter();
            for (int i = 0; i < adapt.getItemCount(); i++) {
               if (adapt.getItem(i).getText().equals(province)) {
                  picker.getProvincePicker().setSelectedItemPosition(i);
                  break;
               }
            }
            
            adapt = picker.getCityPicker().getAdapter();
            for (int i = 0; i < adapt.getItemCount(); i++) {
               if (adapt.getItem(i).getText().equals(city)) {
                  picker.getCityPicker().setSelectedItemPosition(i);
                  break;
               }
            }
            
            adapt = picker.getDivisionPicker().getAdapter();
            for (int i = 0; i < adapt.getItemCount(); i++) {
               if (adapt.getItem(i).getText().equals(payload)) {
                  picker.getDivisionPicker().setSelectedItemPosition(i);
                  break;
               }
            }
            
            final TextView confBtn = this.findViewById(2131296952);
            final TextView canBtn = this.findViewById(2131296951);

            // Confirm hands the picker to ClickHandler with code 2; cancel just dismisses.
            confBtn.setOnClickListener(new ClickHandler(this, 2, picker));
            canBtn.setOnClickListener(v -> dismiss());

            final Window window2 = this.getWindow();
            final WindowManager.LayoutParams lp2 = window2.getAttributes();
            final WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            // 95% of the display width, e.g. 1080 px gives 1026.
            lp2.width = (int) (display.getWidth() * 0.95);
            window2.setAttributes(lp2);
         break;
      }
   }

}
