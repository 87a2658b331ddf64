/*
 * Holds four TextView slots for a sport list row. The constructor only passes the row view up, so
 * all four fields start null.
 */
package app.sport.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 运动列表项视图持有者
 */
public final class SportViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView stepsView;
    public TextView dateView;
    public TextView placeView;

    /**
     * 构造方法
     */
    public SportViewHolder(View view) {
        super(view);
    }
}
