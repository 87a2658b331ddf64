/*
 * RecyclerView holder for one image tile; imageView is not set here and stays null until the
 * adapter assigns it after inflation.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public ImageViewHolder(View view) {
        super(view);
    }
}
