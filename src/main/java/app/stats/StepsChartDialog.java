/*
 * Shows a bar chart and summary figures for last week's steps, Monday to Sunday, when the dialog
 * is created. onCreate sets up the chart and finds this week's Monday as a day index. It reads
 * last week's rows from the record table into IntPair objects, with start holding the date index
 * and end the step count, and turns them into bar entries. From the same rows it works out total
 * and average steps and distance, the days the target was reached, and the date range label, then
 * writes each into its text view. The fields hold only the looked-up views and the Monday index.
 */
package app.stats;

import app.media.AppPreferences;
import app.media.MediaUtils;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.BarChart;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import app.records.IntPair;
import app.db.RecordDao;
import app.marker.StepsMarkerView;

/**
 * 每周步数图表对话框
 * 
 * 此类显示每周步数数据的图表，
 * 包括总步数、平均步数、距离等统计信息。
 */
public final class StepsChartDialog extends Dialog {
    /**
     * 显示每周步数数据的条形图
     */
    public BarChart chart;
    
    /**
     * 本周一对应的日期序号
     */
    public int dayOffset;
    
    /**
     * 显示平均距离的文本视图
     */
    public TextView averageDistanceText;
    
    /**
     * 显示平均步数的文本视图
     */
    public TextView averageStepsText;
    
    /**
     * 显示总距离的文本视图
     */
    public TextView totalDistanceText;
    
    /**
     * 显示总步数的文本视图
     */
    public TextView totalStepsText;
    
    /**
     * 显示目标达成情况的文本视图
     */
    public TextView goalText;
    
    /**
     * 显示记录时间的文本视图
     */
    public TextView recordTimeText;

    /**
     * 创建每周步数图表对话框的构造函数
     * 
     * @param activity 宿主 Activity
     */
    public StepsChartDialog(FragmentActivity activity) {
        // The second argument is the theme resource id handed to Dialog.
        super(activity, 2131952755);
    }

    /**
     * 创建对话框时的回调方法，设置界面元素和数据。
     * 
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or every lookup returns
        // null.
        this.setContentView(2131492968);
        this.chart = (BarChart)this.findViewById(2131296346);
        // 清空图表已有的数据与高亮状态
        this.chart.v = null;
        this.chart.R = false;
        this.chart.S = null;
        this.chart.G.v = null;
        this.chart.invalidate();
        this.chart.setScaleYEnabled(false);
        this.chart.getDescription().a = false;
        this.chart.setScaleXEnabled(false);
        AxisBase xAxis = this.chart.getXAxis();
        xAxis.o = 1.0F;
        xAxis.p = true;
        AxisBase axisLeft = this.chart.getAxisLeft();
        this.chart.getAxisRight().a = false;
        axisLeft.x = true;
        axisLeft.z = (float)0;
        axisLeft.A = Math.abs(axisLeft.y - (float)0);
        // The seven labels run Monday first, matching the Monday-to-Sunday range the query reads.
        String[] weekDays = new String[]{"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天"};
        AxisLabelFormatter labelFormatter = new AxisLabelFormatter(this, weekDays);
        xAxis.f = labelFormatter;
        Context context = this.getContext();
        MarkerView markerView = new StepsMarkerView(context);
        markerView.setChartView(this.chart);
        this.chart.setMarker(markerView);
        this.averageDistanceText = (TextView)this.findViewById(2131296925);
        this.averageStepsText = (TextView)this.findViewById(2131296926);
        this.goalText = (TextView)this.findViewById(2131296989);
        this.totalDistanceText = (TextView)this.findViewById(2131297001);
        this.totalStepsText = (TextView)this.findViewById(2131297002);
        this.recordTimeText = (TextView)this.findViewById(2131296946);
        LocalDate today = LocalDate.now();
        // On a Wednesday, daysSinceMonday is 2, so a current day index of 100 gives dayOffset 98.
        // On a Monday it is 0, and dayOffset equals the current index.
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        int daysSinceMonday = (int)ChronoUnit.DAYS.between(monday, today);
        this.dayOffset = MediaUtils.getCurrentDayIndex() - daysSinceMonday;
        context = this.getContext();
        RecordDao recordDao = new RecordDao(context, 20);
        // The database is opened through the DAO's helper and kept on the DAO, and that helper is
        // closed once the cursor has been read.
        SQLiteDatabase database = recordDao.helper.getWritableDatabase();
        recordDao.database = database;
        int dayIndex = this.dayOffset;
        // 查询上一周（周一至周日）的记录
        Cursor cursor = database.rawQuery("SELECT * FROM record where date >= " + (dayIndex - 7) + " and date <= " + (dayIndex - 1) + " order by date", null);
        ArrayList records = new ArrayList();

        IntPair record;
        int columnIndex;
        while(cursor.moveToNext()) {
            record = new IntPair();
            // The id and weight columns are read but discarded; only steps and date are stored.
            columnIndex = cursor.getColumnIndex("id");
            cursor.getInt(columnIndex);
            columnIndex = cursor.getColumnIndex("steps");
            record.end = cursor.getInt(columnIndex);
            columnIndex = cursor.getColumnIndex("date");
            record.start = cursor.getInt(columnIndex);
            columnIndex = cursor.getColumnIndex("weight");
            cursor.getInt(columnIndex);
            records.add(record);
        }
        cursor.close();

        recordDao.helper.close();
        context = this.getContext();
        AppPreferences preferences = AppPreferences.getInstance(context);
        ArrayList entries = new ArrayList();
        // With no rows, seven zero-height bars are placed at dayOffset-7 through dayOffset-1 so
        // the full week still shows. With at least one row, days that have no record get no bar.
        if (records.isEmpty()) {
            for(int i = 7; i > 0; --i) {
                entries.add(new BarEntry((float)(this.dayOffset - i), (float)0));
            }
        }

        int goalDays = 0;
        int totalSteps = 0;

        for(int i = 0; i < records.size(); ++i) {
            int day = ((IntPair)records.get(i)).start;
            int steps = ((IntPair)records.get(i)).end;
            // This stops at any row dated this Monday or later, even though the query already caps
            // dates at dayOffset-1.
            if (day >= this.dayOffset) {
                break;
            }

            // The x value is the raw date index, so bars land on the same positions the
            // zero-height placeholders use.
            entries.add(new BarEntry((float)day, (float)steps));
            totalSteps += steps;
            // A day exactly at the target counts as reached.
            if (steps >= preferences.targetStep) {
                ++goalDays;
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "周步数");
        BarData barData = new BarData(dataSet);
        this.chart.setData(barData);
        this.chart.invalidate();
        // For example, stepDistance 70 with 10000 steps gives 7000.0.
        double totalDistance = preferences.stepDistance * totalSteps / 100.0;
        // The divisor is always 7, however many days have records. Integer division drops the
        // remainder, so 10000 steps gives 1428.
        int averageSteps = totalSteps / 7;
        this.totalDistanceText.setText("" + MediaUtils.formatDistance((float)totalDistance));
        this.totalStepsText.setText(totalSteps + "步");
        this.averageDistanceText.setText(MediaUtils.formatDistance((float)(totalDistance / 7.0)));
        this.averageStepsText.setText(averageSteps + "步");
        TextView goalView = this.goalText;
        StringBuilder builder = new StringBuilder();
        builder.append("每日目标:");
        builder.append(preferences.targetStep);
        builder.append("步  达标:");
        builder.append(goalDays);
        builder.append("天  达标率:");
        // Integer division here too, so 3 goal days gives 42.
        builder.append(goalDays * 100 / 7);
        builder.append('%');
        goalView.setText(builder.toString());
        Calendar calendar = Calendar.getInstance();
        // Going back one day more than daysSinceMonday lands on last Sunday. On a Wednesday that
        // is 3 days back.
        calendar.add(Calendar.DAY_OF_MONTH, -1 - daysSinceMonday);
        // Calendar.MONTH is zero-based, hence the +1.
        int endMonth = calendar.get(Calendar.MONTH) + 1;
        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
        String period = endMonth + "月" + endDay + "日";
        // Six days before last Sunday is last Monday, the start of the range shown as start/end.
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        int startMonth = calendar.get(Calendar.MONTH) + 1;
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        period = startMonth + "月" + startDay + "日" + "/" + period;
        this.recordTimeText.setText("记录时间:" + period);
    }
}
