// Lines moved out of ActionRunnable unchanged: the kinds that copy library internals (Tencent MTA
// event store, RecyclerView scroll, WorkManager foreground service, fonts callback, EmojiCompat init
// callbacks, MaterialCalendar scroll) with their constructors, and okhttp's FormBody.Builder.add as
// inlined in kinds 7 and 8. No app code creates these kinds; the file stays out of the build.
package app.callback;

import androidx.emoji2.text.EmojiCompat;
import androidx.work.impl.foreground.SystemForegroundService;
import callback.ResultCallback;
import coords.MarkerCoordinates;
import holder.CallbackHolder;
import paging.PositionTarget;
import widget.ScrollingList;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the nested ActionRunnable and has no members of its own.
 */
final class ActionRunnableLibraryKinds {
// The constructors keep their name, so they sit in a nested class of that name.
final class ActionRunnable {
    /**
     * Kind 1: value is the adapter position, and target is the list that run() scrolls to that
     * position.
     */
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
        // Kind 5: value is the load state that run() compares with 1.
        this.kind = 5;
        MarkerCoordinates.requireNotNull("initCallbacks cannot be null", list);
        this.target = new ArrayList(list);
        this.value = i;
    }

    /**
     * Dispatches on kind, and each case casts target back to the type its constructor stored. A
     * target of another type fails with ClassCastException, and a kind outside 0 to 6 does
     * nothing.
     */
    public final void run() {
        switch (this.kind) {
            case 0:
                EventStore store = (EventStore) this.target;
                int i = this.value;
                // Kind 0 passes the same value to dispatch twice, first with true and then with
                // false.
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
                // The callback is read from the holder at run time, so one set after construction
                // is still used.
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
                // The size comes from the constructor's copy, so it counts the callbacks that were
                // present when the task was built.
                int size = callbacks.size();
                // Load state 1 means initialization succeeded
                if (this.value != 1) {
                    // For any state other than 1, the loop walks the callbacks without calling
                    // onInitialized on any of them.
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
        }
    }

    // okhttp FormBody.Builder.add, inlined in kind 7:
    void addKind7() {
                ArrayList keys = new ArrayList();
                ArrayList values = new ArrayList();
                // The int becomes its decimal text, e.g. 42 gives "42" and -3 gives "-3".
                String str = this.value + "";
                // Concatenating an int with "" never yields null, so this check passes for every
                // value.
                ParameterChecks.checkNotNull("value", str);
                // keys and values are parallel lists: each key is added together with its value,
                // so index n of one pairs with index n of the other.
                keys.add(UrlEncoder.encode("id", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values.add(UrlEncoder.encode(str, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                // The second form value is the id of joinListFragment's userInfo, turned into
                // decimal text the same way as the first.
                String str2 = joinListFragment.userInfo.id + "";
                ParameterChecks.checkNotNull("value", str2);
                keys.add(UrlEncoder.encode("userid", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values.add(UrlEncoder.encode(str2, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
    }

    // okhttp FormBody.Builder.add, inlined in kind 8:
    void addKind8() {
                ArrayList trailKeys = new ArrayList();
                ArrayList trailValues = new ArrayList();
                // The StringBuilder gives the same decimal text as kind 7's concatenation; an id
                // of 7 becomes "7".
                int id = this.value;
                StringBuilder sb2 = new StringBuilder();
                sb2.append(id);
                String idText = sb2.toString();
                ParameterChecks.checkNotNull("value", idText);
                // Only the id is sent for this request, unlike kind 7, which also sends userid.
                trailKeys.add(UrlEncoder.encode("id", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                trailValues.add(UrlEncoder.encode(idText, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
    }
}
}
