// Lines moved out of TrackReceiver unchanged: kinds 0, 1, 2 and 6, which copy library receivers
// (a posted callback holder, a load message and load manager, Glide's connectivity monitor). No app
// code creates these kinds; the file stays out of the build.
package app.callback;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.compat.ReceiverTask;
import record.RecordDao;
import loader.LoadManager;
import message.LoadMessage;
import activity.ActivityCallback;
import connectivity.NetworkStateMonitor;
import network.Networker;

/**
 * Dispatches a broadcast by kind to the object in target, which each branch casts back to the type
 * that kind expects. A target of another type throws ClassCastException, and a kind with no case
 * does nothing.
 */
final class TrackReceiverLibraryKinds {
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 2: {// 通知 LoadManager 刷新
                // Kind 2 ignores both the intent and the context and only asks the LoadManager to
                // refresh.
                LoadManager vLoadManager = (LoadManager)this.target;
                vLoadManager.refresh();
                return;
            }
            case 0: {// 转发给 CallbackHolder 的回调
                // 检查回调是否存在
                ActivityCallback vRequestManagerTreeNode_ResponseListener = ((CallbackHolder)this.target).callback;
                if(vRequestManagerTreeNode_ResponseListener != null) {
                    // The work is posted to the callback rather than run here, and nothing is
                    // posted when no callback is set.
                    vRequestManagerTreeNode_ResponseListener.post(new ReceiverTask(2, this));
                }
                return;
            }
            case 1: {// 将 intent 交给 LoadMessage 处理
                // A null intent is dropped rather than handed on.
                if(intent != null) {
                    ((LoadMessage)this.target).handleIntent(intent);
                }
                return;
            }
            case 6: {// 处理网络连接状态变化
                NetworkStateMonitor cM = (NetworkStateMonitor)this.target;
                // The old state is kept so that only a real change is logged and acted on;
                // repeated broadcasts with the same state do nothing.
                boolean wasConnected = cM.connected;

                // connected is overwritten before the comparison, so it always holds the latest
                // state. For example, true followed by true does nothing, while true followed by
                // false logs and takes the else branch.
                cM.connected = NetworkStateMonitor.isConnected(context);
                if(wasConnected != ((NetworkStateMonitor)this.target).connected) {
                    if(Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
                        Log.d("ConnectivityMonitor", (("connectivity changed, isConnected: " + ((NetworkStateMonitor)this.target).connected)));
                    }

                    cM = (NetworkStateMonitor)this.target;
                    RecordDao vRequestManager = cM.listener;
                    // The restart happens only on becoming connected, under the listener's lock
                    // object; losing the connection triggers nothing.
                    if(cM.connected) {
                        synchronized(((com.bumptech.glide.h_2)vRequestManager.lock)) {
                            ((Networker)vRequestManager.networker).restart();
                        }
                    }
                    else {
                        // On disconnect, getClass only dereferences the listener, so a null
                        // listener throws NullPointerException here.
                        vRequestManager.getClass();
                    }
                }

                return;
            }
        }
    }
}
