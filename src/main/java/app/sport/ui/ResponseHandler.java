/*
 * Applies a server reply to the screen that asked for it. Kind selects one case, which fixes what
 * owner and its target are cast to and which views, lists or database rows change. Every case
 * treats message equal to "ok" as success, and most read "error" from json otherwise. Every case
 * touches views, so run() must execute on the UI thread, as SportRequestTask arranges with
 * runOnUiThread. Three cases build Trail records with the same key mapping, and two of them page
 * list results the same way.
 */
package app.sport.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.callback.ActionRunnable;
import app.callback.SwitchHolder;
import app.task.TaskRunnable;
import app.trail.Trail;
import app.trail.TrailSearchTask;
import app.trail.TrailShareListTask;

import com.garrora.step.sport.SportApplyActivity;
import com.garrora.step.sport.SportDetailActivity;
import com.garrora.step.sport.SportEditActivity;
import com.garrora.step.trail.TrailSearchActivity;
import com.garrora.step.trail.TrailShareActivity;
import com.garrora.step.trail.TrailTShowActivity;

import java.util.Date;

/**
 * 请求响应处理类
 */
public final class ResponseHandler implements Runnable {
    /**
     * Selects the case in run(). It must agree with the runtime type of owner, or that case's cast
     * throws ClassCastException.
     */
    public final int kind;
    public final Runnable owner;
    /**
     * Value of the reply's result key. Only "ok" counts as success, so null, which is sent after a
     * failed request, takes the failure path.
     */
    public final String message;
    /**
     * The whole parsed reply. On an empty object, such as the one sent after a failed request,
     * getString("error") yields null.
     */
    public final com.alibaba.fastjson2.JSONObject json;

    public ResponseHandler(Runnable owner, String message, com.alibaba.fastjson2.JSONObject json, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.message = message;
        this.json = json;
    }

    @Override
    public final void run() {
        switch (kind){
            // Publish reply for SportApplyActivity, reached through TaskRunnable.target. On
            // success the submit button stops taking clicks and is relabelled, and one
            // PUBLISH_SPORT count stamped with the current time is written.
            case 0 -> {
                String error;
                TaskRunnable tr = (TaskRunnable) owner;
                SportApplyActivity activity = (SportApplyActivity) tr.target;
                if ("ok".equals(message)) {
                    Toast.makeText(activity.getApplicationContext(), "活动提交成功!", Toast.LENGTH_LONG).show();
                    activity.submitButton.setClickable(false);
                    activity.submitButton.setText("提交成功");
                    activity.submitButton.setBackground(activity.getResources().getDrawable(2131231149));

                    // The insert sits between updateWritableDatabase and closeDatabase, the same
                    // bracket the default case puts around its execSQL.
                    SwitchHolder dbHelper = new SwitchHolder(activity.self, 20);
                    dbHelper.updateWritableDatabase();
                    dbHelper.insertCount(new Date(), null, "PUBLISH_SPORT");
                    dbHelper.closeDatabase();
                } else {
                    error = json.getString("error");
                    // Only whether a token exists is logged; any real value is replaced by "***".
                    Log.d("ContentValues", "getToken:" + (activity.session.token == null ? "null" : "***"));
                    Toast.makeText(activity.getApplicationContext(), "活动提交失败:" + error, Toast.LENGTH_SHORT).show();
                }
            }
            // Reply to the trail request of SportRequestTask kind 0. A non-empty info object
            // becomes a Trail, which is stored on the activity and passed to TrailTShowActivity
            // with from set to "sport" under request code 1.
            case 1 -> {
                SportRequestTask t = (SportRequestTask) owner;
                SportDetailActivity activity = t.activity;
                // Hidden before the result is checked, so the bar goes away on success and on
                // failure alike.
                activity.progressBar.setVisibility(View.INVISIBLE);
                //解析数据，如果有数据，则直接展示活动
                if ("ok".equals(message)) {
                    com.alibaba.fastjson2.JSONObject data = json.getJSONObject("info");
                    // The size check sends an empty info object to the no-data toast instead of
                    // building a Trail full of default values.
                    if (data != null && data.size() != 0) {
                        // Each key is copied to the Trail field on the left exactly as named here.
                        // Cases 7 and 8 use the same mapping, but only this case also copies photo
                        // into endPlace.
                        Trail record = new Trail();
                        record.score = data.getIntValue("id");
                        record.title = data.getString("name");
                        record.pic = data.getString("addr");
                        record.city = data.getString("area");
                        record.district = data.getString("city");
                        record.cover = data.getString("province");
                        record.state = data.getIntValue("steps");
                        data.getString("info");
                        record.author = data.getString("filepath");
                        // getIntValue and the other value getters give 0 for a missing key, but
                        // date and datestart must be decimal strings. Long.parseLong accepts "123"
                        // and throws NumberFormatException on null or "".
                        record.startTime = Long.parseLong(data.getString("date"));
                        record.endTime = Long.parseLong(data.getString("datestart"));
                        record.duration = data.getFloatValue("duration");
                        record.distance = data.getDoubleValue("distance");
                        record.likeCount = data.getIntValue("thumbup");
                        record.favCount = data.getIntValue("collect");
                        record.createTime = data.getLong("createTime");
                        record.level = data.getIntValue("hasImg");
                        record.endPlace = data.getString("photo");
                        activity.trailRecord = record;
                        Intent intent = new Intent(activity.activity, TrailTShowActivity.class);
                        intent.putExtra("info", activity.trailRecord);
                        intent.putExtra("from", "sport");
                        activity.startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "无数据!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity.getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
            // Join reply for SportRequestTask kind 1. An "already" error is shown like a success,
            // and "full" reports that no places are left. Any other error, including the null from
            // a failed request, changes neither the label nor shows a toast.
            case 2 -> {
                SportRequestTask t = (SportRequestTask) owner;

                if ("ok".equals(message)) {
                    Toast.makeText(t.activity.getApplicationContext(), "已报名！", Toast.LENGTH_SHORT).show();
                    t.activity.signedStatusView.setText("已报名！");
                } else {
                    String error = json.getString("error");
                    if ("already".equals(error)) {
                        t.activity.signedStatusView.setText("已报名！");
                        Toast.makeText(t.activity.getApplicationContext(), "已报名过，请不要重复操作!", Toast.LENGTH_SHORT).show();
                    } else if ("full".equals(error)) {
                        t.activity.signedStatusView.setText("名额已满！");
                        Toast.makeText(t.activity.getApplicationContext(), "名额已满，不能报名!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            case 3->{
                //取消报名
                SportRequestTask t = (SportRequestTask) owner;
                // Leave reply for SportRequestTask kind 2. A "notsport" error is treated as an
                // earlier leave and gets the same label.
                SportDetailActivity activity = t.activity;
                if ("ok".equals(message)) {
                    Toast.makeText(activity.getApplicationContext(), "已取消报名！", Toast.LENGTH_SHORT).show();
                    activity.signedStatusView.setText("已取消报名！");

                } else {
                    String error = json.getString("error");
                    if ("notsport".equals(error)) {
                        activity.signedStatusView.setText("已取消报名！");
                        Toast.makeText(activity.getApplicationContext(), "已取消报名，请不要重复操作!", Toast.LENGTH_SHORT).show();

                    }
                }
                // Runs after either branch, so the quit button colour is reset whatever the reply
                // was.
                activity.quitButton.setBackgroundColor(activity.getResources().getColor(2131099761));
            }
            // Cancel reply for SportRequestTask kind 3. Only a success calls finish() and closes
            // the detail screen; an "already" error updates the label but leaves the screen open.
            case 4->{
                //取消活动
                SportRequestTask t = (SportRequestTask) owner;
                if ("ok".equals(message)) {
                    Toast.makeText(t.activity.getApplicationContext(), "已取消！", Toast.LENGTH_SHORT).show();
                    t.activity.signedStatusView.setText("已取消！");
                    t.activity.finish();
                } else {
                    String error = json.getString("error");
                    if ("already".equals(error)) {
                        t.activity.signedStatusView.setText("已取消！");
                        Toast.makeText(t.activity.getApplicationContext(), "已取消，请不要重复操作!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
            // Signup list reply for the default kind of SportRequestTask. info must be a JSON
            // array of strings, because the cast on each element throws ClassCastException
            // otherwise.
            case 5->{
                //获取报名名单
                com.alibaba.fastjson2.JSONArray infoArr;
                SportRequestTask t = (SportRequestTask) owner;
                SportDetailActivity activity = t.activity;

                String error;
                if ("ok".equals(message)) {
                    infoArr = json.getJSONArray("info");
                    if (infoArr != null && infoArr.size() != 0) {
                        String str;
                        // The list is cleared only once new names have arrived, so an empty or
                        // missing array keeps the earlier names and shows a toast.
                        // signupListLoaded is set before showSignupList is called.
                        activity.signupNames.clear();
                        for (int i = 0; i < infoArr.size(); i++) {
                            str = (String) infoArr.get(i);
                            activity.signupNames.add(str);
                        }
                        activity.signupListLoaded = true;
                        activity.showSignupList();
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    error = json.getString("error");
                    Toast.makeText(activity.getApplicationContext(), "返回错误:" + error, Toast.LENGTH_SHORT).show();
                }
            }
            // Save reply for SportEditActivity, reached through TaskRunnable.target. On success
            // the save button stops taking clicks, and the SportRecord held in tr.arg is set as
            // the result under "sport" with result code 2.
            case 6->{
                //保存活动
                String error;
                TaskRunnable tr = (TaskRunnable) owner;
                SportEditActivity activity = (SportEditActivity) tr.target;
                //解析服务器发回的数据
                if ("ok".equals(message)) {
                    Toast.makeText(activity.getApplicationContext(), 2131886293, Toast.LENGTH_LONG).show();
                    activity.saveButton.setClickable(false);
                    activity.saveButton.setText(2131886293);
                    activity.saveButton.setBackground(activity.getResources().getDrawable(2131231149));
                    Intent i = new Intent();
                    SportRecord bd = (SportRecord) tr.arg;
                    i.putExtra("sport", bd);
                    // The activity is not finished here, so the caller receives this result only
                    // when the screen is closed later.
                    activity.setResult(2, i);

                } else {
                    error = json.getString("error");
                    Toast.makeText(activity.getApplicationContext(), activity.getString(2131886292) + ":" + error, Toast.LENGTH_SHORT).show();
                }
            }
            // Search reply for TrailSearchActivity. The refresh spinner is stopped first, so it
            // ends on every outcome.
            case 7->{
                //搜索轨迹
                TrailSearchTask t = (TrailSearchTask) owner;
                TrailSearchActivity activity = t.activity;
                activity.refreshLayout.setRefreshing(false);

                //解析数据
                if ("ok".equals(message)) {
                    com.alibaba.fastjson2.JSONArray infoArr = json.getJSONArray("info");
                    // A missing max reads as 0, so a page of any size then sets hasMore to true.
                    int maxSize = json.getIntValue("max");
                    if (infoArr != null && infoArr.size() != 0) {
                        // A weight of 0 replaces the current results; any other value appends the
                        // page after them.
                        if (t.weight == 0) {
                            activity.results.clear();
                        }

                        com.alibaba.fastjson2.JSONObject trailData;
                        for (int i = 0; i < infoArr.size(); i++) {
                            trailData = (com.alibaba.fastjson2.JSONObject) infoArr.get(i);
                            Trail record = new Trail();
                            record.score = trailData.getIntValue("id");
                            record.title = trailData.getString("name");
                            record.pic = trailData.getString("addr");
                            record.city = trailData.getString("area");
                            record.district = trailData.getString("city");
                            record.cover = trailData.getString("province");
                            record.state = trailData.getIntValue("steps");
                            trailData.getString("info");
                            record.author = trailData.getString("filepath");
                            record.startTime = Long.parseLong(trailData.getString("date"));
                            record.endTime = Long.parseLong(trailData.getString("datestart"));
                            record.duration = trailData.getFloatValue("duration");
                            record.distance = trailData.getDoubleValue("distance");
                            record.likeCount = trailData.getIntValue("thumbup");
                            record.favCount = trailData.getIntValue("collect");
                            record.level = trailData.getIntValue("hasImg");
                            record.createTime = trailData.getLong("createTime");
                            activity.results.add(record);
                        }

                        // hasMore compares the records received with max. With max 20, a page of
                        // 20 records sets it true and a page of 12 sets it false.
                        if (infoArr.size() < maxSize) {
                            activity.hasMore = false;
                        } else {
                            activity.hasMore = true;
                        }
                        // Called once, after the whole page has been added, so the adapter redraws
                        // a single time.
                        activity.adapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(activity.activity, "无数据!", Toast.LENGTH_SHORT).show();
                        // An empty page also stops further loading. An error reply below only
                        // shows a toast and keeps hasMore and the list unchanged.
                        activity.hasMore = false;
                    }
                } else {
                    Toast.makeText(activity.activity, "加载失败", Toast.LENGTH_SHORT).show();
                }

            }
            // Same paging as the search case, but the first page is detected by t.index being 0
            // and the page size is a fixed 10, not a server value. A page of 10 records keeps
            // hasMore true, and 9 or fewer clear it.
            case 8->{
                //列表加载处理
                TrailShareListTask t = (TrailShareListTask) owner;
                TrailShareActivity activity = t.activity;
                activity.refreshLayout.setRefreshing(false);
                if ("ok".equals(message)) {
                    com.alibaba.fastjson2.JSONArray infoArray = json.getJSONArray("info");
                    if (infoArray != null && !infoArray.isEmpty()) {
                        if (t.index == 0) {
                            activity.trails.clear();
                        }
                        com.alibaba.fastjson2.JSONObject trailData;
                        for (int i = 0; i < infoArray.size(); i++) {
                            trailData = (com.alibaba.fastjson2.JSONObject) infoArray.get(i);
                            //解析trail数据
                            Trail record = new Trail();
                            record.score = trailData.getIntValue("id");
                            record.title = trailData.getString("name");
                            record.pic = trailData.getString("addr");
                            record.city = trailData.getString("area");
                            record.district = trailData.getString("city");
                            record.cover = trailData.getString("province");
                            record.state = trailData.getIntValue("steps");
                            trailData.getString("info");
                            record.author = trailData.getString("filepath");
                            record.startTime = Long.parseLong(trailData.getString("date"));
                            record.endTime = Long.parseLong(trailData.getString("datestart"));
                            record.duration = trailData.getFloatValue("duration");
                            record.distance = trailData.getDoubleValue("distance");
                            record.likeCount = trailData.getIntValue("thumbup");
                            record.favCount = trailData.getIntValue("collect");
                            record.level = trailData.getIntValue("hasImg");
                            record.createTime = trailData.getLong("createTime");
                            // 将解析结果存入列表中
                            activity.trails.add(record);
                        }
                        if (infoArray.size() < 10) {
                            activity.hasMore = false;
                        } else {
                            activity.hasMore = true;
                        }
                        activity.adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(activity.activity, "无数据!", Toast.LENGTH_SHORT).show();
                        activity.hasMore = false;
                    }
                } else {
                    Toast.makeText(activity.activity, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
            // Photo reply for TrailTShowActivity, reached through ActionRunnable.target. The photo
            // string from info is kept on trailRecord.endPlace and saved to the record row whose
            // pid equals trailRecord.id. parsePhotos runs after the database is closed.
            default -> {
                //将服务器返回的图片字符串写入数据库
                ActionRunnable ar = (ActionRunnable) owner;
                TrailTShowActivity activity = (TrailTShowActivity) ar.target;
                // GONE, unlike the INVISIBLE used in case 1, also frees the bar's layout space.
                activity.progressBar.setVisibility(View.GONE);
                if ("ok".equals(message)) {
                    com.alibaba.fastjson2.JSONObject tInfoObj = json.getJSONObject("info");
                    if (tInfoObj != null && !tInfoObj.isEmpty()) {
                        activity.trailRecord.endPlace = tInfoObj.getString("photo");
                        Log.d("ContentValues", "download photoStr:" + activity.trailRecord.endPlace);
                        activity.dbHelper.updateWritableDatabase();
                        // The values are bound as arguments and not joined into the SQL text, so
                        // quotes inside the photo string do not change the statement.
                        Object[] args = new Object[]{activity.trailRecord.endPlace, activity.trailRecord.id};
                        ((SQLiteDatabase) activity.dbHelper.secondary).execSQL("update  record  set  photo=? where pid=?", args);
                        activity.dbHelper.closeDatabase();
                        //生成图片对象
                        activity.parsePhotos();
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "无数据!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity.getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
