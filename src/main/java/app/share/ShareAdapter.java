/*
 * Adapts a list to one of two fixed row layouts, chosen by constructor. The no-argument form (mode
 * 0) shows image tiles whose items are drawable resource ids, loaded through the host
 * ShareListActivity. The list form (mode 1) shows sport event rows built from SportRecord items.
 * The mode 0 constructor doesn't set items, so callers must assign items and host on the public
 * fields before the list is shown. In mode 1, a non-null host also gets click and long-click
 * listeners on each row.
 */
package app.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.MediaUtils;
import app.sport.ui.ItemClickCallback;
import app.sport.ui.ItemClickListener;
import app.sport.ui.ItemLongClickListener;
import app.sport.ui.SportRecord;
import app.sport.ui.SportViewHolder;

import com.google.android.material.card.MaterialCardView;
import com.garrora.step.share.ShareListActivity;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

public final class ShareAdapter extends RecyclerView.Adapter {

    /**
     * Fixed at construction; it picks the layout, the holder type and the binding in every
     * callback.
     */
    public final int mode;
    /**
     * Raw list: Integer drawable ids in mode 0 and SportRecord objects in mode 1.
     */
    public ArrayList items;
    /**
     * Must be a ShareListActivity in mode 0; in mode 1 it must be an ItemClickCallback or null.
     */
    public Object host;
    public ShareAdapter()
    {
        mode = 0;
    }
    public ShareAdapter(ArrayList list)
    {
        mode = 1;
        this.items = list;
    }
    @Override
    public int getItemCount() {
        switch (mode) {
            case 0:
                return items.size();
            case 1:
                return items.size();
        }
        // Reached only for a mode other than 0 or 1, which neither constructor sets.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (mode) {
            case 0:
                // Layout and view ids are resource constants; the views are looked up once per
                // holder here, so binding doesn't search the view tree.
                View imageView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(2131493054, viewGroup, false);
                ImageViewHolder imageViewHolder = new
                        ImageViewHolder(imageView);
                com.google.android.material.card.MaterialCardView shareCard =
                        (MaterialCardView) imageView.findViewById(2131296380);
                imageViewHolder.imageView =
                        (ImageView) imageView
                                .findViewById(2131296542);
                return imageViewHolder;
            case 1:
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(2131493057, viewGroup, false);
                SportViewHolder viewHolder = new
                        SportViewHolder(view);
                viewHolder.titleView =
                        (TextView) view
                                .findViewById(2131297000);
                viewHolder.placeView =
                        (TextView) view
                                .findViewById(2131296933);
                viewHolder.dateView =
                        (TextView) view
                                .findViewById(2131296962);
                viewHolder.stepsView =
                        (TextView) view
                                .findViewById(2131296990);
                return viewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        switch (mode) {
            case 0:
                ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
                // The item is unboxed from Integer; any other item type throws ClassCastException.
                int sourceRef = (int) items.get(index);
                imageViewHolder.imageView.setImageDrawable(((ShareListActivity) host)
                        .getDrawable(sourceRef));
                break;
            case 1:
                SportViewHolder sportViewHolder = (SportViewHolder) viewHolder;
                SportRecord record = (SportRecord) items.get(index);
                final String title = record.title;
                sportViewHolder.titleView.setText(title);
                // Example: distance 5, joinCount 12 and memberLimit 50 give 全程:5公里, 已报名:12/50人.
                final String place = "全程:" + record.distance + "公里, " +
                        "已报名:" + record.joinCount + "/" + record.memberLimit + "人";
                sportViewHolder.placeView.setText(place);
                // startDate must hold a numeric string; anything else throws NumberFormatException
                // while binding.
                final String date = "时间:" +
                        MediaUtils.formatDateTime(Long.parseLong(record.startDate)) + ", " +
                        "区域:" + record.location;
                sportViewHolder.dateView.setText(date);
                // A null extraTag is shown as empty text, so a recycled row doesn't keep the
                // previous row's tag.
                final String steps = record.extraTag == null ? "" :
                        record.extraTag;
                sportViewHolder.stepsView.setText(steps);
                // The host is cast before the null test, so in mode 1 it must be null or an
                // ItemClickCallback, or binding throws.
                if ((ItemClickCallback) host != null)
                {
                    // Listeners are made anew on each bind with the current index and kind 0, so a
                    // recycled row reports its new position.
                    sportViewHolder.itemView.setOnClickListener(new
                            ItemClickListener(this,sportViewHolder,index, 0));
                    sportViewHolder.itemView.setOnLongClickListener(new ItemLongClickListener(this, sportViewHolder, index, 0));
                }
                break;
        }
    }
}
