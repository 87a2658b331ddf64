package app.records;

import android.content.DialogInterface;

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

        // Action 0 discards edits; any other action saves first. finish() does not return early,
        // so hasEdits is still cleared after it.
        switch (this.action) {
            case 0:
                if (this.finishOnConfirm) {
                    activity.finish();
                }
                RecordShowActivity act = this.activity;
                act.hasEdits = false;
                break;
            default:
                RecordShowActivity activity = this.activity;
                activity.saveRecord();
                activity.hasEdits = false;
                // 8 is View.GONE: the save and smooth controls disappear once saved.
                activity.saveButton.setVisibility(8);
                activity.smoothView.setVisibility(8);
                if (this.finishOnConfirm) {
                    activity.finish();
                }
                break;
        }
    }
}
