/*
 * Passes the text length to the signature screen after every edit; the two earlier hooks do
 * nothing.
 */
package app.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.garrora.step.setting.EditSignatureActivity;

/**
 * Follows the signature being typed (kind 2, the only kind the app makes): the "n/50" counter
 * shows the new length after each change.
 */
public final class MultiTextWatcher implements TextWatcher {
    public final EditSignatureActivity activity;
    public final int kind;

    public MultiTextWatcher(EditSignatureActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s holds the whole text after the change, so the count is the total length, not the size
        // of the edit: typing one character into "abc" passes 4.
        this.activity.updateCounter(s.length());
    }
}
