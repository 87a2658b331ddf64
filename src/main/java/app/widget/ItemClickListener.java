/*
 * Handles a pick in the trail list of the favorite dialog: the trail at the tapped position fills
 * trailId and the button label, and then the dialog closes.
 */
package app.widget;

import android.view.View;
import android.widget.AdapterView;

import com.garrora.step.sport.SportEditActivity;

import app.trail.Trail;

/**
 * Item clicks of a list; kind decides the owner. Kind 4: the stored trail picked in
 * SportEditActivity becomes the walk's attached trail.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public ItemClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // kind is not read, so every instance treats owner as SportEditActivity.
        SportEditActivity activity = (SportEditActivity) this.owner;
        // position indexes trailList directly, so the list must keep the order the adapter shows.
        Trail trail = (Trail) activity.trailList.get(position);
        // score holds the trail's server id, the value stored as the walk's trailId.
        activity.trailId = trail.score;
        activity.favoriteButton.setText(trail.title);
        activity.favoriteDialog.dismiss();
    }
}
