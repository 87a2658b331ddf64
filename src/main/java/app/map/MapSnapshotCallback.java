/*
 * Writes the snapshot bitmap as a JPEG at quality 90 to the cover path that AppPaths gives for the
 * activity. It then starts ShareListActivity with the activity's recordId under "record_id". The
 * target must be a RecordShowActivity, or the cast throws.
 */
package app.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.garrora.step.record.RecordShowActivity;
import com.garrora.step.share.ShareListActivity;

import org.maplibre.android.maps.MapLibreMap;

import java.io.FileOutputStream;
import java.io.IOException;

import app.storage.AppPaths;

/**
 * Receives the map snapshot of a walk (kind 25, target the RecordShowActivity): the picture is
 * saved as the share card's cover and the style chooser opens for that walk.
 */
public final class MapSnapshotCallback implements MapLibreMap.SnapshotReadyCallback {
    public final int kind;
    public final Object target;

    public MapSnapshotCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSnapshotReady(Bitmap snapshot) {
        RecordShowActivity activity = (RecordShowActivity) this.target;
        String coverPath = AppPaths.getInstance().getCoverPath(activity);
        // Try-with-resources closes the stream before the share screen starts, so the file is
        // complete when that screen opens.
        try (FileOutputStream out = new FileOutputStream(coverPath)) {
            snapshot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("MapSnapshotCallback", "saving the map snapshot failed", e);
            // On a write failure nothing is started and the activity stays where it is.
            return;
        }
        Intent intent = new Intent(activity, ShareListActivity.class);
        intent.putExtra("record_id", activity.recordId);
        activity.startActivity(intent);
    }
}
