/*
 * Runs on the thread that owns the WebView, posted by the recorder's callers. Action 0 or 1 calls
 * the page's stop or start recording script; any other action reports the export outcome in the
 * title, hides the progress bar and shows a one-button dialog.
 */
package app.share;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.media.DialogClickHandler;

import com.garrora.step.share.MapRecorderActivity;

public final class MapRecorderTask implements Runnable {
    public final int action;
    public final MapRecorderActivity activity;

    public MapRecorderTask(MapRecorderActivity activity,int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action){
            case 0:
                // evaluateJavascript must run on the UI thread, which is why callers post this
                // task to the WebView instead of calling the script directly.
                activity.webView.
                        evaluateJavascript("stopCesiumRecording()", null);
                break;
            case 1:
                activity.webView.evaluateJavascript("startCesiumRecording()", null);
                break;
            default:
                final String message;
                final String message2;
                final String okBtn = "确定";
                // processSuccess decides whether the result reads as a failure or a success.
                if (!activity.processSuccess) {
                    message = "导出视频失败";
                    message2 = "请重试。";
                } else {
                    message = "导出视频成功！";
                    message2 = "请在手机相册查看视频。";
                }
                activity.titleView.setText(message);
                activity.progressBar.setVisibility(View.GONE);
                // The dialog is built on activity.activity as its Context, after the title and
                // progress bar are already updated.
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity);
                builder.setTitle(message);
                builder.setMessage(message2);
                // The single OK button is handled by DialogClickHandler kind 2 with this activity.
                builder.setPositiveButton(okBtn, new DialogClickHandler(2,activity));
                builder.create().show();
                break;
        }
    }
}
