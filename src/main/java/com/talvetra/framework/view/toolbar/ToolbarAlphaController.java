/*
 * Maps a scroll offset to a toolbar background alpha from 0 to 255 and switches the toolbar's
 * colors and icons to match. updateAlpha divides the offset by delta, clamps the result, applies
 * it through ToolbarHelper and notifies the listener. It skips all of that when the alpha equals
 * the last one applied, unless forced. setMenuItemIcons and setFullAlphaTop should be called
 * before the updates that need them, since each update reads those fields.
 */
package com.talvetra.framework.view.toolbar;

import android.view.MenuItem;

import com.talvetra.framework.R;
import com.talvetra.framework.utils.DisplayUtils;

public class ToolbarAlphaController {

    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;

    /**
     * -1 lies outside 0..255, so the first update always applies.
     */
    private int lastAlpha = -1;

    private ToolbarHelper toolbarHelper;

    private MenuItem menuItem;
    private int whiteIconRes;//menuItem的白色图标
    private int grayIconRes;//menuItem的灰色图标
    private int fullAlphaTop;//让透明度变为255的desTop

    private OnAlphaChangedListener alphaChangedListener;

    public ToolbarAlphaController(ToolbarHelper toolbarHelper) {
        this.toolbarHelper = toolbarHelper;
    }

    public void updateAlpha(int desTop, int delta, boolean forceUpdate) {
        // Integer division, so delta must not be zero. With delta 2, desTop 100 gives 50, and
        // desTop 600 gives 300, which is clamped to 255; a negative desTop ends at 0.
        int alpha = desTop / delta;
        if (alpha > 255) {
            alpha = 255;
        } else if (alpha < 0) {
            alpha = 0;
        }

        // A positive fullAlphaTop forces full opacity from that offset on: with fullAlphaTop 200,
        // delta 10 and desTop 250, the alpha 25 becomes 255.
        if (fullAlphaTop > 0 && desTop >= fullAlphaTop) {
            alpha = 255;
        }

        // forceUpdate reapplies colors, icons and alpha even when the alpha has not changed.
        if (forceUpdate||alpha != lastAlpha) {
            // Alpha 0 to 121 uses FC8 text and white icons; 122 and up uses FC1, FC5 and FC6 text
            // and gray icons.
            if (alpha < 122) {
                toolbarHelper.setTitleTextColor(DisplayUtils.getColor(R.color.FC8));
                toolbarHelper.setSubtitleTextColor(DisplayUtils.getColor(R.color.FC8));

                // Without a white icon the item's text is colored instead; setMenuItemTextColor
                // ignores a null menuItem.
                if (menuItem != null && whiteIconRes > 0) {
                    menuItem.setIcon(whiteIconRes);
                } else {
                    toolbarHelper.setMenuItemTextColor(menuItem, DisplayUtils.getColor(R.color.FC8));
                }

                toolbarHelper.setNavigationIcon(R.drawable.ic_toolbar_back_white_24dp);
            } else {
                toolbarHelper.setTitleTextColor(DisplayUtils.getColor(R.color.FC1));
                toolbarHelper.setSubtitleTextColor(DisplayUtils.getColor(R.color.FC5));

                if (menuItem != null && grayIconRes > 0) {
                    menuItem.setIcon(grayIconRes);
                } else {
                    toolbarHelper.setMenuItemTextColor(menuItem, DisplayUtils.getColor(R.color.FC6));
                }

                toolbarHelper.setNavigationIcon(R.drawable.ic_toolbar_back_gray_24dp);
            }
            toolbarHelper.setAlpha(alpha);
            lastAlpha = alpha;
            // The shadow shows only at exactly 255.
            if (alpha < 255) {
                toolbarHelper.setShadowVisible(false);
            } else {
                toolbarHelper.setShadowVisible(true);
            }
            // Called only when an update was applied, with the clamped alpha.
            if (alphaChangedListener != null) {
                alphaChangedListener.onAlphaChanged(alpha);
            }
        }
    }

    public void updateAlpha(int curTop, int delta) {
        updateAlpha(curTop, delta, false);
    }

    public void setFullAlphaTop(int fullAlphaTop) {
        this.fullAlphaTop = fullAlphaTop;
    }

    /**
     * 设置menuItem的图标
     */
    public void setMenuItemIcons(MenuItem menuItem, int whiteRes, int grayRes) {
        // Kept and read on every update; a resource id of 0 turns the icon swap off for that color
        // set.
        this.menuItem = menuItem;
        this.whiteIconRes = whiteRes;
        this.grayIconRes = grayRes;
    }

    public void setOnAlphaChangedListener(OnAlphaChangedListener alphaChangedListener) {
        this.alphaChangedListener = alphaChangedListener;
    }

    public interface OnAlphaChangedListener {
        void onAlphaChanged(int alpha);
    }
}
