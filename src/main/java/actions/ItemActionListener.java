/*
 * Turns a tap or long press on a row of SportActivity's filtered list into opening
 * SportDetailActivity for that record. Before that, it records where the record sits in the
 * unfiltered list.
 */
package actions;

import android.content.Intent;

import com.garrora.step.fragment.SportActivity;
import com.garrora.step.sport.SportDetailActivity;

import app.sport.ui.ItemClickCallback;
import app.sport.ui.SportRecord;

/**
 * Item clicks of a list; kind decides the owner. Kind 29: a walk of SportActivity's list opens
 * its details (request 1); selectedIndex points at it in allItems, where onActivityResult stores
 * the joined state that comes back.
 */
public final class ItemActionListener implements ItemClickCallback {
    public final int kind;
    public final Object owner;

    public ItemActionListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onItemClick(int position) {
        SportActivity activity = (SportActivity) this.owner;
        SportRecord record = (SportRecord) activity.filteredItems.get(position);
        // position indexes filteredItems, so the record is looked up again in allItems by equals;
        // selectedIndex becomes -1 when allItems does not hold it.
        activity.selectedIndex = activity.allItems.indexOf(record);
        Intent intent = new Intent(activity, SportDetailActivity.class);
        intent.putExtra("info", record);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void onItemLongClick(int position) {
        onItemClick(position);
    }
}
