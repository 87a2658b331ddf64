/*
 * Takes the clicked row from the owner's trackList by position, so the list's rows must follow
 * trackList's order. The pick is written into the activity, and the dialog closes.
 */
package widget;

import android.view.View;
import android.widget.AdapterView;

import com.garrora.step.sport.SportApplyActivity;

import app.trail.Trail;

/**
 * Item clicks of a list; kind decides the owner. Kind 3: the stored trail picked in
 * SportApplyActivity becomes the new walk's attached trail.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public ListItemClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // owner is cast to SportApplyActivity whatever kind holds, so any other owner makes the
        // cast throw.
        SportApplyActivity activity = (SportApplyActivity) this.owner;
        Trail trail = (Trail) activity.trackList.get(position);
        // score holds the trail's server id; level is what the submit sends as trailId.
        activity.level = trail.score;
        activity.trackButton.setText(trail.title);
        activity.trackDialog.dismiss();
    }
}
