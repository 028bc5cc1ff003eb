/*
 * Base activity that themes the status bar, builds a toolbar through ToolbarHelper and sends back
 * presses through a list of registered listeners before falling back to the platform default.
 * beforeSetContentView applies the status bar. It runs from onCreate before super.onCreate and
 * from every setContentView overload before the layout goes in. After the layout is set, init
 * calls initSwipeBack and then initToolbar. The hardware back key, the toolbar navigation button
 * and onSwipeBack all end in onBackPressed, which asks the listeners. Subclasses change this
 * behaviour through the boolean hooks and getCustomStatusBarColor.
 */
package com.talvetra.framework.view;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.framework.R;
import com.talvetra.framework.permission.HoneyPermissionActivity;
import com.talvetra.framework.utils.DeviceInfo;
import com.talvetra.framework.utils.DisplayUtils;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.StatusBarUtils;
import com.talvetra.framework.view.toolbar.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseToolbarActivity extends HoneyPermissionActivity implements Toolbar.OnMenuItemClickListener
{

   protected boolean isFocusOn;

   /**
    * Null until initToolbar runs from a setContentView call, so setTitle and addRightMenu skip the
    * toolbar before then.
    */
   protected ToolbarHelper toolbarHelper;

   /**
    * Filled lazily by getRootView with the android.R.id.content container and then kept.
    */
   private View          rootView;
   /** 保存的用于处理事件分发的方法的集合 */
   protected List<BaseHoneyActivity.BackPressListener> backPressedCallBackList   = new ArrayList<BaseHoneyActivity.BackPressListener>();
   /** 标记要移除的监听器的集合 */
   protected List<BaseHoneyActivity.BackPressListener> markRemovedList           = new ArrayList<BaseHoneyActivity.BackPressListener>();
   /*** true 浅色系  false 深色系*/
   boolean isLightTheme   = true;
   /**
    * Taken from toolbarHelper in initToolbar; the null checks in initToolbar and setSubTitle allow
    * it to be null.
    */
   private Toolbar mToolbar;

   @Override protected void onCreate(@Nullable Bundle savedInstanceState)
   {
      // Themes the status bar before super.onCreate; each setContentView overload applies it again
      // and resets the theme to light, so an earlier setLightTheme(false) made in between is
      // overwritten.
      beforeSetContentView();
      super.onCreate(savedInstanceState);

      // initSwipeBack runs here and again from init on every setContentView, so an override must
      // tolerate being called more than once.
      initSwipeBack();
   }

   @Override public void setContentView(@LayoutRes int layoutResID)
   {
      beforeSetContentView();
      super.setContentView(layoutResID);
      // init comes after the layout is in place, so the toolbar setup works on the inflated views.
      init();
   }

   public void setDarkThemeStatusBarWithContentViewSetting(@LayoutRes int layoutResID)
   {
      // Calls super.setContentView directly rather than this class's override, because
      // beforeSetContentView would call setLightTheme(true) and undo the dark setting made here.
      setLightTheme(false);
      initStatusBar();
      super.setContentView(layoutResID);
      init();
   }

   @Override public void setContentView(View view)
   {
      beforeSetContentView();
      super.setContentView(view);
      init();
   }

   @Override public void setContentView(View view, ViewGroup.LayoutParams params)
   {
      beforeSetContentView();
      super.setContentView(view, params);
      init();
   }

   protected void beforeSetContentView()
   {
      // Resets the theme to light on every call, so a dark status bar needs
      // setDarkThemeStatusBarWithContentViewSetting or an override of this method.
      setLightTheme(true);
      initStatusBar();
   }

   protected void init()
   {
      initSwipeBack();
      initToolbar();
   }

   private View getRootView()
   {
      // A null result is not stored, so the lookup is repeated on the next call until it succeeds.
      if (rootView == null) rootView = findViewById(android.R.id.content);
      return rootView;
   }

   protected void onSwipeBack()
   {
      // Swipe-back ends in the same path as the back key, so registered listeners can claim it
      // too.
      onBackPressed();
   }

   /**
    * Empty hook; an override is called from onCreate and from every setContentView overload.
    */
   protected void initSwipeBack()
   {
   }

   /**
    * 添加重写的返回键处理事件
    */
   public void addOverRideBackPressed(BaseHoneyActivity.BackPressListener callBack)
   {
      // Adding the same listener twice keeps a single entry.
      if (!backPressedCallBackList.contains(callBack))
      {
         backPressedCallBackList.add(callBack);
      }
      // Re-adding a listener that was marked for removal cancels that pending removal.
      if (markRemovedList.contains(callBack))
      {
         markRemovedList.remove(callBack);
      }
   }

   /**
    * 移除一个返回键事件处理的回调
    */
   public void removeOverRideBackPressed(BaseHoneyActivity.BackPressListener callBack)
   {
      // Removal is only marked here and carried out at the end of the next onBackPressed, so a
      // listener can remove itself from inside onOverRideBackPressed without changing the list
      // being iterated; until then the marked listener is skipped.
      markRemovedList.add(callBack);
   }

   @Override
   public void onBackPressed()
   {
      // Any IllegalStateException thrown by a listener or by the default handling is swallowed,
      // turning that back press into a no-op.
      try
      {
         int overrideNum = 0;
         if (backPressedCallBackList != null && !backPressedCallBackList.isEmpty())
         {
            // Every unmarked listener is asked, even after one has returned true; with three
            // listeners of which one returns true, overrideNum ends at 1 and the default back
            // handling is skipped.
            for (BaseHoneyActivity.BackPressListener backPressedCallBack : backPressedCallBackList)
            {
               if (markRemovedList.contains(backPressedCallBack))
               {
                  continue;
               }
               if (backPressedCallBack.onOverRideBackPressed(this))
               {
                  overrideNum++;
               }
            }
            //删除标记的
            for (BaseHoneyActivity.BackPressListener backPressedCallBack : markRemovedList)
            {
               // The purge runs after the loop, so removals marked during the callbacks take
               // effect without disturbing that iteration.
               backPressedCallBackList.remove(backPressedCallBack);
            }
         }
         // Cleared even when no listeners exist, so marks never outlive one back press.
         markRemovedList.clear();
         if (overrideNum <= 0)
         {
            // Default back handling runs only when no listener claimed the event.
            super.onBackPressed();
         }
      }
      catch (IllegalStateException e)
      {
         //忽略状态异常
      }
   }

   /** 初始化Toolbar, 提供的Actionbar */
   protected void initToolbar()
   {
      // A navigation button click goes to onBackButtonClicked, which hides the keyboard before
      // taking the normal back path.
      toolbarHelper = ToolbarHelper.fromActivity(this, new View.OnClickListener()
      {

         @Override
         public void onClick(View v)
         {
            onBackButtonClicked();
         }
      });
      mToolbar = toolbarHelper.getToolbar();
      //隐藏返回按钮
      if (!isShowBack() && mToolbar != null)
      {
         toolbarHelper.setNavigationIcon(0);
      }
   }

   /**
    * Read only inside initToolbar, so a changed answer has effect only the next time initToolbar
    * runs.
    */
   protected boolean isShowBack()
   {
      return true;
   }

   /** 是否是 浅色主题 */
   protected boolean isLightTheme()
   {
      return isLightTheme;
   }

   /**
    * Takes effect on the next initStatusBar; setting the flag alone does not repaint the status
    * bar.
    */
   public void setLightTheme(boolean isLightTheme)
   {
      this.isLightTheme = isLightTheme;
   }

   /**
    * Returning false makes initStatusBar leave the status bar untouched and skip
    * getCustomStatusBarColor entirely.
    */
   protected boolean enableStatusBarColor()
   {
      return true;
   }

   /**
    * 获取自定义状态栏颜色
    *
    */
   protected int getCustomStatusBarColor()
   {
      int statusColor;
      // Reads the flag through isLightTheme(), so a subclass override of that method decides the
      // colour.
      if (isLightTheme())
      {
         statusColor = getResources().getColor(R.color.status_bar_color_light);
      }
      else
      {
         statusColor = getResources().getColor(R.color.status_bar_color_dark);
      }
      return statusColor;
   }

   /**
    * 初始化状态栏
    *
    */

   protected void initStatusBar()
   {

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
      {
         TaggedLogger.getDefault().debug("dev-----5.0以下不设置状态栏");
         return;
      }

      if (!enableStatusBarColor())
      {
         TaggedLogger.getDefault().debug("dev-----不设置状态栏");
         return;
      }


      // The colour and the text shade both come from the same isLightTheme() result.
      setStatusBarColor(getCustomStatusBarColor(), isLightTheme());

   }

   /**
    * 设置状态栏颜色
    *
    */
   protected void setStatusBarColor(int statusColor, boolean isLightTheme)
   {
      // The isLightTheme parameter shadows the field, so callers can paint either style without
      // changing the stored theme.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
      {
         TaggedLogger.getDefault().debug("dev-----5.0以下不设置状态栏");
         return;
      }
      // android5.0以后可以这么使用
      if (isLightTheme)
      {
         // On API 21 and 22 with DeviceInfo.isMiui() false, a light bar is set with the value 40
         // and the text shade is left alone, since the light-status-bar flag used in
         // setStatusBarTheme exists only from API 23.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !DeviceInfo.isMiui())
         {
            StatusBarUtils.setColor(this, statusColor, 40);
         }
         else
         {
            // In all other cases a light background gets dark status bar text (isWhiteText false).
            StatusBarUtils.setColor(this, statusColor, 0);
            setStatusBarTheme(false);
         }
      }
      else
      {
         // A dark background always gets white text.
         StatusBarUtils.setColor(this, statusColor, 0);
         setStatusBarTheme(true);
      }
   }

   /**
    * 修改状态栏按钮及字的颜色
    *
    * @param isWhiteText true白色 false黑色
    */
   public void setStatusBarTheme(boolean isWhiteText)
   {
      //6.0 以上处理
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
         // The flag path runs only on API 23 and above, but setupStatusBarForOtherSystem is called
         // afterwards on every API level.
         View content = getWindow().getDecorView();
         if (content != null)
         {
            // Read-modify-write keeps every other system UI flag the decor view already has; only
            // the light-status-bar bit changes.
            int vis = content.getSystemUiVisibility();
            if (isWhiteText)
            {
               vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            else
            {
               vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            content.setSystemUiVisibility(vis);
         }
      }
      // 其他系统单独处理
      setupStatusBarForOtherSystem(isWhiteText);
   }

   /**
    * 其他系统单独适配状态栏字的颜色
    *
    * @param isWhiteText true白色 false黑色
    */
   protected void setupStatusBarForOtherSystem(boolean isWhiteText)
   {
      // The flag is inverted: white text maps to setStatusBarDarkMode(this, false) and black text
      // to true.
      if (isWhiteText) DeviceInfo.setStatusBarDarkMode(this, false);
      else DeviceInfo.setStatusBarDarkMode(this, true);
   }

   public Toolbar getToolbar()
   {
      return mToolbar;
   }

   public ToolbarHelper getToolbarHelper()
   {
      return toolbarHelper;
   }

   /**
    * 默认是用户点击了返回按钮,默认是按返回键
    */
   protected void onBackButtonClicked()
   {
      // Hides the keyboard, then takes the same back path as the back key, including the listener
      // chain.
      DisplayUtils.hideKeyboard(this);
      onBackPressed();

   }

   @Override
   public boolean onMenuItemClick(MenuItem item)
   {
      // Returning false reports every menu click as unhandled.
      return false;
   }

   @Override
   public void setTitle(CharSequence title)
   {
      // Before initToolbar has run the helper is null, and only the activity title changes.
      if (toolbarHelper != null)
      {
         toolbarHelper.setTitle(title);
      }
      super.setTitle(title);
   }

   @Override
   public void setTitle(int titleId)
   {
      if (toolbarHelper != null)
      {
         toolbarHelper.setTitle(titleId);
      }
      super.setTitle(titleId);
   }


   public void setSubTitle(CharSequence title)
   {
      // Ignored without error until a toolbar has been found.
      if (mToolbar != null)
      {
         mToolbar.setSubtitle(title);
      }
   }

   public MenuItem addRightMenu(String title, @DrawableRes int drawableId, MenuItem.OnMenuItemClickListener listener)
   {
      // Returns null when called before initToolbar, so callers must check the result.
      return toolbarHelper != null ? toolbarHelper.addMenuItem(0, title, drawableId, listener) : null;
   }

   /**
    * Both swipe-back hooks default to true for subclasses to override.
    */
   protected boolean isEnableSwipeBack()
   {
      return true;
   }

   protected boolean isSupportSwipeBack()
   {
      return true;
   }
}
