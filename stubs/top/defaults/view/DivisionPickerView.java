// Stand-in for top.defaults' DivisionPickerView (the library isn't served here): three linked columns (province, city, division); each selection fills the next column with its sub-areas.
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

public final class DivisionPickerView extends LinearLayout {
    private final PickerView provincePicker;
    private final PickerView cityPicker;
    private final PickerView divisionPicker;

    public DivisionPickerView(Context context) {
        this(context, null);
    }

    public DivisionPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        this.provincePicker = new PickerView(context);
        this.cityPicker = new PickerView(context);
        this.divisionPicker = new PickerView(context);
        addView(this.provincePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        addView(this.cityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        addView(this.divisionPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        this.provincePicker.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int position) {
                Division province = pickerView.getSelectedItem();
                DivisionPickerView.this.cityPicker.setAdapter(new PickerView.Adapter(province != null ? province.getChildren() : null));
            }
        });
        this.cityPicker.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int position) {
                Division city = pickerView.getSelectedItem();
                DivisionPickerView.this.divisionPicker.setAdapter(new PickerView.Adapter(city != null ? city.getChildren() : null));
            }
        });
    }

    /** The top-level areas; the first of each column is selected. */
    public void setDivisions(List<? extends Division> divisions) {
        this.provincePicker.setAdapter(new PickerView.Adapter(divisions));
    }

    public PickerView getProvincePicker() {
        return this.provincePicker;
    }

    public PickerView getCityPicker() {
        return this.cityPicker;
    }

    public PickerView getDivisionPicker() {
        return this.divisionPicker;
    }

    /**
     * The deepest selected area: the division, or the city or province when the column below is
     * empty; null when nothing is loaded. The caller's area type is inferred from the assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends Division> T getSelectedDivision() {
        Division selected = this.divisionPicker.getSelectedItem();
        if (selected == null) {
            selected = this.cityPicker.getSelectedItem();
        }
        if (selected == null) {
            selected = this.provincePicker.getSelectedItem();
        }
        return (T) selected;
    }
}
