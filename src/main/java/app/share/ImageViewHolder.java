package app.share;

import android.view.View;
import android.widget.ImageView;

import app.recycler.T_2;

public final class ImageViewHolder extends T_2 {
    /**
     * The constructor leaves this null; the adapter assigns it after inflating the row.
     */
    public ImageView imageView;

    public ImageViewHolder(View view) {
        super(view);
    }
}
