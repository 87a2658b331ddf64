/*
 * Handles the keyboard's search action on a chat text field. It hides the soft keyboard when an
 * input manager was supplied, then asks the chat activity to send the message.
 */
package app.chat.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garrora.step.ai.ChatActivity;

/**
 * 处理键盘上“搜索”（IME_ACTION_SEARCH）的编辑器动作：先收起输入键盘，再发送消息。
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {

    public final ChatActivity activity;
    public final InputMethodManager inputMethodManager;

    public EditorActionHandler(ChatActivity activity, InputMethodManager inputMethodManager) {
        this.activity = activity;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // A null manager only skips hiding the keyboard; the message is still sent.
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            activity.sendMessage();
            return true;
        }
        // Other action ids return false, which leaves them unconsumed.
        return false;
    }
}
