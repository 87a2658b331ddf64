// Stand-in for the division picker's PickerView.Adapter (top.defaults pickerview isn't served here): the areas one picker column offers.
package picker;

import java.util.ArrayList;
import java.util.List;

public final class PickerAdapter {
    private final List<? extends Division> items;

    public PickerAdapter(List<? extends Division> items) {
        this.items = items != null ? items : new ArrayList<Division>();
    }

    public int getItemCount() {
        return this.items.size();
    }

    public Division getItem(int index) {
        return this.items.get(index);
    }
}
