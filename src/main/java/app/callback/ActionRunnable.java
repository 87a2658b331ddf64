package app.callback;

import androidx.emoji2.text.EmojiCompat;
import androidx.fragment.app.W;
import androidx.work.impl.foreground.SystemForegroundService;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.trail.TrailTShowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import call.HttpCall;
import callback.ResultCallback;
import coords.MarkerCoordinates;
import holder.CallbackHolder;
import http.FormData;
import http.HttpClient;
import http.UrlEncoder;
import lang.ParameterChecks;
import net.Request;
import paging.PositionTarget;
import request.PreparedRequest;
import app.task.TaskRunnable;
import app.sport.ui.JoinListFragment;
import app.sport.ui.ResponseHandler;
import app.media.MediaUtils;
import widget.ScrollingList;

/**
 * Runs one of several actions chosen by kind; target must be of the type that kind casts it to, or
 * run throws ClassCastException.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * Argument order differs from the fields: i is the value and i2 is the kind.
     */
    public ActionRunnable(int i, int i2, Object obj) {
        this.kind = i2;
        this.target = obj;
        this.value = i;
    }

    public ActionRunnable(int i, ScrollingList list) {
        this.kind = 1;
        this.value = i;
        this.target = list;
    }

    /**
     * The list is copied, so adding or removing callbacks in the caller's list afterwards does not
     * change who is notified.
     */
    public ActionRunnable(List list, int i, Throwable th) {
        this.kind = 5;
        MarkerCoordinates.requireNotNull("initCallbacks cannot be null", list);
        this.target = new ArrayList(list);
        this.value = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EventStore store = (EventStore) this.target;
                int i = this.value;
                EventStore.dispatch(store, i, true);
                EventStore.dispatch(store, i, false);
                return;
            case 1:
                ((ScrollingList) this.target).scrollToPosition(this.value);
                return;
            case 2:
                ((SystemForegroundService) this.target).y.cancel(this.value);
                return;
            case 3:
                ResultCallback listener = (ResultCallback) ((CallbackHolder) this.target).callback;
                // A holder with no callback set makes this kind a no-op.
                if (listener != null) {
                    listener.onResult(this.value);
                    return;
                }
                return;
            case 4:
                ((PositionTarget) this.target).moveTo(this.value);
                return;
            case 5:
                ArrayList callbacks = (ArrayList) this.target;
                int size = callbacks.size();
                // Load state 1 means initialization succeeded
                if (this.value != 1) {
                    for (int i2 = 0; i2 < size; i2++) {
                        EmojiCompat.InitCallback callback = (EmojiCompat.InitCallback) callbacks.get(i2);
                        callback.getClass();
                    }
                    return;
                }
                // Callbacks are notified in the order of the list given to the constructor.
                for (int i3 = 0; i3 < size; i3++) {
                    EmojiCompat.InitCallback callback = (EmojiCompat.InitCallback) callbacks.get(i3);
                    callback.onInitialized();
                }
                return;
            case 6:
                ((com.google.android.material.datepicker.l_2) this.target).x0.c0(this.value);
                return;
            case 7:
                JoinListFragment joinListFragment = (JoinListFragment) this.target;
                // The client is created on first use and kept on the fragment, so later calls
                // reuse it.
                if (joinListFragment.requestClient == null) {
                    joinListFragment.requestClient = new HttpClient();
                }
                ArrayList keys = new ArrayList();
                ArrayList values = new ArrayList();
                // The int becomes its decimal text, e.g. 42 gives "42" and -3 gives "-3".
                String str = this.value + "";
                ParameterChecks.checkNotNull("value", str);
                // keys and values are parallel lists: each key is added together with its value,
                // so index n of one pairs with index n of the other.
                keys.add(UrlEncoder.encode("id", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values.add(UrlEncoder.encode(str, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                String str2 = joinListFragment.userInfo.id + "";
                ParameterChecks.checkNotNull("value", str2);
                keys.add(UrlEncoder.encode("userid", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values.add(UrlEncoder.encode(str2, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                Request formRequest = W.d("POST", new FormData(keys, values));
                PreparedRequest prepared = W.e(new StringBuilder(), MediaUtils.smartUrl, "/unJoinSport", formRequest);
                HttpClient client = joinListFragment.requestClient;
                HttpCall call = W.p(client, client, prepared);
                try {
                    // The response is read before this line continues, so this kind should run off
                    // the UI thread; the result goes back through runOnUiThread.
                    JSONObject jSONObject = JSON.parseObject(call.execute().body.string());
                    String result = jSONObject.getString("result");
                    joinListFragment.g().runOnUiThread(new ResultTask(this, result, jSONObject, 25));
                    return;
                } catch (IOException e3) {
                    e3.printStackTrace();
                    return;
                }
            default:
                // Any kind not listed above lands here, including kinds above 7.
                TrailTShowActivity trailTShowActivity = (TrailTShowActivity) this.target;
                if (trailTShowActivity.requestManager == null) {
                    trailTShowActivity.requestManager = new HttpClient();
                }
                ArrayList trailKeys = new ArrayList();
                ArrayList trailValues = new ArrayList();
                int id = this.value;
                StringBuilder sb2 = new StringBuilder();
                sb2.append(id);
                String idText = sb2.toString();
                ParameterChecks.checkNotNull("value", idText);
                // Only the id is sent for this request, unlike kind 7, which also sends userid.
                trailKeys.add(UrlEncoder.encode("id", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                trailValues.add(UrlEncoder.encode(idText, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                Request trailRequest = W.d("POST", new FormData(trailKeys, trailValues));
                StringBuilder sb4 = new StringBuilder();
                PreparedRequest trailPrepared = W.e(sb4, MediaUtils.smartUrl, "/getTrailPhoto", trailRequest);
                HttpClient trailClient = trailTShowActivity.requestManager;
                HttpCall trailCall = W.p(trailClient, trailClient, trailPrepared);
                try {
                    JSONObject trailJson = JSON.parseObject(trailCall.execute().body.string());
                    String trailResult = trailJson.getString("result");
                    trailTShowActivity.runOnUiThread(new ResponseHandler(this, trailResult, trailJson, 9));
                    return;
                } catch (IOException e5) {
                    e5.printStackTrace();
                    // On failure the UI thread is also notified, with the exception.
                    trailTShowActivity.runOnUiThread(new TaskRunnable(this, 18, e5));
                    return;
                }
        }
    }
}
