/*
 * RecyclerView adapter that renders Trail rows from a raw ArrayList. onCreateViewHolder inflates
 * trail_list_item and stores its three text views in a TrailViewHolder. onBindViewHolder then
 * fills those views from the Trail at that position: title, formatted distance and a duration and
 * region line. mode is fixed at construction, and mode 0 adds like and favourite counts to the
 * distance text. Row click and long-click handlers are attached only when itemListener is set at
 * bind time.
 */
package app.trail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrora.step.R;

import java.util.ArrayList;

import app.media.MediaUtils;
import androidx.recyclerview.widget.RecyclerView;
import app.sport.ui.ItemClickListener;
import app.sport.ui.ItemLongClickListener;

public final class TrailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public ArrayList items;
  public final int mode;
  public ItemListener itemListener;

  public TrailAdapter(final int mode, final ArrayList items) {
    this.mode = mode;
    this.items = items;
  }

  @Override
  public final int getItemCount() {
    return items.size();
  }

  @Override
  public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int index) {

    // 从ArrayList获取数据
    final Trail data = (Trail) items.get(index);

    // Modes other than 0 keep the suffix empty. In mode 0 a null likeCount or favCount prints as
    // the text null.
    String suffix = "";
    if (mode == 0x00) {
      suffix = "  点赞:" + data.likeCount + "  收藏:" + data.favCount;
    }
    final TrailViewHolder trailHolder = (TrailViewHolder) holder;
    trailHolder.titleView.setText(data.title);
    final String distance = MediaUtils.formatDistance((float) data.distance) + suffix;
    trailHolder.distanceView.setText(distance);

    final String time;
    // The duration is read as seconds and truncated to int; 0xE10 is 3600 and 0x3C is 60. For
    // example, 3725 s gives 1 hour and 125 / 60 = 2 minutes, so 1时2分. 150 s gives 2分钟, and 45 s
    // gives 45秒.
    final int seconds = (int) data.duration;
    final int hours = seconds / 0xE10;
    if (hours >= 0x01) {
      final int minutes = seconds % 0xE10 / 0x3C;
      time = hours + "时" + minutes + "分";
    } else if ((seconds / 0x3C) >= 0x01) {
      time = seconds / 0x3C + "分钟";
    } else {
      time = seconds + "秒";
    }
    final String summary = "时长:" + time + ", 区域:" + data.district + " " + data.city;

    trailHolder.statsView.setText(summary);

    // Handlers are never cleared. A recycled row rebound while itemListener is null keeps whatever
    // handlers it had before, and setting a listener later only affects rows bound after that.
    if (itemListener != null) {
      holder.itemView.setOnClickListener(new ItemClickListener(this, trailHolder, index, 0x01));
      holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, trailHolder, index, 0x01));
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    final Context context = parent.getContext();
    final View view =
        LayoutInflater.from(context).inflate(R.layout.trail_list_item, parent, false);
    final TrailViewHolder holder = new TrailViewHolder(view);
    holder.titleView = view.findViewById(R.id.text_name);
    holder.distanceView = view.findViewById(R.id.text_distance);
    holder.statsView = view.findViewById(R.id.text_desc);

    // Every row gets the same clock_record icon with its background removed.
    final ImageView imageView = view.findViewById(R.id.img_record);
    final Drawable drawable =
        holder.distanceView.getResources().getDrawable(R.drawable.clock_record);
    imageView.setImageDrawable(drawable);
    imageView.setBackground(null);
    return holder;
  }
}
