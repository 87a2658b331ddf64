/*
 * Shows the result of a video export on the UI. Kind 0 sets a success status text and shows a long
 * toast; any other kind sets a failure status text only.
 */
package app.share;

import android.widget.Toast;

import tasks.TaskHolder;

public final class ExportStatusRunnable implements Runnable {
    public final int kind;
    public final TaskHolder
            holder;

    public ExportStatusRunnable(TaskHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void run() {
        // Both branches cast holder.target to VideoComposeTask and reach the screen through its
        // activity, so the holder must carry that task or the cast throws.
        switch (kind) {
            case 0:
                final VideoComposeTask task = (VideoComposeTask) holder.target;
                task.activity.statusText.setText("视频导出成功!");
                Toast.makeText(task.activity.self, "视频导出成功", Toast.LENGTH_LONG).show();
                break;
            default:
                final VideoComposeTask task2 = (VideoComposeTask) holder.target;
                task2.activity.statusText.setText("视频导出失败!");
                break;
        }
    }
}
