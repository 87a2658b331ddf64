/*
 * A TimerTask whose kind picks one of seven per-tick jobs, each reading and advancing counters
 * kept on its target screen. Kind 1 fills a long-press progress ring and stops camera recording
 * once the set duration is reached; kind 2 refreshes an elapsed-time label. Kinds 3 to 6 and the
 * default step through a list of map points, one point per tick, and post each point to the main
 * thread. At the end of the list they post a finishing task and cancel the screen's timer. Kinds
 * 3, 5 and 6 also pause the stepping when the current point comes near the next photo or video
 * marker.
 */
package app.callback;

import android.util.Log;

import com.garrora.step.camera.CameraXActivity;
import com.garrora.step.camera.LongClickView;
import com.garrora.step.record.RecordShowActivity;
import com.garrora.step.record.SamMapActivity;
import com.garrora.step.share.MapRecorderActivity;
import com.garrora.step.share.MapSystemRecorderActivity;
import com.garrora.step.trail.TrailTShowActivity;

import java.util.ArrayList;
import java.util.TimerTask;

import org.maplibre.geojson.Point;

import app.ui.listener.BackgroundTask;
import callback.UiAction;
import app.camera.listeners.CameraController;
import app.camera.listeners.LongClickHandler;
import app.coord.CoordConverter;
import app.dispatch.TaggedDelegate;
import app.task.DispatchTask;
import app.geo.GeoUtils;
import app.trail.TrailSummary;
import app.records.RecordMeta;
import app.records.UiUpdateTask;
import app.share.MapRecorderWorker;
import app.share.StopRecordingTask;
import app.task.TaskRunnable;
import runner.CallbackRunnable;
import app.map.TrailRecordFragment;
import app.media.MediaUtils;

public final class PlaybackTimerTask extends TimerTask {
    /**
     * Chooses the branch in run; the target must be the type that branch casts to.
     */
    public final int kind;
    public final Object target;

    public PlaybackTimerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                // The target is a LongClickHandler, and the view is read from its target field.
                LongClickView longClickView = (LongClickView) ((LongClickHandler) this.target).target;
                longClickView.progress.addAndGet(1);
                longClickView.invalidate();
                // Ends the press after enough ticks: with interval 50 and duration 10 it ends when
                // progress reaches 200, since 200 × 50 ≥ 10 × 1000.
                if (longClickView.progress.get() * longClickView.interval >= longClickView.duration * 1000) {
                    longClickView.progress.set(0);
                    // progress is reset before cancelling so the next press starts from zero;
                    // cancel stops only this task's future ticks.
                    cancel();
                    longClickView.invalidate();
                    longClickView.solidCenter = true;
                    CameraController listener = longClickView.clickListener;
                    if (listener != null) {
                        ((CameraXActivity) ((TaggedDelegate) listener).target).recording.stop();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // The clock is read on the timer thread before posting, so the text shows the
                // tick's time, not the time when the handler runs.
                long currentTimeMillis = System.currentTimeMillis();
                TrailRecordFragment trailRecordFragment = (TrailRecordFragment) this.target;
                long startTime = trailRecordFragment.startTime;
                // Elapsed time is truncated to whole seconds: 65900 ms shows as 65. The tick runs on
                // the timer's thread, so the text is set on the main thread.
                trailRecordFragment.uiHandler.post(() -> trailRecordFragment.durationText.setText(MediaUtils.formatDuration((int) ((currentTimeMillis - startTime) / 1000))));
                return;
            case 3:
                RecordShowActivity context = (RecordShowActivity) this.target;
                // playState indexes the next route point to show.
                int i = context.playState;
                // At the end of the route the finishing task is posted and playState goes back to
                // 0, so a replay starts from the first point. Cancelling playTimer stops every
                // task scheduled on that timer.
                if (i >= context.points.size()) {
                    context.callbackHandler.postDelayed(new UiUpdateTask(this, 0), 0);
                    context.playState = 0;
                    context.playTimer.cancel();
                } else {
                    // flyTo is true while the route is moving and false while it is paused at a
                    // marker.
                    if (context.flyTo) {
                        Point point = (Point) context.points.get(i);
                        context.callbackHandler.post(new DispatchTask(this, point, 21, false));
                        // Markers are matched in order: only the one at dIndex is checked, so a
                        // later marker cannot fire before an earlier one.
                        if (!context.pendingMarkers.isEmpty() && context.dIndex < context.pendingMarkers.size()) {
                            TrailSummary trailSummary = (TrailSummary) context.pendingMarkers.get(context.dIndex);
                            // The marker's position is converted once and cached in currPoint
                            // until the marker is reached, then cleared for the next one.
                            if (context.currPoint == null) {
                                context.currPoint = CoordConverter.toGeoPoint(trailSummary.latitude, trailSummary.longitude);
                            }
                            // A marker counts as reached when GeoUtils.distance returns less than
                            // 0.01.
                            if (GeoUtils.distance(point.latitude(), point.longitude(), context.currPoint.latitude, context.currPoint.longitude) < 0.01d) {
                                StringBuilder sb = new StringBuilder("lat:");
                                sb.append(point.latitude());
                                sb.append(" ilat:");
                                sb.append(context.currPoint.latitude);
                                sb.append("   lon:");
                                sb.append(point.longitude());
                                sb.append(" ilon:");
                                sb.append(context.currPoint.longitude);
                                Log.d("ContentValues", sb.toString());
                                context.callbackHandler.post(new DispatchTask(this, trailSummary, 22, false));
                                // A name ending in .mp4 sets isLoaded, which keeps the resume
                                // branch below from ending the pause.
                                if (trailSummary.name.endsWith(".mp4")) {
                                    context.isLoaded = true;
                                } else {
                                    context.isLoaded = false;
                                }
                                context.flyTo = false;
                                context.isRecording = true;
                                // The pause length in ticks is 1500 divided by interval, at least
                                // 1, and interval must be nonzero here. With interval 100 the
                                // pause is 15 ticks, and with interval 2000 the quotient 0 becomes
                                // 1.
                                int pauseTicks = 1500 / context.interval;
                                if (pauseTicks <= 0) {
                                    pauseTicks = 1;
                                }
                                // trackIndex is the frameCount value at which the pause ends. A
                                // marker reached at frameCount 40 with 15 pause ticks sets 55, so
                                // ticks 41 to 54 do nothing.
                                context.trackIndex = context.frameCount + pauseTicks;
                                context.dIndex++;
                                context.currPoint = null;
                            }
                        }
                        // playState moves only while flyTo is true, so after a pause playback
                        // resumes at the point after the marker.
                        context.playState++;
                    } else if (context.isRecording && context.frameCount == context.trackIndex && !context.isLoaded) {
                        context.callbackHandler.post(new UiUpdateTask(this, 1));
                        context.isRecording = false;
                        context.flyTo = true;
                    }
                    // frameCount grows on every tick, moving or paused, and the pause is timed
                    // against it.
                    context.frameCount++;
                }
                return;
            case 4:
                SamMapActivity samMapActivity = (SamMapActivity) this.target;
                // This plain stepping has no marker pauses. Unlike kinds 3 and 6, pointIndex is
                // not reset when the route ends.
                int i3 = samMapActivity.pointIndex;
                if (i3 >= samMapActivity.points.size()) {
                    samMapActivity.callbackHandler.postDelayed(new CallbackRunnable(26, this), 0);
                    samMapActivity.playTimer.cancel();
                } else {
                    Point point2 = (Point) samMapActivity.points.get(i3);
                    samMapActivity.callbackHandler.post(new DispatchTask(this, point2, 23, false));
                    samMapActivity.pointIndex++;
                }
                return;
            case 5:
                MapRecorderActivity mapRecorderActivity = (MapRecorderActivity) this.target;
                int i4 = mapRecorderActivity.frameCount;
                if (i4 >= mapRecorderActivity.points.size()) {
                    mapRecorderActivity.runOnUiThread(new MapRecorderWorker(1, this));
                    mapRecorderActivity.timer.cancel();
                } else {
                    // segmentIndex counts down the pause ticks left; while it is above 0, the tick
                    // only decrements it and frameCount holds still.
                    int i5 = mapRecorderActivity.segmentIndex;
                    if (i5 > 0) {
                        mapRecorderActivity.segmentIndex = i5 - 1;
                    } else {
                        Point point3 = (Point) mapRecorderActivity.points.get(i4);
                        mapRecorderActivity.runOnUiThread(new UiAction(this, 29, point3));
                        ArrayList arrayList = mapRecorderActivity.markers;
                        if (!arrayList.isEmpty() && mapRecorderActivity.playbackIndex < arrayList.size()) {
                            TrailSummary summary = (TrailSummary) arrayList.get(mapRecorderActivity.playbackIndex);
                            if (mapRecorderActivity.markerPoint == null) {
                                mapRecorderActivity.markerPoint = CoordConverter.toGeoPoint(summary.latitude, summary.longitude);
                            }
                            if (GeoUtils.distance(point3.latitude(), point3.longitude(), mapRecorderActivity.markerPoint.latitude, mapRecorderActivity.markerPoint.longitude) < 0.01d) {
                                // Each reached marker is recorded as a segment, with its name as
                                // the title.
                                RecordMeta meta = new RecordMeta();
                                // id is the offset from startTime on the
                                // System.currentTimeMillis clock.
                                meta.id = System.currentTimeMillis() - mapRecorderActivity.startTime;
                                meta.title = summary.name;
                                mapRecorderActivity.segments.add(meta);
                                if (!summary.name.endsWith(".mp4")) {
                                    // Only a photo marker pauses, for 34 ticks; a video marker
                                    // lets the route keep moving.
                                    mapRecorderActivity.segmentIndex = 34;
                                }
                                Log.d("ContentValues", "intStr.start:" + meta.id + "  name:" + summary.name);
                                // Moves on to the next marker in order and drops the cached
                                // position so the next one is converted afresh.
                                mapRecorderActivity.playbackIndex++;
                                mapRecorderActivity.markerPoint = null;
                            }
                        }
                        // frameCount is both the tick counter and the point index here, so it
                        // advances only on ticks that are not paused.
                        mapRecorderActivity.frameCount++;
                    }
                }
                return;
            case 6:
                MapSystemRecorderActivity recorderShowActivity = (MapSystemRecorderActivity) this.target;
                int i6 = recorderShowActivity.frameIndex;
                if (i6 >= recorderShowActivity.routePoints.size()) {
                    recorderShowActivity.mainHandler.postDelayed(new StopRecordingTask(this, 0), 0);
                    recorderShowActivity.frameIndex = 0;
                    recorderShowActivity.frameTimer.cancel();
                } else {
                    // Follows the same stepping and marker pause as kind 3. firstFrame,
                    // isStopping, retryCount, skipCount, captureCount, isRunning and frameIndex
                    // play the roles of flyTo, isRecording, trackIndex, frameCount, dIndex,
                    // isLoaded and playState.
                    if (recorderShowActivity.firstFrame) {
                        Point point4 = (Point) recorderShowActivity.routePoints.get(i6);
                        recorderShowActivity.mainHandler.post(new TaskRunnable(this, 3, point4));
                        if (!recorderShowActivity.pendingMarkers.isEmpty() && recorderShowActivity.captureCount < recorderShowActivity.pendingMarkers.size()) {
                            TrailSummary summary2 = (TrailSummary) recorderShowActivity.pendingMarkers.get(recorderShowActivity.captureCount);
                            if (recorderShowActivity.markerPoint == null) {
                                recorderShowActivity.markerPoint = CoordConverter.toGeoPoint(summary2.latitude, summary2.longitude);
                            }
                            if (GeoUtils.distance(point4.latitude(), point4.longitude(), recorderShowActivity.markerPoint.latitude, recorderShowActivity.markerPoint.longitude) < 0.01d) {
                                StringBuilder sb2 = new StringBuilder("lat:");
                                sb2.append(point4.latitude());
                                sb2.append(" ilat:");
                                sb2.append(recorderShowActivity.markerPoint.latitude);
                                sb2.append("   lon:");
                                sb2.append(point4.longitude());
                                sb2.append(" ilon:");
                                sb2.append(recorderShowActivity.markerPoint.longitude);
                                Log.d("ContentValues", sb2.toString());
                                recorderShowActivity.mainHandler.post(new TaskRunnable(this, 4, summary2));
                                if (summary2.name.endsWith(".mp4")) {
                                    recorderShowActivity.isRunning = true;
                                } else {
                                    recorderShowActivity.isRunning = false;
                                }
                                recorderShowActivity.firstFrame = false;
                                recorderShowActivity.isStopping = true;
                                // Same pause as kind 3: 1500 divided by frameInterval, at least 1,
                                // so frameInterval 100 gives 15 ticks.
                                int pauseTicks = 1500 / recorderShowActivity.frameInterval;
                                if (pauseTicks <= 0) {
                                    pauseTicks = 1;
                                }
                                recorderShowActivity.retryCount = recorderShowActivity.skipCount + pauseTicks;
                                recorderShowActivity.captureCount++;
                                recorderShowActivity.markerPoint = null;
                            }
                        }
                        recorderShowActivity.frameIndex++;
                    } else if (recorderShowActivity.isStopping && recorderShowActivity.skipCount == recorderShowActivity.retryCount && !recorderShowActivity.isRunning) {
                        recorderShowActivity.mainHandler.post(new StopRecordingTask(this, 1));
                        recorderShowActivity.isStopping = false;
                        recorderShowActivity.firstFrame = true;
                    }
                    recorderShowActivity.skipCount++;
                }
                return;
            default:
                // Plain stepping through pointList, one point per tick. When the list runs out,
                // the finishing task is posted and refreshTimer is cancelled.
                TrailTShowActivity trackHistoryActivity = (TrailTShowActivity) this.target;
                int i8 = trackHistoryActivity.counter;
                if (i8 >= trackHistoryActivity.pointList.size()) {
                    trackHistoryActivity.callback.postDelayed(new BackgroundTask(11, this), 0);
                    trackHistoryActivity.refreshTimer.cancel();
                } else {
                    Point point5 = (Point) trackHistoryActivity.pointList.get(i8);
                    trackHistoryActivity.callback.post(new TaskRunnable(this, 17, point5));
                    trackHistoryActivity.counter++;
                }
                return;
        }
    }
}
