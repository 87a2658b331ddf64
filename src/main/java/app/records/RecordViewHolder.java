/*
 * Caches the two TextViews of one record row so a recycled row skips view lookups.
 */
package app.records;

import android.widget.TextView;

/**
 * 记录列表项持有者
 *
 */
public final class RecordViewHolder
{
    public TextView detailView;

    public TextView titleView;
}
