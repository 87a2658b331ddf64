package app.share;

import android.view.View;

import app.media.DialogClickHandler;

import com.garrora.step.share.MapRecorderActivity;

/**
 * Posted through the WebView, so it runs on the UI thread that evaluateJavascript requires. Action
 * 0 stops recording, 1 starts it, and any other value shows the export result.
 */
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
                // isMapReady decides whether the result reads as a failure or a success.
                if (!activity.isMapReady) {
                    message = "导出视频失败";
                    message2 = "请重试。";
                } else {
                    message = "导出视频成功！";
                    message2 = "请在手机相册查看视频。";
                }
                activity.titleView.setText(message);
                // Hides the progress bar before the dialog so it does not stay visible behind the
                // result.
                activity.progressBar.setVisibility(View.GONE);
                final A2.f builder = new A2.f(activity.activity);
                final e.b_2 p = (e.b_2) builder.v;
                p.e = message;
                p.g = message2;
                builder.k(okBtn, new DialogClickHandler(2,activity));
                builder.d().show();
                break;
        }
    }
}
