package app.sport.ui;

import androidx.fragment.app.W;

import app.media.MediaUtils;

import com.garrora.step.sport.SportDetailActivity;

import java.io.IOException;
import java.util.ArrayList;

import m4.v_2;

/**
 * 活动请求任务类
 */
public final class SportRequestTask implements Runnable {
    /**
     * Each kind calls one endpoint and posts a ResponseHandler back with runOnUiThread: kinds 0,
     * 1, 2 and 3 post 1, 2, 3 and 4, and any other kind posts 5. Both switches must stay in step.
     */
    public final int kind;
    public final SportDetailActivity activity;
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
                    activity.imageLoader = new v_2();
                }
                //拼装请求数据
                ArrayList<String> names1 = new ArrayList<>();
                ArrayList<String> values1 = new ArrayList<>();
                // names and values are parallel lists, so index i of one pairs with index i of the
                // other. Add fields to both in the same order.
                names1.add(m4.b_2.b("id", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values1.add(m4.b_2.b(String.valueOf(sportId), 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                // The POST target is MediaUtils.smartUrl followed by the endpoint path.
                T1.f builder1 = W.d("POST", new m4.k_2(names1, values1));
                U4.a_2 requestShow = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqTrail", builder1);

                //请求服务器
                v_2 client1 = activity.imageLoader;
                q4.j_2 call1 = W.p(client1, client1, requestShow);
                try {
                    // The body is parsed as JSON, and its "result" field carries "ok" on success,
                    // which ResponseHandler checks.
                    com.alibaba.fastjson2.i_2 responseJson0 = com.alibaba.fastjson2.a_2.e(call1.f().A.z());
                    String result0 = responseJson0.j("result");
                    activity.runOnUiThread(new ResponseHandler(this, result0, responseJson0, 1));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            case 1 -> {
                //上报用户Id，报名活动
                if (activity.imageLoader == null) {
                    activity.imageLoader = new v_2();
                }
                //拼装请求数据
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                names.add(m4.b_2.b("id", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values.add(m4.b_2.b(String.valueOf(sportId), 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                names.add(m4.b_2.b("userid", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                // Kinds 1 to 4 also send the user's id. Kind 0 sends only the sport id.
                values.add(m4.b_2.b(String.valueOf(activity.userSession.userId), 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                T1.f builder = W.d("POST", new m4.k_2(names, values));
                U4.a_2 requestJoin = W.e(new StringBuilder(), MediaUtils.smartUrl, "/joinSport", builder);
                //请求服务器
                v_2 client = activity.imageLoader;
                q4.j_2 call = W.p(client, client, requestJoin);
                try {
                    com.alibaba.fastjson2.i_2 responseJson = com.alibaba.fastjson2.a_2.e(call.f().A.z());
                    String result = responseJson.j("result");
                    activity.runOnUiThread(new ResponseHandler(this, result, responseJson, 2));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            case 2 -> {
                //上报用户Id，取消报名
                if (activity.imageLoader == null) {
                    activity.imageLoader = new v_2();
                }
                //拼装请求数据
                ArrayList<String> names2 = new ArrayList<>();
                ArrayList<String> values2 = new ArrayList<>();
                names2.add(m4.b_2.b("id", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values2.add(m4.b_2.b(String.valueOf(sportId), 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                names2.add(m4.b_2.b("userid", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values2.add(m4.b_2.b(String.valueOf(activity.userSession.userId), 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                T1.f builder2 = W.d("POST", new m4.k_2(names2, values2));
                // The endpoint differs per kind while the fields are the same as in kinds 1 and 3.
                U4.a_2 requestUnJoin = W.e(new StringBuilder(), MediaUtils.smartUrl, "/unJoinSport", builder2);

                //请求服务器
                v_2 client2 = activity.imageLoader;
                q4.j_2 call2 = W.p(client2, client2, requestUnJoin);
                try {
                    com.alibaba.fastjson2.i_2 responseJson1 = com.alibaba.fastjson2.a_2.e(call2.f().A.z());
                    String result1 = responseJson1.j("result");
                    activity.runOnUiThread(new ResponseHandler(this, result1, responseJson1, 3));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            case 3->{
                //取消活动
                if (activity.imageLoader == null) {
                    activity.imageLoader = new v_2();
                }
                //拼装请求数据
                ArrayList<String> names2 = new ArrayList<>();
                ArrayList<String> values2 = new ArrayList<>();
                names2.add(m4.b_2.b("id", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values2.add(m4.b_2.b(String.valueOf(sportId), 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                names2.add(m4.b_2.b("userid", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values2.add(m4.b_2.b(String.valueOf(activity.userSession.userId), 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                T1.f builder2 = W.d("POST", new m4.k_2(names2, values2));
                U4.a_2 requestCancel = W.e(new StringBuilder(), MediaUtils.smartUrl, "/cancelSport", builder2);

                //请求服务器
                v_2 client2 = activity.imageLoader;
                q4.j_2 call2 = W.p(client2, client2, requestCancel);
                try {
                    com.alibaba.fastjson2.i_2 responseJson1 = com.alibaba.fastjson2.a_2.e(call2.f().A.z());
                    String result1 = responseJson1.j("result");
                    activity.runOnUiThread(new ResponseHandler(this, result1, responseJson1, 4));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            default -> {
                //获取报名名单
                if (activity.imageLoader == null) {
                    activity.imageLoader = new v_2();
                }
                //拼装请求数据
                ArrayList<String> names2 = new ArrayList<>();
                ArrayList<String> values2 = new ArrayList<>();
                names2.add(m4.b_2.b("id", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values2.add(m4.b_2.b(String.valueOf(sportId), 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                names2.add(m4.b_2.b("userid", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values2.add(m4.b_2.b(String.valueOf(activity.userSession.userId), 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                T1.f builder2 = W.d("POST", new m4.k_2(names2, values2));
                // Any kind other than 0 to 3 fetches the sign-up list, and the reply is handled as
                // ResponseHandler kind 5.
                U4.a_2 requestList = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqListPeople", builder2);

                //请求服务器
                v_2 client2 = activity.imageLoader;
                q4.j_2 call2 = W.p(client2, client2, requestList);
                try {
                    com.alibaba.fastjson2.i_2 responseJson1 = com.alibaba.fastjson2.a_2.e(call2.f().A.z());
                    String result1 = responseJson1.j("result");
                    activity.runOnUiThread(new ResponseHandler(this, result1, responseJson1, 5));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
