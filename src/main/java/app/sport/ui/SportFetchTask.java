package app.sport.ui;

import androidx.fragment.app.W;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.a_2;
import com.garrora.step.sport.ShareJumpActivity;

import java.io.IOException;
import java.util.ArrayList;

import app.callback.ResultTask;
import app.media.MediaUtils;

import app.params.ParameterChecks;

import app.http.FormBody;
import app.http.FormEncoder;
import app.http.HttpClient;

import app.call.HttpCall;

import app.request.Request;

import app.url.RequestUrl;

/**
 * Fetches one item by id in the background. Kind 0 posts to /reqSport and any other kind to
 * /reqTrail. The response goes to the UI thread with task code 28 or 29 respectively.
 */
public final class SportFetchTask implements Runnable
{
    public final ShareJumpActivity activity;
    public final int kind;
    public final int value;
    
    public SportFetchTask(final ShareJumpActivity activity, final int value, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }
    
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final ShareJumpActivity activity = this.activity;
                if (activity.httpClient == null) {
                    activity.httpClient = new HttpClient();
                }
                final ArrayList nameList = new ArrayList();
                final ArrayList valueList = new ArrayList();
                final StringBuilder sb = new StringBuilder();
                // The id is sent as its decimal string, for example 15 becomes "15".
                sb.append(this.value);
                sb.append("");
                ParameterChecks.check("value", sb.toString());
                // The field name and the value are encoded with the same arguments, so both get
                // the same escaping.
                nameList.add(FormEncoder.encode("id", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                valueList.add(FormEncoder.encode(sb.toString(), 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                // The form carries a single field, id.
                final FormBody build = new FormBody(nameList, valueList);
                final Request request = W.d("POST", build);
                final RequestUrl url = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqSport", request);
                final HttpClient requestClient = activity.httpClient;
                final HttpCall call = W.p(requestClient, requestClient, url);
                try {
                    final JSONObject respJ = a_2.e(call.execute().body.string());
                    final String result = respJ.getString("result");
                    activity.runOnUiThread((Runnable)new ResultTask((Runnable)this, result, respJ, 28));
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                final ShareJumpActivity activity2 = this.activity;
                if (activity2.httpClient == null) {
                    activity2.httpClient = new HttpClient();
                }
                final ArrayList nameList2 = new ArrayList();
                final ArrayList valueList2 = new ArrayList();
                final StringBuilder sb2 = new StringBuilder();
                sb2.append(this.value);
                sb2.append("");
                ParameterChecks.check("value", sb2.toString());
                nameList2.add(FormEncoder.encode("id", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                valueList2.add(FormEncoder.encode(sb2.toString(), 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                final FormBody build2 = new FormBody(nameList2, valueList2);
                final Request request2 = W.d("POST", build2);
                final RequestUrl url2 = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqTrail", request2);
                final HttpClient requestClient2 = activity2.httpClient;
                final HttpCall call2 = W.p(requestClient2, requestClient2, url2);
                try {
                    final JSONObject respJ2 = a_2.e(call2.execute().body.string());
                    final String result2 = respJ2.getString("result");
                    activity2.runOnUiThread((Runnable)new ResultTask((Runnable)this, result2, respJ2, 29));
                }
                catch (IOException e2) {
                    e2.printStackTrace();
                }
                break;
            }
        }
    }
}
