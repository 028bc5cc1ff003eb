/*
 * Shows a focusable popup with a vertical list of text entries, one per MenuItem, and reports a
 * tapped entry to the listener. show builds the popup on first use and refills the list from the
 * current items each time.
 */
package talvetra.com.mklibrary.core.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of a web page's menu entries, shown under an anchor view.
 */
public class MenuPopup {

    private final Context context;
    private PopupWindow popup;
    private LinearLayout list;
    private MenuItemClickListener listener;
    private List<MenuItem> items = new ArrayList<>();

    public MenuPopup(Context context) {
        this.context = context;
    }

    public MenuPopup build() {
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // The last argument makes the popup focusable; with a background drawable set and outside
        // touches allowed, a touch outside it closes it.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        return this;
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setMenuItems(List<MenuItem> items) {
        // A null list becomes an empty one. A non-null list is kept as given, not copied, so later
        // changes to it appear on the next show.
        this.items = items == null ? new ArrayList<MenuItem>() : items;
    }

    public void show(View anchor) {
        if (popup == null) {
            build();
        }
        // Entries are rebuilt on every show, so clearing first keeps repeated shows from stacking
        // duplicates.
        list.removeAllViews();
        // This is 12 dp in pixels: at density 2 it is 24 px, which gives 24 px above and below
        // each entry and 48 px at the sides.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (final MenuItem item : items) {
            TextView entry = new TextView(context);
            entry.setText(item.title);
            entry.setTextColor(Color.DKGRAY);
            entry.setGravity(Gravity.CENTER_VERTICAL);
            entry.setPadding(padding * 2, padding, padding * 2, padding);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after show still gets the
                    // click; with no listener the tap does nothing.
                    if (listener != null) {
                        listener.onMenuItemClick(v, item);
                    }
                }
            });
            list.addView(entry);
        }
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
