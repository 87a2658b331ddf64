/*
 * Handles the keyboard's action key in two search boxes: non-search keys are left alone, kind 2
 * refreshes the walk list of SportActivity, and any other kind hides the keyboard and runs the
 * trail search.
 */
package app.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garrora.step.fragment.SportActivity;
import com.garrora.step.trail.TrailSearchActivity;

/**
 * The keyboard's action key of a search box. Kind 3: the trail search box of TrailSearchActivity;
 * its search key (or Enter) hides the keyboard and searches, like the search button. Kind 2: the
 * filter box of SportActivity; its search key filters the walks listed, like SportClickListener mode 2.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final int kind;
    public final Object target;

    public SearchEditorActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Enter from a hardware key arrives with a KeyEvent. Only its ACTION_DOWN counts, so the
        // matching ACTION_UP does not search a second time.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
            // Returning false leaves other actions, such as next or done, to the default handling.
            return false;
        }
        // Every kind other than 2 falls through to the trail branch and casts target to
        // TrailSearchActivity.
        if (kind == 2) {
            SportActivity sport = (SportActivity) target;
            sport.isRefreshing = true;
            SportActivity.searchAndRefresh(sport);
            return true;
        }
        TrailSearchActivity activity = (TrailSearchActivity) target;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the keyboard is hidden only when a manager exists.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        activity.search();
        // Returning true consumes the action, so the IME does not also act on it.
        return true;
    }
}
