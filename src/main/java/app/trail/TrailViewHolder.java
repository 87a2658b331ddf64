/*
 * Row holder for TrailAdapter. onCreateViewHolder assigns its three text views, and
 * onBindViewHolder fills them.
 */
package app.trail;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TrailViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView statsView;
    public TextView distanceView;

    public TrailViewHolder(final View view) {
        super(view);
    }
}
