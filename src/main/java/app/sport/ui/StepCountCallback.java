/*
 * Serves several unrelated owners, each cast inside the callback that uses it. A long click opens
 * a trail from TrailSearchActivity's results. onSelect fills SportApplyActivity's region fields
 * and label from a picked AreaNode. onSuccess turns a bucketed Google Fit read into DaySteps
 * entries and hands them to a StepRecordWorker. onRefresh reloads JoinListFragment's first page.
 * The kind field only affects toString.
 */
package app.sport.ui;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.garrora.step.sport.SportApplyActivity;
import com.garrora.step.trail.TrailSearchActivity;
import com.garrora.step.trail.TrailTShowActivity;

import app.parcel.DataBucket;
import app.parcel.DataSetHolder;
import app.stats.SelectListener;
import app.sync.StepRecordWorker;
import app.trail.ItemListener;

import top.defaults.view.Division;


import app.region.AreaNode;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import model.DaySteps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class StepCountCallback implements SelectListener, OnSuccessListener<Object>, SwipeRefreshLayout.OnRefreshListener, ItemListener
{
    public final Object owner;
    public final int kind;

    public StepCountCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemLongClick(int position) {
        // owner must be a TrailSearchActivity. "from" is the string "search" here, and the result
        // returns with request code 1.
        TrailSearchActivity activity = (TrailSearchActivity)this.owner;
        Intent intent = new Intent(((TrailSearchActivity)activity).activity, TrailTShowActivity.class);
        intent.putExtra("info", (Serializable)((TrailSearchActivity)activity).results.get(position));
        intent.putExtra("from", "search");
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void onSelect(Division current) {
        // The picked node must have a parent and a grandparent, otherwise reading their names
        // throws NullPointerException. city takes the picked name, province the parent's name and
        // district the grandparent's name.
        AreaNode region = (AreaNode) current;
        String str = region.name;
        SportApplyActivity activity = (SportApplyActivity) owner;
        activity.city = str;
        AreaNode parent = region.parent;
        activity.province = parent.name;
        activity.district = parent.parent.name;

        Log.d("ContentValues", "gProvince:" + activity.district + "city:" + activity.province);
        TextView ruleText = activity.ruleText;
        // Prepend the names of all enclosing regions to the selected one
        StringBuilder sb = new StringBuilder(region.name);
        // The loop walks parent links up to the root and inserts each name at the front with no
        // separator, so picking C under B under A gives "ABC".
        while (true) {
            AreaNode next = ((AreaNode) current).parent;
            current = next;
            if (current == null) {
                break;
            }
            sb.insert(0, next.name);
        }
        ruleText.setText(sb.toString());
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 2: {
                return super.toString() + "{fragment=" + this.owner + "}";
            }
            default: {
                return super.toString();
            }
        }
    }

    @Override
    public void onSuccess(Object data) {
        DataReadResponse response = (DataReadResponse) data;
        ArrayList weekDataSet = new ArrayList<>();
        ArrayList buckets = response.result.buckets;
        ArrayList dataBuckets = new ArrayList<>();
        // Each Google Fit bucket is copied into a DataBucket, with every DataSet wrapped in a
        // DataSetHolder, before any points are read.
        for (Bucket bucket : (ArrayList<Bucket>) buckets) {
            ArrayList dataSets = new ArrayList<>();
            int activityType = bucket.z;
            TimeUnit unit = TimeUnit.MILLISECONDS;
            // toMillis on MILLISECONDS returns its input, so these bucket values are copied as
            // they are.
            long startTime = unit.toMillis(bucket.u);
            long endTime = unit.toMillis(bucket.v);
            for (DataSet set : (ArrayList<DataSet>) bucket.y) {
                dataSets.add(new DataSetHolder(set));
            }
            dataBuckets.add(new DataBucket(startTime, endTime, dataSets, activityType));
        }
        for (DataBucket dataBucket : (ArrayList<DataBucket>) dataBuckets) {
            Iterator iterator = dataBucket.dataSets.iterator();
            while (iterator.hasNext()) {
                for (DataPoint dataPoint : (ArrayList<DataPoint>) ((DataSetHolder) iterator.next()).getPoints()) {
                    // One DaySteps is made per data point, and values are not summed. A bucket
                    // with two points gives two entries.
                    int daySteps = dataPoint.getValue(Field.FIELD_STEPS).asInt();
                    DaySteps step = new DaySteps();
                    step.steps = daySteps;
                    // Point timestamps are in nanoseconds and are cut down to whole milliseconds,
                    // so 5,000,000,999 ns becomes 5000 ms.
                    step.time = TimeUnit.MILLISECONDS.convert(dataPoint.rawPoint.timestampNanos, TimeUnit.NANOSECONDS);
                    weekDataSet.add(step);
                    Log.d("ContentValues", "readWeekStepCount success：" + daySteps);
                }
            }
        }
        // owner here must be a ListCallback whose own owner is the StepRecordWorker that stores
        // the list.
        StepRecordWorker stepWorker = (StepRecordWorker) ((ListCallback) owner).owner;
        
        Log.d("ContentValues", "readWeekStepCount success size ："+weekDataSet.size());
        // The worker receives every entry, including an empty list when the response has no
        // points.
        stepWorker.saveStepRecords(weekDataSet);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts at page 0 with the current time in milliseconds, on the
        // JoinListFragment that created this callback.
        long unixTime = System.currentTimeMillis();
        JoinListFragment listFragment = (JoinListFragment) owner;
        listFragment.loadList(unixTime, 0);
    }
}
