/*
 * Wraps a Toolbar and an optional CompatAppbarLayout, found by the appbar_id and toolbar_id ids or
 * passed in through fromViews, and offers null-guarded calls for titles, menus, icons, colors and
 * visibility. Background, alpha and visibility calls prefer the app bar and fall back to the
 * toolbar, while shadow visibility goes to the app bar only. ToolbarAlphaController drives the
 * color, icon, alpha and shadow setters while scrolling.
 */
package com.talvetra.framework.view.toolbar;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvetra.framework.R;
import com.talvetra.framework.view.BaseHoneyFragment;
import com.talvetra.framework.view.BaseToolbarActivity;

/**
 * 设置标准化的toolbar
 *
 * !!注意：提供了ToolbarAlphaController，可通过调整alpha值，让整个toolbar可从全透明到纯白 <see ToolbarAlphaController>
 *
 */
public class ToolbarHelper {

    /**
     * Null when the layout lacks the view or fromViews got null; most methods then do nothing.
     */
    private Toolbar toolbar;
    private CompatAppbarLayout appBarLayout;

    /**
     * Instances come only from the static factories.
     */
    private ToolbarHelper() {
    }

    /**
     * Casts the found views without checking their types, so a view of another class under these
     * ids throws ClassCastException. The activity becomes the menu item click listener, and the
     * navigation listener is set only when one is given.
     */
    public static ToolbarHelper fromActivity(BaseToolbarActivity activity, View.OnClickListener onClickListener) {
        ToolbarHelper helper = new ToolbarHelper();
        View appBarLayout = activity.findViewById(R.id.appbar_id);
        View toolbarView = activity.findViewById(R.id.toolbar_id);

        if (appBarLayout != null) {
            helper.appBarLayout = (CompatAppbarLayout) appBarLayout;
        }
        if (toolbarView != null) {
            Toolbar toolbar = (Toolbar) toolbarView;
            toolbar.setOnMenuItemClickListener(activity);
            if (onClickListener != null) {
                toolbar.setNavigationOnClickListener(onClickListener);
            }
            helper.toolbar = toolbar;
            // Runs only when a toolbar was found, and shows the shadow only if an app bar was
            // found too.
            helper.enableShadow();
        }
        return helper;
    }

    /**
     * Unlike fromActivity, views of the wrong type are left out rather than cast, and no listeners
     * or shadow are set.
     */
    public static ToolbarHelper fromFragment(BaseHoneyFragment fragment) {
        ToolbarHelper helper = new ToolbarHelper();
        View appBarLayout = fragment.findViewById(R.id.appbar_id);
        View toolbar = fragment.findViewById(R.id.toolbar_id);

        if (appBarLayout != null && appBarLayout instanceof CompatAppbarLayout) {
            helper.appBarLayout = (CompatAppbarLayout) appBarLayout;
        }

        if (toolbar != null && toolbar instanceof Toolbar) {
            helper.toolbar = (Toolbar) toolbar;
        }

        return helper;
    }

    private void enableShadow() {
        setShadowVisible(true);
    }

    /**
     * 设置Navigation按钮图标
     */
    public void setNavigationIcon(boolean clickable, @DrawableRes int iconRes) {
        // Needs a toolbar, since it is dereferenced without a check. A clickable value of false or
        // an id of 0 removes the icon.
        if (clickable && iconRes > 0) {
            toolbar.setNavigationIcon(iconRes);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    public void setNavigationIcon(@DrawableRes int iconRes) {
        // Ids of 0 or below remove the icon; this overload also needs a toolbar.
        if(iconRes<=0){
            toolbar.setNavigationIcon(null);
        }else {
            toolbar.setNavigationIcon(iconRes);
        }
    }

    /**
     * 设置Navigation按钮图标
     */
    public void setNavigationIcon(Drawable navIcon) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(navIcon);
        }
    }


    public Toolbar getToolbar() {
        return toolbar;
    }

    /** The navigation button at the toolbar's start, or null. */
    public View getLeftView() {
        return findToolbarChild(ImageButton.class);
    }

    /** The menu at the toolbar's end, or null. */
    public View getRightView() {
        return findToolbarChild(ActionMenuView.class);
    }

    /**
     * Scans direct children in order and returns the first instance of type, subclasses included;
     * the toolbar check in the loop condition makes a missing toolbar return null.
     */
    private View findToolbarChild(Class<? extends View> type) {
        for (int i = 0; toolbar != null && i < toolbar.getChildCount(); i++) {
            if (type.isInstance(toolbar.getChildAt(i))) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    public CompatAppbarLayout getAppBarLayout() {
        return appBarLayout;
    }

    /**
     * Takes the views as given, either of which may be null, and sets no listeners or shadow.
     */
    public static ToolbarHelper fromViews(CompatAppbarLayout appBarLayout, Toolbar toolbar) {
        ToolbarHelper helper = new ToolbarHelper();
        helper.appBarLayout = appBarLayout;
        helper.toolbar = toolbar;
        return helper;
    }

    public void setTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        if (toolbar != null) {
            toolbar.setSubtitle(subtitle);
        }
    }

    public void clearMenu() {
        if (toolbar != null){
            toolbar.getMenu().clear();
        }
    }

    public void inflateMenu(@MenuRes int menuRes, @Nullable Toolbar.OnMenuItemClickListener onMenuItemClickListener) {
        if (toolbar != null) {
            // Clearing first keeps repeated calls from stacking items. The listener is replaced,
            // so passing null drops the one fromActivity set.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(menuRes);
            toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
        }
    }

    /**
     * 设置标题
     *
     * @param titleRes 标题内容资源
     */
    public void setTitle(@StringRes int titleRes) {
        if (toolbar != null) {
            toolbar.setTitle(titleRes);
        }
    }

    /**
     * 设置标题颜色
     *
     * @param color 要设置的颜色值
     */
    public void setTitleTextColor(@ColorInt int color) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(color);
        }
    }

    /**
     * 设置副标题颜色
     *
     * @param color 要设置的颜色值
     */
    public void setSubtitleTextColor(@ColorInt int color) {
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(color);
        }
    }

    /**
     * 添加菜单项
     *
     * @param id          菜单项id
     * @param title       菜单项标题
     * @param icon        菜单项图标
     * @param clickListener 点击菜单项事件监听
     */
    public MenuItem addMenuItem(int id, CharSequence title, @DrawableRes int icon, MenuItem.OnMenuItemClickListener clickListener) {
        MenuItem menuItem = null;
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            int menuItemId = id == 0 ? 0 : id;
            // Group and order are 0; an id of 0 is Menu.NONE, so such an item has no id for
            // findMenuItem.
            menuItem = menu.add(0, menuItemId, 0, title);
            if (clickListener != null) {
                menuItem.setOnMenuItemClickListener(clickListener);
            }
            if (icon > 0) {
                menuItem.setIcon(icon);
            }
            // Shown on the bar rather than in the overflow, which gives it an ActionMenuItemView
            // that setMenuItemTextColor can color.
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return menuItem;
    }

    public ActionMenuItemView getActionMenuItemView(int id) {
        // A view with this id that is not an ActionMenuItemView throws ClassCastException; no
        // match gives null.
        return toolbar != null ? (ActionMenuItemView) toolbar.findViewById(id) : null;
    }

    /**
     * 设置菜单项标题颜色
     */
    public void setMenuItemTextColor(int menuItemId, @ColorInt int color) {
        if (toolbar != null && toolbar.getMenu() != null) {
            Menu menu = toolbar.getMenu();
            MenuItem menuItem = menu.findItem(menuItemId);
            setMenuItemTextColor(menuItem, color);
        }
    }

    public void setMenuItemTextColor(MenuItem menuItem, @ColorInt int color) {
        if (menuItem != null && toolbar != null) {
            // Looks up the item's view on the bar by item id. If it has not been created yet, or
            // is not an ActionMenuItemView, the color is not applied.
            View view = toolbar.findViewById(menuItem.getItemId());
            if (view instanceof ActionMenuItemView) {
                ((ActionMenuItemView) view).setTextColor(color);
            }
        }
    }

    /**
     * 查找id对应的菜单项
     *
     * @param id 菜单项id
     */

    public MenuItem findMenuItem(@IdRes int id) {
        return toolbar != null ? toolbar.getMenu().findItem(id) : null;
    }

    /**
     * 设置指定id对应的菜单项的显示与隐藏
     */
    public void setMenuItemVisible(@IdRes int id, boolean isShow) {
        if (toolbar != null) {
            MenuItem menuItem = toolbar.getMenu().findItem(id);
            if (menuItem != null) {
                menuItem.setVisible(isShow);
            }
        }
    }

    public Menu getMenu() {
        return toolbar != null ? toolbar.getMenu() : null;
    }

    public void setMenuItemText(int menuItemId, String text) {
        if (toolbar != null && toolbar.getMenu() != null) {
            Menu menu = toolbar.getMenu();
            MenuItem menuItem = menu.findItem(menuItemId);
            if (menuItem != null) {
                View actionView = menuItem.getActionView();
                // A TextView action view shows the text; otherwise the item title changes.
                if (actionView != null && actionView instanceof TextView) {
                    ((TextView) actionView).setText(text);
                } else {
                    menuItem.setTitle(text);
                }
            }
        }
    }

    /**
     * 显示相关View
     */
    public void show() {
        // Only one view changes per call. The toolbar is shown only when there is no app bar or
        // the app bar is already visible, so a hidden toolbar inside a hidden app bar needs a
        // second call.
        if (appBarLayout != null && appBarLayout.getVisibility() != View.VISIBLE) {
            appBarLayout.setVisibility(View.VISIBLE);
        } else if (toolbar != null && toolbar.getVisibility() != View.VISIBLE) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏相关View
     */
    public void hide() {
        // Hides the app bar when it is present and not gone; the toolbar is hidden only when there
        // is no app bar or the app bar is already gone.
        if (appBarLayout != null && appBarLayout.getVisibility() != View.GONE) {
            appBarLayout.setVisibility(View.GONE);
        } else if (toolbar != null && toolbar.getVisibility() != View.GONE) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void setBackgroundColor(int color) {
        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(color);
        } else if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    /**
     * 是否显示底部分割线
     */
    public void setShadowVisible(boolean isVisible) {
        // Without an app bar the call has no effect.
        if (appBarLayout != null) {
            appBarLayout.setShowShadow(isVisible);
        }
    }

    public boolean isOverflowMenuPending() {
        return toolbar != null ? toolbar.isOverflowMenuShowPending() : false;
    }

    /**
     * Takes a color value, not a resource id, and acts like setBackgroundColor.
     */
    public void setBackgroundColorRes(@ColorInt int color) {
        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(color);
        } else if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    public void setAlpha(int alpha) {
        // Targets the same view as setBackgroundColor: the app bar when present, else the toolbar.
        View view = appBarLayout != null ? appBarLayout : toolbar;
        if (view != null) {
            Drawable background = view.getBackground();
            if (background != null) {
                // Clamps to 0..255, so 300 becomes 255 and -5 becomes 0.
                int alphaF = alpha >= 255 ? 255 : (alpha <= 0 ? 0 : alpha);
                // mutate gives this view its own drawable state, so the alpha change does not
                // reach other views that share the same background resource.
                background.mutate().setAlpha(alphaF);
            }
            view.setBackground(background);
        }
    }

    /**
     * 在toolbar的左侧添加空隙
     *
     * @param contentInsetStart 空隙大小
     */
    public void setContentInsetStart(int contentInsetStart) {
        if (toolbar != null) {
            // Keeps the current end inset and changes only the start, which is measured from the
            // layout-direction start.
            toolbar.setContentInsetsRelative(contentInsetStart, toolbar.getContentInsetEnd());
        }
    }

    /**
     * 在toolbar的右侧添加空隙
     *
     * @param contentInsetEnd 空隙大小
     */
    public void setContentInsetEnd(int contentInsetEnd) {
        if (toolbar != null) {
            toolbar.setContentInsetsRelative(toolbar.getContentInsetStart(), contentInsetEnd);
        }
    }

    /**
     * 在toolbar中添加自定义控件
     *
     * @param view   控件视图
     * @param params 控件布局参数
     */
    public void addCustomView(View view, Toolbar.LayoutParams params) {
        // Needs a toolbar; params are set after adding, replacing whatever addView assigned.
        this.toolbar.addView(view);
        view.setLayoutParams(params);
    }
}
