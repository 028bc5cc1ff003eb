/*
 * Collects page UI settings (title, navigation bar, button colors and a custom button) as keys in
 * a Bundle, plus an optional list of menu items, and can be parcelled to pass between components.
 * Setters write keys that the getters read back, with defaults when a key is absent. writeToParcel
 * and the Parcel constructor must keep the bundle-then-list order in step.
 */
package talvetra.com.mklibrary.core.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import talvetra.com.mklibrary.core.ui.menu.MenuItem;

import java.util.ArrayList;

public class UIBundle implements Parcelable
{

	private Bundle extras;
	private ArrayList<MenuItem> menuItems = null;

	public UIBundle()
	{
		extras = new Bundle();
	}

	public void setTitle(String title)
	{
		extras.putString("title", title);
	}

	public void setNavBar(boolean show)
	{
		extras.putBoolean("navBar", show);
	}

	/**
	 * Reports whether navBar was ever set, since isNavBarShown cannot tell an unset key from true.
	 */
	public boolean hasNavBar()
	{
		return extras.containsKey("navBar");
	}

	public boolean isNavBarShown()
	{
		// Defaults to true, so a bundle without navBar shows the bar.
		return extras.getBoolean("navBar", true);
	}

	public void setNavColors(String textColor, String bgColor)
	{
		extras.putString("nav_color", textColor);
		extras.putString("nav_bg", bgColor);
	}

	public void setUiButtonColors(String textColor, String bgColor)
	{
		extras.putString("ui_btn_color", textColor);
		extras.putString("ui_btn_bg", bgColor);
	}

	public void setBackButtonColors(String textColor, String bgColor)
	{
		extras.putString("back_btn_color", textColor);
		extras.putString("back_btn_bg", bgColor);
	}

	public void setUiButton(boolean show, String title, String call)
	{
		extras.putBoolean("ui_btn_show", show);
		extras.putString("ui_btn_title", title);
		// Empty callbacks are not stored, so getUiButtonCallback then returns its empty default.
		if (!TextUtils.isEmpty(call))
		{
			extras.putString("ui_btn_callback", call);
		}
	}

	public boolean isUiButtonShown()
	{
		Object shown = extras.get("ui_btn_show");
		// A missing key counts as hidden rather than failing on the unboxing cast.
		return shown != null && (boolean) shown;
	}

	public String getExtraString(String  key,String defaultValue)
	{
		return extras.getString(key,defaultValue);
	}

	public String getUiButtonTitle()
	{
		return getExtraString("ui_btn_title","");
	}

	public String getUiButtonCallback()
	{
		return getExtraString("ui_btn_callback","");
	}

	public String getBundleString()
	{
		return extras.toString();
	}

	public boolean hasKey(String key)
	{
		return extras.containsKey(key);
	}

	/**
	 * 菜单事件列表
	 */
	public boolean hasMenuItems()
	{
		return menuItems != null && menuItems.size() > 0;
	}

	public ArrayList<MenuItem> getMenuItems()
	{
		return menuItems;
	}

	public boolean addMenuItem(MenuItem item)
	{
		// The list is created on the first add, so getMenuItems returns null until then.
		if (menuItems == null)
		{
			menuItems = new ArrayList<MenuItem>();
		}
		// Duplicates, judged by MenuItem equals, are rejected and return false.
		if (!menuItems.contains(item))
		{
			menuItems.add(item);
			return true;
		}

		return false;
	}

	protected UIBundle(Parcel in)
	{
		// Reads in the same order writeToParcel writes: bundle, then list.
		extras = in.readBundle(getClass().getClassLoader());
		menuItems = in.readArrayList(getClass().getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeBundle(extras);
		dest.writeList(menuItems);
	}

	public static final Creator<UIBundle> CREATOR = new Creator<UIBundle>()
	{
		@Override
		public UIBundle createFromParcel(Parcel in)
		{
			return new UIBundle(in);
		}

		@Override
		public UIBundle[] newArray(int size)
		{
			return new UIBundle[size];
		}
	};
}
