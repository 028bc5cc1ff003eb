package talvetra.com.mklibrary.core.ui.menu;

import android.view.View;

/**
 * Told which entry of a MenuPopup was chosen.
 */
public interface MenuItemClickListener {
    void onMenuItemClick(View view, MenuItem menu);
}
