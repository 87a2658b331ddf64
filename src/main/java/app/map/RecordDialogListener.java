/*
 * Handles the buttons of the recording fragment's dialogs, with kind choosing the action:
 * permission requests, starting or stopping recording, and saving or discarding the buffered
 * recording. Kinds 3, 4 and 5 empty the recording table in both recordDb and photoStore, the two
 * buffers that MapReadyCallback reads when it restores, so a saved or discarded recording is not
 * offered again.
 */
package app.map;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import java.util.Timer;

public final class RecordDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final TrailRecordFragment owner;

    public RecordDialogListener(TrailRecordFragment trailRecordFragment, int kind) {
        this.kind = kind;
        this.owner = trailRecordFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TrailRecordFragment trailRecordFragment = this.owner;
        switch (this.kind) {
            case 0:
                // Once backgroundset is true the app's settings page opens instead of a request;
                // otherwise background location is requested and recording toggles at once,
                // because requestPermissions does not wait for the answer.
                if (trailRecordFragment.prefs.getBoolean("backgroundset", false)) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:" + trailRecordFragment.requireActivity().getPackageName()));
                    trailRecordFragment.startActivity(intent);
                    return;
                }
                ActivityCompat.requestPermissions(trailRecordFragment.requireActivity(), new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, trailRecordFragment.backgroundRequestCode);
                trailRecordFragment.toggleRecording();
                return;
            case 1:
                trailRecordFragment.checkLocationPermission(true);
                return;
            case 2:
                trailRecordFragment.checkLocationPermission(true);
                return;
            case 3:
                ((SQLiteDatabase) trailRecordFragment.recordDb.database).delete("recording", null, null);
                ((SQLiteDatabase) trailRecordFragment.photoStore.secondary).delete("recording", null, null);
                return;
            case 4:
                // Saving comes before clearing the buffers, and a null where clause deletes every
                // row.
                trailRecordFragment.saveRecord();
                ((SQLiteDatabase) trailRecordFragment.recordDb.database).delete("recording", null, null);
                ((SQLiteDatabase) trailRecordFragment.photoStore.secondary).delete("recording", null, null);
                return;
            case 5:
                // Stopping resets the button, camera button and flag, sends the CloseService
                // broadcast, cancels the one-second timer if one exists, then saves the record and
                // clears both buffers.
                trailRecordFragment.updateRecordButton(false);
                trailRecordFragment.cameraButton.setVisibility(View.GONE);
                trailRecordFragment.recording = false;
                Context context = trailRecordFragment.requireContext();
                context.sendBroadcast(new Intent("com.garrora.step.CloseService"));
                Timer timer = trailRecordFragment.timer;
                if (timer != null) {
                    timer.cancel();
                }
                trailRecordFragment.saveRecord();
                ((SQLiteDatabase) trailRecordFragment.recordDb.database).delete("recording", null, null);
                ((SQLiteDatabase) trailRecordFragment.photoStore.secondary).delete("recording", null, null);
                return;
            case 6:
                Log.d("ContentValues", "has not permission");
                ActivityCompat.requestPermissions(trailRecordFragment.requireActivity(), new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, trailRecordFragment.cameraRequestCode);
                return;
            default:
                trailRecordFragment.toggleRecording();
                return;
        }
    }
}
