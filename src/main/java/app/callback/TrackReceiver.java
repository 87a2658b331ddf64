/*
 * Routes broadcasts to a screen or service chosen by the kind fixed at construction, casting the
 * stored target to the matching type. Kind 4 and the default branch move a map marker to the point
 * at the broadcast's index, creating the marker source on first use. Kind 5 merges an edited sport
 * record into the shared list and refreshes the adapter, and kind 3 shuts down the location
 * service. The no-argument constructor sets kind 3 but leaves target null, so that receiver does
 * nothing until target is assigned.
 */
package app.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.sport.ui.ApplyListFragment;
import app.sport.ui.SportRecord;
import com.garrora.step.LocationService;
import com.garrora.step.record.RecordShowActivity;
import com.garrora.step.trail.TrailTShowActivity;

import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

/**
 * 按 kind 分派处理不同来源的广播
 */
public final class TrackReceiver extends BroadcastReceiver {

    public final int kind;// 区分处理哪类广播
    /**
     * Must be an instance of the type that the kind's branch casts to, or onReceive throws
     * ClassCastException.
     */
    public Object target;// 持有外部类对象引用

    public TrackReceiver() {
        super();
        this.kind = 3;// 固定为3，用于 LocationService 监听
    }

    public TrackReceiver(int type, Object target) {
        super();
        this.kind = type;// 用于区分不同 BroadcastReceiver
        this.target = target;// 外部类引用
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            // Every kind other than 3, 4 and 5 lands here, so such a receiver treats its target as
            // a TrailTShowActivity.
            default: {// 默认分支，处理 TrailTShowActivity 的地图标记刷新
                if("altitude_marker_refresh".equals(intent.getAction()))
                {
                    // A missing index extra falls back to 0, the first point; the index must lie
                    // within pointList or get throws.
                    int i = intent.getIntExtra("index",0);
                    TrailTShowActivity trailActivity = (TrailTShowActivity)this.target;
                    Point point = (Point) trailActivity.pointList.get(i);
                    // The marker source is created lazily on the first refresh and is checked
                    // again below in case it is still null.
                    if (trailActivity.movingSource == null) {
                        trailActivity.addMovingPoint();
                    }
                    GeoJsonSource source = trailActivity.movingSource;
                    if(source!=null) {
                        // Passes a single-point Feature to the source, replacing the marker's
                        // position.
                        source.a(Feature.fromGeometry(point));
                    }
                }
                return;
            }
            case 3: {// 处理 LocationService 停止服务
                LocationService vService = (LocationService)this.target;
                if (vService != null) {
                    vService.onDestroy();
                }
                return;
            }
            case 5: {// 处理 ApplyListFragment 的运动记录刷新
                String action = intent.getAction();

                if (action.equals("sport_edit_refresh")) {
                    SportRecord sportRecord1 = (SportRecord) intent.getSerializableExtra("sport");
                    if (sportRecord1 != null) {
                        int id = sportRecord1.recordId;

                        Log.d("ContentValues", "sportInfo id:" + id);
                        // Scans the static list in order; only the first record with the same
                        // recordId is updated in place, then the method returns.
                        for (int i = 0; i < ApplyListFragment.applyList.size(); i++) {
                            SportRecord sportRecord2 = (SportRecord) ApplyListFragment.applyList.get(i);
                            if (sportRecord2.recordId == id) {
                                ((SportRecord) ApplyListFragment.applyList.get(i)).copyFrom(sportRecord1);

                                ((ApplyListFragment) this.target).adapter.notifyDataSetChanged();

                                return;
                            }
                        }
                    }
                }
                return;
            }
            case 4: {// 处理 RecordShowActivity 的地图标记刷新
                if ("altitude_marker_refresh".equals(intent.getAction())) {
                    int i = intent.getIntExtra("index", 0);
                    RecordShowActivity recordShowActivity = (RecordShowActivity) this.target;
                    Point point = (Point) recordShowActivity.points.get(i);
                    // Same lazy creation as the default branch, using this activity's own point
                    // list and marker source.
                    if (recordShowActivity.movingPointSource == null) {
                        recordShowActivity.addMovingMarker();
                    }
                    GeoJsonSource source = recordShowActivity.movingPointSource;
                    if (source != null) {
                        source.a(Feature.fromGeometry(point));
                    }
                }
                return;
            }
        }
    }
}
