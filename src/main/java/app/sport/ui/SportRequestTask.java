/*
 * Sends one blocking POST for a sport detail screen and hands the parsed reply to ResponseHandler
 * on the UI thread. Kind picks the path and the matching handler case: 0 maps to 1, 1 to 2, 2 to
 * 3, 3 to 4, and any other value to 5. Every branch uses the activity's OkHttpClient, creating it
 * on first use, and sends sportId as id; every kind except 0 also sends the user id. Because
 * execute() blocks, run() must be called off the main thread.
 */
package app.sport.ui;

import androidx.fragment.app.W;

import app.media.MediaUtils;

import com.garrora.step.sport.SportDetailActivity;

import java.io.IOException;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 活动请求任务类
 */
public final class SportRequestTask implements Runnable {
    /**
     * Chooses the endpoint and, through the mapping in run(), the ResponseHandler case that
     * receives the reply.
     */
    public final int kind;
    public final SportDetailActivity activity;
    /**
     * Sent as the id form field in every branch.
     */
    public final int sportId;

    /**
     * 构造方法
     * 
     * @param activity 触发此任务的活动对象
     * @param sportId  要查看的活动Id
     */
    public SportRequestTask(SportDetailActivity activity, int sportId, int kind) {
    	this.kind =kind;
        this.activity = activity;
        this.sportId = sportId;
    }

    @Override
    public final void run() {
        switch (kind){
            case 0->{
                //请求活动对应的轨迹
                if (activity.imageLoader == null) {
                    // The client is created once and kept on the activity, so later tasks reuse it
                    // and its connection pool.
                    activity.imageLoader = new OkHttpClient();
                }
                //拼装请求数据
                FormBody.Builder form1 = new FormBody.Builder();
                form1.add("id", String.valueOf(sportId));
                Request.Builder builder1 = W.d("POST", form1.build());
                // The branches differ only in the path passed here, the form fields, and the
                // handler kind.
                Request requestShow = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqTrail", builder1);

                //请求服务器
                OkHttpClient client1 = activity.imageLoader;
                Call call1 = W.p(client1, client1, requestShow);
                try {
                    // execute() blocks this thread until the reply arrives. The body text is
                    // parsed as one JSON object, and its result value becomes the handler's
                    // message.
                    JSONObject responseJson0 = JSON.parseObject(call1.execute().body().string());
                    String result0 = responseJson0.getString("result");
                    // The handler is queued with runOnUiThread because only the UI thread may
                    // touch the activity's views.
                    activity.runOnUiThread(new ResponseHandler(this, result0, responseJson0, 1));
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    // A failed request or a reply that is not a JSON object takes the failure
                    // branch with no error code.
                    activity.runOnUiThread(new ResponseHandler(this, null, new JSONObject(), 1));
                }
            }
            case 1 -> {
                //上报用户Id，报名活动
                if (activity.imageLoader == null) {
                    activity.imageLoader = new OkHttpClient();
                }
                //拼装请求数据
                FormBody.Builder form = new FormBody.Builder();
                form.add("id", String.valueOf(sportId));
                // The user id is read from the activity's session when run() executes, not when
                // the task was built.
                form.add("userid", String.valueOf(activity.userSession.userId));
                Request.Builder builder = W.d("POST", form.build());
                Request requestJoin = W.e(new StringBuilder(), MediaUtils.smartUrl, "/joinSport", builder);
                //请求服务器
                OkHttpClient client = activity.imageLoader;
                Call call = W.p(client, client, requestJoin);
                try {
                    JSONObject responseJson = JSON.parseObject(call.execute().body().string());
                    String result = responseJson.getString("result");
                    activity.runOnUiThread(new ResponseHandler(this, result, responseJson, 2));
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new ResponseHandler(this, null, new JSONObject(), 2));
                }
            }
            case 2 -> {
                //上报用户Id，取消报名
                if (activity.imageLoader == null) {
                    activity.imageLoader = new OkHttpClient();
                }
                //拼装请求数据
                FormBody.Builder form2 = new FormBody.Builder();
                form2.add("id", String.valueOf(sportId));
                form2.add("userid", String.valueOf(activity.userSession.userId));
                Request.Builder builder2 = W.d("POST", form2.build());
                // The reply goes to handler case 3, which also resets the quit button colour.
                Request requestUnJoin = W.e(new StringBuilder(), MediaUtils.smartUrl, "/unJoinSport", builder2);

                //请求服务器
                OkHttpClient client2 = activity.imageLoader;
                Call call2 = W.p(client2, client2, requestUnJoin);
                try {
                    JSONObject responseJson1 = JSON.parseObject(call2.execute().body().string());
                    String result1 = responseJson1.getString("result");
                    activity.runOnUiThread(new ResponseHandler(this, result1, responseJson1, 3));
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new ResponseHandler(this, null, new JSONObject(), 3));
                }
            }
            case 3->{
                //取消活动
                if (activity.imageLoader == null) {
                    activity.imageLoader = new OkHttpClient();
                }
                //拼装请求数据
                FormBody.Builder form2 = new FormBody.Builder();
                form2.add("id", String.valueOf(sportId));
                form2.add("userid", String.valueOf(activity.userSession.userId));
                Request.Builder builder2 = W.d("POST", form2.build());
                // Handler case 4 closes the detail screen when this succeeds.
                Request requestCancel = W.e(new StringBuilder(), MediaUtils.smartUrl, "/cancelSport", builder2);

                //请求服务器
                OkHttpClient client2 = activity.imageLoader;
                Call call2 = W.p(client2, client2, requestCancel);
                try {
                    JSONObject responseJson1 = JSON.parseObject(call2.execute().body().string());
                    String result1 = responseJson1.getString("result");
                    activity.runOnUiThread(new ResponseHandler(this, result1, responseJson1, 4));
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new ResponseHandler(this, null, new JSONObject(), 4));
                }
            }
            // Any kind other than 0 to 3, including a negative one, ends up here.
            default -> {
                //获取报名名单
                if (activity.imageLoader == null) {
                    activity.imageLoader = new OkHttpClient();
                }
                //拼装请求数据
                FormBody.Builder form2 = new FormBody.Builder();
                form2.add("id", String.valueOf(sportId));
                form2.add("userid", String.valueOf(activity.userSession.userId));
                Request.Builder builder2 = W.d("POST", form2.build());
                // Handler case 5 expects info to be an array of name strings.
                Request requestList = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqListPeople", builder2);

                //请求服务器
                OkHttpClient client2 = activity.imageLoader;
                Call call2 = W.p(client2, client2, requestList);
                try {
                    JSONObject responseJson1 = JSON.parseObject(call2.execute().body().string());
                    String result1 = responseJson1.getString("result");
                    activity.runOnUiThread(new ResponseHandler(this, result1, responseJson1, 5));
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new ResponseHandler(this, null, new JSONObject(), 5));
                }
            }
        }
    }
}
