// Stand-in for top.defaults' PickerView (the library isn't served here): one column of items with a selected position; draws the selected item's text.
package top.defaults.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one column of Division items in an Adapter and a selected position that
 * setSelectedItemPosition clamps to the items there are. Every selection or adapter change redraws
 * the view and tells the listener. Only the selected item's text is drawn, centred in a view three
 * text-sizes tall, and there is no touch or scroll handling.
 */
public final class PickerView extends View {
    /** The items one column offers. */
    public static final class Adapter {
        private final List<? extends Division> items;

        public Adapter(List<? extends Division> items) {
            this.items = items != null ? items : new ArrayList<Division>();
        }

        public int getItemCount() {
            return this.items.size();
        }

        public Division getItem(int index) {
            return this.items.get(index);
        }
    }

    /** Told when the selected position changes. */
    interface OnSelectedItemChangedListener {
        void onSelectedItemChanged(PickerView pickerView, int position);
    }

    private Adapter adapter = new Adapter(null);
    private int selectedItemPosition;
    private OnSelectedItemChangedListener listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context) {
        super(context);
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.setTextSize(16.0f * getResources().getDisplayMetrics().density);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Adapter getAdapter() {
        return this.adapter;
    }

    /** A new list of items starts again at the first. */
    void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        this.selectedItemPosition = 0;
        notifySelected();
    }

    void setOnSelectedItemChangedListener(OnSelectedItemChangedListener listener) {
        this.listener = listener;
    }

    /** Selects this position, held within the items there are. */
    public void setSelectedItemPosition(int position) {
        int count = this.adapter.getItemCount();
        this.selectedItemPosition = count == 0 ? 0 : Math.max(0, Math.min(count - 1, position));
        notifySelected();
    }

    /** The selected item, or null when the column is empty. */
    public Division getSelectedItem() {
        return this.adapter.getItemCount() == 0 ? null : this.adapter.getItem(this.selectedItemPosition);
    }

    private void notifySelected() {
        invalidate();
        if (this.listener != null) {
            this.listener.onSelectedItemChanged(this, this.selectedItemPosition);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (this.textPaint.getTextSize() * 3.0f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Division selected = getSelectedItem();
        if (selected != null) {
            float baseline = getHeight() / 2.0f - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0f;
            canvas.drawText(selected.getText(), getWidth() / 2.0f, baseline, this.textPaint);
        }
    }
}
