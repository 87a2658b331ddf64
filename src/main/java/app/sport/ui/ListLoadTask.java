package app.sport.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.W;

import app.form.RecordDao;

import app.callback.ResultTask;
import app.media.MediaUtils;

import app.http.HttpClient;

import app.request.Request;

import app.url.RequestUrl;

import app.call.HttpCall;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.a_2;

import java.io.IOException;

/**
 * Loads one page of a sport list. Kind 0 loads the apply list, kind 1 the join list, and any other
 * kind the judge list. It is run on a new Thread by each fragment's loadList, because the call
 * runs synchronously and only the final step is posted to the UI thread.
 */
public final class ListLoadTask implements Runnable
{
    public final Fragment fragment;
    public final int kind;
    public final int page;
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
                // The client is created once and stored on the fragment, so later pages and
                // refreshes reuse it.
                if (fragUp.requestClient == null) {
                    fragUp.requestClient = new HttpClient();
                }
                final RecordDao builder = new RecordDao(23);
                final StringBuilder sb = new StringBuilder();
                // Appending "" turns the numeric id into its decimal string, e.g. 42 becomes "42".
                sb.append(fragUp.userInfo.userId);
                sb.append("");
                builder.addField("userid", sb.toString());
                builder.addField("token", fragUp.userInfo.district);
                // index is the page number requested. Refreshes and the first visible load pass 0.
                builder.addField("index", "" + this.page);
                final StringBuilder sb2 = new StringBuilder();
                sb2.append(this.unixTime);
                sb2.append("");
                // unix is the time passed to loadList, which callers take from
                // System.currentTimeMillis() when starting over at page 0.
                builder.addField("unix", sb2.toString());
                final Request request = W.d("POST", builder.build());
                final RequestUrl url = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqUserSportPreList", request);
                final HttpClient requestClient = fragUp.requestClient;
                final HttpCall call = W.p(requestClient, requestClient, url);
                try {
                    // The whole JSON object goes to the UI thread along with its "result" field.
                    // Each list passes its own task code: 27 judge, 26 join, 24 apply.
                    final JSONObject respJ = a_2.e(call.execute().body.string());
                    final String result = respJ.getString("result");
                    fragUp.g().runOnUiThread((Runnable)new ResultTask(this, result, respJ, 27));
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            // This branch sends the same four fields as the other branches, only in a different
            // order.
            case 1: {
                final JoinListFragment fragUp2 = (JoinListFragment)this.fragment;
                if (fragUp2.requestClient == null) {
                    fragUp2.requestClient = new HttpClient();
                }
                final RecordDao builder2 = new RecordDao(23);
                final StringBuilder sb3 = new StringBuilder();
                sb3.append(fragUp2.userInfo.userId);
                sb3.append("");
                builder2.addField("userid", sb3.toString());
                final StringBuilder sb4 = new StringBuilder();
                sb4.append(this.page);
                sb4.append("");
                builder2.addField("index", sb4.toString());
                builder2.addField("token", fragUp2.userInfo.district);
                final StringBuilder sb5 = new StringBuilder();
                sb5.append(this.unixTime);
                sb5.append("");
                builder2.addField("unix", sb5.toString());
                final Request request2 = W.d("POST", builder2.build());
                final RequestUrl url2 = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqSportJoinList", request2);
                final HttpClient requestClient2 = fragUp2.requestClient;
                final HttpCall call2 = W.p(requestClient2, requestClient2, url2);
                try {
                    final JSONObject respJ2 = a_2.e(call2.execute().body.string());
                    final String result2 = respJ2.getString("result");
                    fragUp2.g().runOnUiThread((Runnable)new ResultTask(this, result2, respJ2, 26));
                }
                catch (IOException e2) {
                    e2.printStackTrace();
                }
                break;
            }
            case 0: {
                final ApplyListFragment fragUp3 = (ApplyListFragment)this.fragment;
                if (fragUp3.requestClient == null) {
                    fragUp3.requestClient = new HttpClient();
                }
                final RecordDao builder3 = new RecordDao(23);
                final StringBuilder sb6 = new StringBuilder();
                sb6.append(fragUp3.userInfo.userId);
                sb6.append("");
                builder3.addField("userid", sb6.toString());
                builder3.addField("token", fragUp3.userInfo.district);
                final StringBuilder sb7 = new StringBuilder();
                sb7.append(this.page);
                sb7.append("");
                builder3.addField("index", sb7.toString());
                final StringBuilder sb8 = new StringBuilder();
                sb8.append(this.unixTime);
                sb8.append("");
                builder3.addField("unix", sb8.toString());
                final Request request3 = W.d("POST", builder3.build());
                final RequestUrl url3 = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqSportApplyList", request3);
                final HttpClient requestClient3 = fragUp3.requestClient;
                final HttpCall call3 = W.p(requestClient3, requestClient3, url3);
                try {
                    final JSONObject respJ3 = a_2.e(call3.execute().body.string());
                    final String result3 = respJ3.getString("result");
                    fragUp3.g().runOnUiThread((Runnable)new ResultTask(this, result3, respJ3, 24));
                }
                catch (IOException e3) {
                    e3.printStackTrace();
                }
                break;
            }
        }
    }
}
