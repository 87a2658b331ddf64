/*
 * Long-press counterpart of the row tap listener. Kind 0 calls onItemLongClick on the
 * ShareAdapter's host as an ItemClickCallback, and other kinds call the TrailAdapter's
 * itemListener.
 */
package app.sport.ui;

import android.view.View;

import app.share.ShareAdapter;
import app.trail.TrailAdapter;

import androidx.recyclerview.widget.RecyclerView;


/**
 * 列表项长按监听
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final int kind;
	public final RecyclerView.Adapter owner;
	public final int position;

	public ItemLongClickListener(RecyclerView.Adapter owner, RecyclerView.ViewHolder itemViewHolder, int position, int kind) {
        this.kind =kind;
		this.owner = owner;
		this.position = position;
    }

	@Override
	public final boolean onLongClick(View view) {

		switch (kind){
			case 0 -> ((ItemClickCallback) ((ShareAdapter) owner).host).onItemLongClick(position);
			default -> ((TrailAdapter) owner).itemListener.onItemLongClick(position);
		}

	// Returning true marks the long press as consumed, so the view does not also fire a normal
	// click.
	return true;
	}
}
