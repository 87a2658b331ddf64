// Stand-in for MPAndroidChart's MarkerView under this name (the same thing as components.MarkerView, which it extends).
package chartcomponents;

import android.content.Context;

public class MarkerView extends components.MarkerView {
    public MarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
