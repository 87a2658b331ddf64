package menu;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.garrora.step.R;
import com.garrora.step.fragment.SportActivity;
import com.garrora.step.sport.MySportActivity;
import com.garrora.step.sport.SportApplyActivity;

/**
 * Menu clicks; kind decides the owner. Kind 21: the menu of SportActivity, which opens the
 * screen to publish a walk or the user's own walks.
 */
public final class MenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final int kind;
    public final Object owner;

    public MenuClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        SportActivity activity = (SportActivity) this.owner;
        int id = item.getItemId();
        if (id == R.id.menu_apply_sport) {
            activity.startActivity(new Intent(activity, SportApplyActivity.class));
            return true;
        }
        if (id == R.id.menu_my_sport) {
            activity.startActivity(new Intent(activity, MySportActivity.class));
            return true;
        }
        return false;
    }
}
