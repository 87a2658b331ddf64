package app.sport.ui;

import android.view.View;

import app.share.ShareAdapter;
import app.trail.TrailAdapter;

import app.recycler.T_2;
import app.recycler.v_2;

/**
 * 列表项长按监听
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final int kind;
	public final v_2 owner;
	public final int position;

	public ItemLongClickListener(v_2 owner, T_2 itemViewHolder, int position, int kind) {
        this.kind =kind;
		this.owner = owner;
		this.position = position;
    }

	@Override
	public final boolean onLongClick(View view) {

		// Dispatch matches ItemClickListener. The owner's type must agree with kind, or the cast
		// throws.
		switch (kind){
			case 0 -> ((ItemClickCallback) ((ShareAdapter) owner).host).onItemLongClick(position);
			default -> ((TrailAdapter) owner).itemListener.onItemLongClick(position);
		}

	// Returning true consumes the long press, so no ordinary click is delivered after it.
	return true;
	}
}
