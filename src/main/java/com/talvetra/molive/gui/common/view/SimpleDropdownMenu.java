/*
 * Shows a list of strings as a modal popup anchored to a view, with a check mark on the selected
 * row and dividers between rows. A row click goes from the adapter's click handler to
 * onItemClicked, which dismisses the popup and notifies the caller only when the selection
 * changes. The popup registers itself as the underlying dismiss listener. This lets show and
 * onDismiss toggle the anchor's selected state and then forward the dismissal to the caller's
 * listener.
 */
package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.adapter.BaseArrayAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 下拉菜单
 */
public class SimpleDropdownMenu extends ListPopupMenu implements PopupWindow.OnDismissListener
{
    /**
     * Shared by all instances and reassigned by every constructor from the current density.
     */
    public static int MIN_WIDTH = 0;
    public static int MAX_WIDTH = 0;

    private boolean matchAnchorWidth = false;
	
	private List<String> items = null;

	private BaseArrayAdapter<String> adapter = null;
	
	private TaggedLogger logger= new TaggedLogger("SimpleMenuSmartBox");
	
	private PopupWindow.OnDismissListener dismissListener = null;
	
	private AdapterView.OnItemClickListener itemClickListener = null;
	
	/**
	 * -1 means nothing is selected, so no row shows the check mark and the first click on any row
	 * is reported.
	 */
	private int selectedIndex = -1;
	
	private Context context;
	
	public SimpleDropdownMenu(Context context, View anchor, String[] listitems)
	{
		super(context);
		this.context = context;

        MIN_WIDTH = DeviceInfoUtil.dipToPx(150.0F);
        MAX_WIDTH = DeviceInfoUtil.dipToPx(230.0F);
		items = Arrays.asList(listitems);
        setModal(true);
		setInputMethodMode(0);
		setAnchorView(anchor);
		adapter = new SmartBoxAdapter(context, items);
		setAdapter(adapter);
		
		setBackgroundDrawables(new Drawable[] { DeviceInfoUtil.getDrawableRes(R.drawable.hani_bg_dropmenu),
                DeviceInfoUtil.getDrawableRes(R.drawable.hani_bg_dropmenu_up) });
		
		// Registers this object with the superclass directly. The overridden setOnDismissListener
		// only stores the caller's listener, which onDismiss forwards to.
		super.setOnDismissListener(this);
		
		// Starts at the minimum width. setMatchAnchorWidth(true) replaces it with WRAP_CONTENT,
		// while false leaves the current width unchanged.
		setWidth(MIN_WIDTH);
		
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public SimpleDropdownMenu(Context context, View anchor, String[] listitems, int currentIndex)
	{
		this(context, anchor, listitems);
		
		selectedIndex = currentIndex;
	}
	
	public void setMatchAnchorWidth(boolean anchtorWidth){
		
		matchAnchorWidth = anchtorWidth;
		if(matchAnchorWidth){
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	
	@Override
	public void show()
	{
		super.show();
		// Paired with onDismiss, which clears the selected state. getAnchorView must be non-null
		// here.
		getAnchorView().setSelected(true);
	}
	
	/**
	 * 添加一条条目
	 *
	 * @param item
	 */
	public void addItem(String item)
	{
		adapter.add(item);
	}
	
	
	@Override
	public void setOnDismissListener(PopupWindow.OnDismissListener listener)
	{
		this.dismissListener = listener;
	}
	
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		this.itemClickListener = listener;
	}
	
	protected void onItemClicked(int position, View clickView, ListView listView)
	{
		// Dismisses before anything else, so the popup closes even when the already selected row
		// is clicked again.
		dismiss();
		
		if (this.selectedIndex != position)
		{
			//改变状态
			selectedIndex = position;
			if(this.itemClickListener != null){
				// Passes -1 as the row id, so listeners must use the position rather than the id.
				this.itemClickListener.onItemClick(getListView(), clickView, position, -1);
			}
		}
		
	}
	
	@Override
	public void onDismiss()
	{
		if (dismissListener != null)
		{
			dismissListener.onDismiss();
		}
		getAnchorView().setSelected(false);
	}
	
	/**
	 * 菜单条目的adapter
	 */
	private class SmartBoxAdapter extends BaseArrayAdapter<String>
	{
		
		public SmartBoxAdapter(Context context, List<String> list)
		{
			super(context, list);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Rows are reused, so everything below is re-bound on every call, including the click
			// listener that captures this position.
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.hani_listitem_smartbox, null);
			}
			
			TextView text = (TextView) convertView.findViewById(R.id.menu_tv_text);
			text.setText(getItem(position));
			
			ImageView status = (ImageView) convertView.findViewById(R.id.menu_iv_status);
			if (selectedIndex == position)
			{
				status.setVisibility(View.VISIBLE);
			}
			else
			{
				status.setVisibility(View.GONE);
			}
			
			convertView.findViewById(R.id.menu_layout_content).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onItemClicked(position, v, getListView());
						}
					});
			
			
			// The last row hides its divider, so separators appear only between rows.
			if (position == (getCount() - 1))
			{
				convertView.findViewById(R.id.menu_driver).setVisibility(View.GONE);
			}
			else
			{// 不是最后一个
				convertView.findViewById(R.id.menu_driver).setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
	}
	
}
