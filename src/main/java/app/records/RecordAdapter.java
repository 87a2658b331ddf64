/*
 * A ListView adapter over RecordItem objects: each row shows an item's name as its title and its
 * toString summary as its detail. Rows are recycled, with a RecordViewHolder kept in the view's
 * tag.
 */
package app.records;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrora.step.R;
import com.garrora.step.record.RecordActivity;

import java.util.ArrayList;

/**
 * 记录数据适配器
 *
 */
public final class RecordAdapter extends BaseAdapter {

    /**
     * Used as the Context for inflating rows, so it must be set before the first getView.
     */
    public RecordActivity activity;
    /**
     * Not set by any constructor; getCount reads it directly, so it must be assigned before the
     * list asks for its count.
     */
    public ArrayList records;

    @Override
    public final int getCount() {

        return records.size();
    }

    @Override
    public final Object getItem(int position) {

        return records.get(position);
    }

    @Override
    public final long getItemId(int position) {

        // The id is simply the position, so ids shift when a record is removed.
        return position;
    }

    @Override
    public final View getView(int pos, View view, ViewGroup parent) {

        RecordViewHolder holder;
        // A new row is inflated only when no recycled view comes in, and its holder is stored in
        // the tag so later calls can skip findViewById.
        if (view == null) {
            holder = new RecordViewHolder();
            view = View.inflate(activity, R.layout.item_record, null);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.detailView = (TextView) view.findViewById(R.id.detail);
            view.setTag(holder);
        } else {
            holder = (RecordViewHolder) view.getTag();
        }

        RecordItem item = (RecordItem) records.get(pos);
        holder.titleView.setText(item.name);
        // The detail line is RecordItem.toString, which parses the item's distance and duration.
        holder.detailView.setText(item.toString());

        return view;
    }
}
