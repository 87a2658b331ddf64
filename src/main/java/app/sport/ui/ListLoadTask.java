/*
 * Fetches one page of a sport list on a worker thread for the fragment that started it, choosing
 * the fragment by kind: 0 for ApplyListFragment, 1 for JoinListFragment and any other value for
 * JudgeListFragment. Each branch posts a form with the user id, token, page index and a time value
 * to its own path under MediaUtils.smartUrl. It parses the reply as JSON and posts a ResultTask to
 * the UI thread with the reply's "result" string and the whole object. The fragment's OkHttpClient
 * is created on first use and kept on the fragment. userInfo must already be set, which each
 * fragment's loadList does before starting the thread.
 */
package app.sport.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.W;

import okhttp3.FormBody;

import app.callback.ResultTask;
import app.media.MediaUtils;

import okhttp3.OkHttpClient;

import okhttp3.Request;


import okhttp3.Call;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSON;

import java.io.IOException;

public final class ListLoadTask implements Runnable
{
    /**
     * Held for the whole request; the host activity is looked up only after the reply or the
     * failure.
     */
    public final Fragment fragment;
    public final int kind;
    public final int page;
    /**
     * Sent unchanged as the "unix" form field.
     */
    public final long unixTime;
    
    public ListLoadTask(final Fragment fragment, final int page, final long unixTime, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.page = page;
        this.unixTime = unixTime;
    }
    
    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                final JudgeListFragment fragUp = (JudgeListFragment)this.fragment;
                // The client is created lazily on this worker thread and stored on the fragment,
                // so later loads of the same fragment reuse it.
                if (fragUp.requestClient == null) {
                    fragUp.requestClient = new OkHttpClient();
                }
                final FormBody.Builder builder = new FormBody.Builder();
                final StringBuilder sb = new StringBuilder();
                // Numbers become form strings by appending "": a userId of 15 becomes "15", page 2
                // becomes "2", and a time of 1234 becomes "1234".
                sb.append(fragUp.userInfo.userId);
                sb.append("");
                builder.add("userid", sb.toString());
                builder.add("token", fragUp.userInfo.token);
                builder.add("index", "" + this.page);
                final StringBuilder sb2 = new StringBuilder();
                sb2.append(this.unixTime);
                sb2.append("");
                builder.add("unix", sb2.toString());
                final Request.Builder request = W.d("POST", builder.build());
                final Request url = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqUserSportPreList", request);
                final OkHttpClient requestClient = fragUp.requestClient;
                final Call call = W.p(requestClient, requestClient, url);
                try {
                    // execute blocks this worker thread until the reply arrives, and the body is
                    // read whole as a string before parsing.
                    final JSONObject respJ = JSON.parseObject(call.execute().body().string());
                    final String result = respJ.getString("result");
                    // A fragment that has left its activity while the request ran gets nothing.
                    final FragmentActivity host = fragUp.getActivity();
                    // The ResultTask carries this task, the "result" value and the parsed object,
                    // plus a code that differs between branches: 27 here, 26 for the join list and
                    // 24 for the apply list.
                    if (host != null) host.runOnUiThread(new ResultTask(this, result, respJ, 27));
                }
                catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    // A failed request or a reply that is not a JSON object comes to the list as an
                    // "error" result, which stops the spinner and shows the failure toast.
                    final FragmentActivity host = fragUp.getActivity();
                    if (host != null) host.runOnUiThread(new ResultTask(this, "error", new JSONObject(), 27));
                }
                break;
            }
            case 1: {
                // The join branch sends the same four fields to "/reqSportJoinList"; only the
                // order in which they are added differs.
                final JoinListFragment fragUp2 = (JoinListFragment)this.fragment;
                if (fragUp2.requestClient == null) {
                    fragUp2.requestClient = new OkHttpClient();
                }
                final FormBody.Builder builder2 = new FormBody.Builder();
                final StringBuilder sb3 = new StringBuilder();
                sb3.append(fragUp2.userInfo.userId);
                sb3.append("");
                builder2.add("userid", sb3.toString());
                final StringBuilder sb4 = new StringBuilder();
                sb4.append(this.page);
                sb4.append("");
                builder2.add("index", sb4.toString());
                builder2.add("token", fragUp2.userInfo.token);
                final StringBuilder sb5 = new StringBuilder();
                sb5.append(this.unixTime);
                sb5.append("");
                builder2.add("unix", sb5.toString());
                final Request.Builder request2 = W.d("POST", builder2.build());
                final Request url2 = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqSportJoinList", request2);
                final OkHttpClient requestClient2 = fragUp2.requestClient;
                final Call call2 = W.p(requestClient2, requestClient2, url2);
                try {
                    final JSONObject respJ2 = JSON.parseObject(call2.execute().body().string());
                    final String result2 = respJ2.getString("result");
                    final FragmentActivity host2 = fragUp2.getActivity();
                    if (host2 != null) host2.runOnUiThread(new ResultTask(this, result2, respJ2, 26));
                }
                catch (IOException | RuntimeException e2) {
                    e2.printStackTrace();
                    final FragmentActivity host2 = fragUp2.getActivity();
                    if (host2 != null) host2.runOnUiThread(new ResultTask(this, "error", new JSONObject(), 26));
                }
                break;
            }
            case 0: {
                // The apply branch targets "/reqSportApplyList" and reports with code 24; its
                // failure path also sends "error" with an empty object.
                final ApplyListFragment fragUp3 = (ApplyListFragment)this.fragment;
                if (fragUp3.requestClient == null) {
                    fragUp3.requestClient = new OkHttpClient();
                }
                final FormBody.Builder builder3 = new FormBody.Builder();
                final StringBuilder sb6 = new StringBuilder();
                sb6.append(fragUp3.userInfo.userId);
                sb6.append("");
                builder3.add("userid", sb6.toString());
                builder3.add("token", fragUp3.userInfo.token);
                final StringBuilder sb7 = new StringBuilder();
                sb7.append(this.page);
                sb7.append("");
                builder3.add("index", sb7.toString());
                final StringBuilder sb8 = new StringBuilder();
                sb8.append(this.unixTime);
                sb8.append("");
                builder3.add("unix", sb8.toString());
                final Request.Builder request3 = W.d("POST", builder3.build());
                final Request url3 = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqSportApplyList", request3);
                final OkHttpClient requestClient3 = fragUp3.requestClient;
                final Call call3 = W.p(requestClient3, requestClient3, url3);
                try {
                    final JSONObject respJ3 = JSON.parseObject(call3.execute().body().string());
                    final String result3 = respJ3.getString("result");
                    final FragmentActivity host3 = fragUp3.getActivity();
                    if (host3 != null) host3.runOnUiThread(new ResultTask(this, result3, respJ3, 24));
                }
                catch (IOException | RuntimeException e3) {
                    e3.printStackTrace();
                    final FragmentActivity host3 = fragUp3.getActivity();
                    if (host3 != null) host3.runOnUiThread(new ResultTask(this, "error", new JSONObject(), 24));
                }
                break;
            }
        }
    }
}
