/*
 * Sends a suggested question of the AI chat: the tapped item's text replaces the input field's
 * content, then the chat sends it.
 */
package base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.garrora.step.ai.ChatActivity;

/**
 * A tap on a suggested question of the AI chat (kind 1, the only kind the app makes): the
 * question goes into the input and is sent.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final ChatActivity activity;
    public final int kind;
    public final ArrayAdapter<String> adapter;

    public ListItemClickListener(ChatActivity activity, int kind, ArrayAdapter<String> adapter) {
        this.activity = activity;
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem reads the same adapter the list shows, so position maps straight to the question
        // string and overwrites anything already typed.
        this.activity.inputEditText.setText(this.adapter.getItem(position));
        this.activity.sendMessage();
    }
}
