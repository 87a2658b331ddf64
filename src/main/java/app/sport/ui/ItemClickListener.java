/*
 * Forwards a row tap to a callback chosen by kind. Kind 0 goes to the ShareAdapter's host, which
 * must implement ItemClickCallback, and any other kind goes to the TrailAdapter's itemListener.
 */
package app.sport.ui;

import android.view.View;

import app.share.ShareAdapter;
import app.trail.TrailAdapter;

import androidx.recyclerview.widget.RecyclerView;


/**
 * 列表项点击监听
 */
public final class ItemClickListener implements View.OnClickListener {
    public final RecyclerView.Adapter owner;
    public final int position;
    public final int kind;

    public ItemClickListener(RecyclerView.Adapter owner, RecyclerView.ViewHolder itemViewHolder, int position, int kind) {
        this.kind =kind;
        this.owner = owner;
        // The index is captured here, not read from the holder at click time.
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (kind){
            case 0 ->   ((ItemClickCallback) ((ShareAdapter) owner).host).onItemClick(position);
            default -> ((TrailAdapter) owner).itemListener.onItemClick(position);
        }
    }
}
