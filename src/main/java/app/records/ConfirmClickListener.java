/*
 * Handles the confirm button of a dialog shown by RecordShowActivity. Action 0 drops the pending
 * edits, and any other action saves them first and hides the save and smooth controls. Either way
 * the activity can be finished, and its edit flag is cleared.
 */
package app.records;

import android.content.DialogInterface;
import android.view.View;

import com.garrora.step.record.RecordShowActivity;

/**
 * 确定按钮点击事件
 *
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final boolean finishOnConfirm;
    public final RecordShowActivity activity;
    public final int action;

    public ConfirmClickListener(RecordShowActivity activity, boolean finishOnConfirm, int action) {

        this.action = action;
        this.activity = activity;
        this.finishOnConfirm = finishOnConfirm;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (this.action) {
            // Action 0 does not save; it only clears hasEdits, so the edits are abandoned.
            case 0:
                if (this.finishOnConfirm) {
                    activity.finish();
                }
                // finish() does not end this method, so hasEdits is cleared even when the activity
                // is closing.
                this.activity.hasEdits = false;
                break;
            default:
                // The save runs before hasEdits is cleared and before any finish.
                activity.saveRecord();
                activity.hasEdits = false;
                // The save and smooth controls disappear once saved.
                activity.saveButton.setVisibility(View.GONE);
                activity.smoothView.setVisibility(View.GONE);
                if (this.finishOnConfirm) {
                    activity.finish();
                }
                break;
        }
    }
}
