package app.listener;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.share.UploadActivity;
import com.garrora.step.sport.SportEditActivity;
import com.garrora.step.trail.TrailCollectActivity;
import com.garrora.step.trail.TrailShareActivity;
import com.garrora.step.trail.TrailTShowActivity;

import java.io.IOException;
import java.io.Serializable;

import app.detail.DetailHolder;
import app.region.AreaNode;
import app.share.MapRecorderWorker;
import app.share.TrailUploadTask;
import app.share.UiTask;
import app.sport.ui.ApplyListFragment;
import app.sport.ui.ConfirmClickListener;
import app.sport.ui.JudgeListFragment;
import app.stats.SelectListener;
import app.trail.ItemListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import top.defaults.view.Division;

/**
 * One listener for several owners; kind decides its role and how owner is cast.
 * Kind 6: the reply of the multipart trail upload, owner the upload's DetailHolder. Kinds 7 and
 * 8: pull-to-refresh of ApplyListFragment and JudgeListFragment. Kind 9: the address picked in
 * SportEditActivity. Kinds 13 and 14: the items of the trail lists of TrailCollectActivity and
 * TrailShareActivity.
 */
public final class TrailAdapterListener implements Callback, SwipeRefreshLayout.OnRefreshListener, SelectListener, ItemListener, app.stats.CompletionCallback {
    public final int kind;
    public final Object owner;

    public TrailAdapterListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kind 1: the video of a marker reached during a record's playback has ended (owner the
     * DispatchTask that showed it); the paused playback goes on from the next point.
     */
    @Override
    public void onComplete() {
        app.callback.PlaybackTimerTask timerTask = (app.callback.PlaybackTimerTask) ((app.task.DispatchTask) this.owner).target;
        com.garrora.step.record.RecordShowActivity activity = (com.garrora.step.record.RecordShowActivity) timerTask.target;
        activity.isLoaded = false;
        activity.isRecording = false;
        activity.flyTo = true;
    }

    /**
     * Kind 6: the files did not reach the server; the progress is reset and the error shown.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        DetailHolder holder = (DetailHolder) this.owner;
        UploadActivity activity = (UploadActivity) holder.target;
        activity.runOnUiThread(new MapRecorderWorker(2, holder));
        activity.runOnUiThread(new UiTask(holder, 0, String.valueOf(e.getMessage())));
    }

    /**
     * Kind 6: once the server answers "ok" for the files, the trail's fields are sent by
     * TrailUploadTask, naming the uploaded .fit file; any other answer is shown as a failure.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        DetailHolder holder = (DetailHolder) this.owner;
        UploadActivity activity = (UploadActivity) holder.target;
        String body = response.body().string();
        response.close();
        String result = null;
        if (response.isSuccessful()) {
            try {
                JSONObject json = JSON.parseObject(body);
                result = json == null ? null : json.getString("result");
            } catch (RuntimeException e) {
                result = null;
            }
        }
        if ("ok".equals(result)) {
            new Thread(new TrailUploadTask(activity, activity.prefs.userId, activity.nameEdit.getText().toString(),
                    activity.fitFile.getName(), activity.record.parseDate().getTime(), activity.fileMd5)).start();
        } else {
            activity.runOnUiThread(new MapRecorderWorker(2, holder));
            activity.runOnUiThread(new UiTask(holder, 0, response.code() + " " + body));
        }
    }

    /**
     * Kind 7 reloads ApplyListFragment and kind 8 JudgeListFragment from the first page.
     */
    @Override
    public void onRefresh() {
        if (this.kind == 7) {
            ((ApplyListFragment) this.owner).loadList(System.currentTimeMillis(), 0);
        } else {
            ((JudgeListFragment) this.owner).loadList(System.currentTimeMillis(), 0);
        }
    }

    /**
     * Kind 9: the picked area becomes province, its parent city and the grandparent district of
     * SportEditActivity, stored as location, endTime and remark on save; the label shows them
     * from the outermost in.
     */
    @Override
    public void onSelect(Division division) {
        AreaNode region = (AreaNode) division;
        SportEditActivity activity = (SportEditActivity) this.owner;
        activity.province = region.name;
        activity.city = region.parent.name;
        activity.district = region.parent.parent.name;
        activity.addressLabel.setText(activity.district + activity.city + activity.province);
    }

    /**
     * Kinds 13 and 14: a tap opens the trail on the map; from the collection it is marked "store",
     * which hides the like and collect buttons there.
     */
    @Override
    public void onItemClick(int index) {
        android.app.Activity activity = (android.app.Activity) this.owner;
        Object trail = this.kind == 13 ? ((TrailCollectActivity) activity).trails.get(index)
                : ((TrailShareActivity) activity).trails.get(index);
        Intent intent = new Intent(activity, TrailTShowActivity.class);
        intent.putExtra("info", (Serializable) trail);
        intent.putExtra("from", this.kind == 13 ? "store" : "share");
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Kinds 13 and 14: a long press asks before deleting the trail, from the collection (kind 1
     * of ConfirmClickListener, local only) or from the user's shared trails on the server.
     */
    @Override
    public void onItemLongClick(int index) {
        android.app.Activity activity = (android.app.Activity) this.owner;
        new AlertDialog.Builder(activity)
                .setMessage(this.kind == 13 ? "删除该收藏轨迹？" : "删除该分享轨迹？")
                .setPositiveButton("确定", new ConfirmClickListener(index, this.kind == 13 ? 1 : 2, this))
                .setNegativeButton("取消", null)
                .create().show();
    }
}
