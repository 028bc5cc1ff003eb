/*
 * Adds a multi-select mode to a HandyListView. A long press checks the pressed row, shows an
 * action-bar popup at the bottom and a header popup at the top, and swaps the list's item-click
 * listener for this selector. While selecting, each click toggles the row's item in checkedMap and
 * checkedItems, keeps checkedCount and the header title in step, and leaves the mode when the
 * count reaches zero. exitSelecting clears all check state, restores the saved click listener and
 * dismisses both popups. Row backgrounds come from updateItemBackground, called from the
 * SelectorAdapter's getView and from refreshVisibleItems; enable() and setAdapter must run before
 * a long press, because it uses the popups and the adapter.
 */
package com.talvetra.molive.gui.common.view.mulimagepicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.adapter.BaseArrayAdapter;
import com.talvetra.molive.gui.common.view.ActionButton;
import com.talvetra.molive.gui.common.view.HandyListView;
import com.talvetra.molive.gui.common.view.HeaderButton;
import com.talvetra.molive.gui.common.view.MultipleSelectorHeaderLayout;
import com.talvetra.molive.gui.common.view.PopupActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这是一个多选器，通过长点击原来的ListView进入多选模式。<br>
 * 同时会激活一个操作区（在屏幕底部）用于进行一些相应的操作，如"转发"、"删除"等操作。
 * 
 */
public class MultiChoiceSelector<T> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private HandyListView listView = null;
	private boolean isSelecting = false;
	private PopupWindow actionWindow = null;
	private PopupWindow headerWindow = null;
	private Context context = null;
	private PopupActionBar actionBar = null;
	private MultipleSelectorHeaderLayout headerLayout = null;
	/**
	 * Formatted with checkedCount as its only argument.
	 */
	private int titleResId = R.string.multiple_choiced_count;
	/**
	 * -1 means the row view itself takes the background; otherwise the row's child with this id
	 * does.
	 */
	private int activeViewId = -1;
	/**
	 * -1 in any of these three background fields leaves the background untouched in that state.
	 */
	int checkedBackground = com.drarelio.location.R.color.background_normal_selected;
	int selectingBackground = R.drawable.hani_bglistitem_multipleselecting; //这是一个透明的selector,必须提供一个，其他可以自己定制
	int normalBackground = R.drawable.hani_bglistitem_selector_user;

	/**
	 * Kept apart from checkedItems.size(): incremented and decremented by the click handlers and
	 * reset to 0 in exitSelecting.
	 */
	private int checkedCount = 0;
	/**
	 * checkedMap answers isChecked, and checkedItems keeps check order for getCheckedItems and
	 * getCheckedPositions. Items are map keys, so T's equals and hashCode decide which rows count
	 * as the same.
	 */
	private List<T> checkedItems = new ArrayList<T>();
	private Map<T, Boolean> checkedMap = new HashMap<T, Boolean>();
	/**
	 * Saved on entering the mode and put back on exit.
	 */
	private AdapterView.OnItemClickListener originalItemClickListener = null;
	private ExitEnterListener quitListener = null;       //进入、退出事件
	private ItemCheckListener itemCheckListener = null;		//item check事件
	private BeforeCheckListener beforeCheckListener = null; //item check之前事件
	private boolean enabled = false;
	private TaggedLogger logger = new TaggedLogger(this);
	private SelectorAdapter<T> adapter = null;

	/**
	 * 创建一个多选器
	 * @param context
	 * @param listView
	 */
	public MultiChoiceSelector(Context context, HandyListView listView) {
		this.listView = listView;
		this.context = context;

		// createActionBar is protected so a subclass can supply its own bar; it runs inside this
		// constructor, before the subclass's own field initializers.
		actionBar = createActionBar();

		headerLayout = new MultipleSelectorHeaderLayout(context);
		// The header's only built-in button leaves selection mode.
		headerLayout.addButton(new HeaderButton(context).setLabelRes(R.string.select_quit),
				new QuitClickListener());
	}
	/**
	 * 创建一个ActionBar
	 * @return
	 */
	protected PopupActionBar createActionBar() {
		PopupActionBar bar = new PopupActionBar(context);
		
		return bar;
	}
	/**
	 * 为多选动作栏添加一个操作按钮
	 * @param button
	 */
	public void addActionButton(ActionButton button) {
		addActionButton(button, null);
	}
	/**
	 * 为多选动作栏添加一个操作按钮
	 * @param button 按钮视图
	 * @param onClickListener
	 */
	public void addActionButton(ActionButton button, View.OnClickListener onClickListener) {
		// Buttons go straight onto the bar object that the popup wraps, so they can be added
		// before or after enable().
		actionBar.addActionButton(button, onClickListener);
	}
	/**
	 * 返回ActionBar的按钮布局
	 * @return
	 */
	public PopupActionBar getActionBar() {
		return actionBar;
	}
	/**
	 * 设置item的背景
	 */
	public void setBackgrounds(int checkedItemBackgroud, int normalItemBackgroud) {
		// Also sets the selecting background to the normal one; call setSelectingBackground
		// afterwards to use a different one.
		this.checkedBackground = checkedItemBackgroud;
		this.normalBackground = normalItemBackgroud;
		this.selectingBackground = normalItemBackgroud;
	}
	/**
	 * 设置进入多选模式时item的背景<br>
	 * 这是一个透明的selector,必须提供一个，其他可以自己定制
	 * @param normalItemBackgroud
	 */
	public void setSelectingBackground(int normalItemBackgroud) {
		this.selectingBackground = normalItemBackgroud;
	}
	
	public void setQuitListener(ExitEnterListener quitedListener) {
		this.quitListener = quitedListener;
	}
	
	public ExitEnterListener getQuitListener() {
		return quitListener;
	}
	
	public void setItemCheckListener(ItemCheckListener itemCheckedChangedListener) {
		this.itemCheckListener = itemCheckedChangedListener;
	}
	
	public void setBeforeCheckListener(BeforeCheckListener beforeCheckedListener) {
		this.beforeCheckListener = beforeCheckedListener;
	}
	/** 设置需要改变背景的子视图id */
	public void setActiveViewId(int viewId) {
		this.activeViewId = viewId;
	}
	/** 返回需要改变背景的子视图id */
	public int getActiveViewId() {
		return activeViewId;
	}

	public ItemCheckListener getItemCheckListener() {
		return this.itemCheckListener;
	}
	/**
	 * 为listView设定长按事件，启用多选功能
	 */
	public void enable() {
		// Both popups span the full width and wrap their content height; they are shown only when
		// the mode is entered.
		listView.setOnItemLongClickListener(this);
		actionWindow = new PopupWindow(actionBar, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		headerWindow = new PopupWindow(headerLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		enabled = true;
	}
	/**
	 * 是否已启用多选功能
	 * @return
	 */
	public boolean isEnabled() {
		return enabled;
	}
	/**
	 * 设置标题的resId，在选择器识别选择的数量之后，设置到标题中
	 * @param resId
	 */
	public void setTitleResId(int resId) {
		this.titleResId = resId;
	}

	/**
	 * 设置MultiChoiceSelector的适配器
	 * @param adapter
	 */
	public void setAdapter(SelectorAdapter<T> adapter) {
		// Leaving the mode first clears check state tied to the previous adapter's items. The new
		// adapter gets a back reference so its getView can restyle rows.
		exitSelecting();
		if(null != adapter) {
			adapter.setSelector(this);
		}
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isSelecting) {
			// List positions include header views, so they are shifted to adapter indexes; a
			// header row gives a negative index, which setItemChecked rejects.
			int index = position - listView.getHeaderViewsCount();
			boolean isChecked = index >= 0 && isChecked(adapter.getItem(index));
			// The change applies only if setItemChecked accepts it, and a BeforeCheckListener can
			// veto it.
			if (this.setItemChecked(index, !isChecked)) {
				if(itemCheckListener != null) {
					// The listener gets the raw list position, header views included.
					itemCheckListener.onItemChecked(position, view);
				}
				if (isChecked) {
					// Unchecking the last item leaves the mode, and exitSelecting repaints the
					// visible rows, so no single-row update is needed here.
					if(--checkedCount == 0){
						exitSelecting();
					}else{
						updateItemBackground(activeViewId != -1 ? view.findViewById(activeViewId) : view, index);
						// Example: with three items checked, unchecking one shows 2 in the title.
						headerLayout.setTitleText(context.getString(titleResId, checkedCount));
					}
				} else {
					checkedCount++;
					updateItemBackground(activeViewId != -1 ? view.findViewById(activeViewId) : view, index);
					headerLayout.setTitleText(context.getString(titleResId, checkedCount));
				}
			}
		} else {
			logger.error("ERROR. request on !selecting");
		}
	}
	/**
	 * 设置item选中
	 * @param position  位置
	 * @param isChecked  状态
	 */
	private boolean setItemChecked(int position, boolean isChecked) {
		// checkedItems.remove drops the first equal item. checkedMap keeps a false entry for an
		// unchecked item, which isChecked treats the same as a missing one.
		boolean result = false;
		if (position >= 0) {
			T item = adapter.getItem(position);
			if(beforeCheckListener == null || beforeCheckListener.onBeforeCheck(item, isChecked)) {
				checkedMap.put(item, isChecked);
				if (isChecked) {
					checkedItems.add(item);
				} else {
					checkedItems.remove(item);
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * 当长点击事件发生时，进入多选择模式
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted by the header count, so long-pressing a header row is rejected
		// and does nothing.
		boolean result = false;
		// 如果当前不处于选择状态 那么激活选择功能
		if (!isSelecting) {
			// 长按的item被选中后才进入选择状态
			if (setItemChecked(position - listView.getHeaderViewsCount(), true)) {
				isSelecting = true;
				actionWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
				headerWindow.showAtLocation(listView, Gravity.TOP, 0, 0);
				// Long press is turned off so it cannot enter the mode again. notifyDataSetChanged
				// then lets every row take the selecting background through getView.
				listView.setLongClickable(false);
				checkedCount++;
				headerLayout.setTitleText(context.getString(titleResId, checkedCount));
				adapter.notifyDataSetChanged();
				if(itemCheckListener != null) {
					itemCheckListener.onItemChecked(position, view);
				}
				// The previous click listener is saved here and restored by exitSelecting.
				originalItemClickListener = listView.getOnItemClickListener();
				listView.setOnItemClickListener(this);
				if(quitListener != null) {
					quitListener.onEnter();
				}
				logger.debug("onItemLongClick, position=" + position);
				result = true;
			}
		}
		return result;
	}
	/**
	 * 返回被选中的item的位置
	 * @return
	 */
	public int[] getCheckedPositions() {
		// Positions come from adapter.getPosition, so they are adapter indexes without header
		// views, listed in the order the items were checked.
		int[] positions = new int[checkedItems.size()];
		int index = 0;
		for (T item : checkedItems) {
			positions[index++] = adapter.getPosition(item);	
		}
		return positions;
	}
	/**
	 * 返回被选中的item
	 * @return
	 */
	public List<T> getCheckedItems() {
		// Returns the live list, which exitSelecting clears; copy it to keep the items.
		return checkedItems;
	}
	/**
	 * 返回被选中的数量
	 * @return
	 */
	public int getCheckedCount() {
		return checkedCount;
	}
	/**
	 * 退出选择功能<br>
	 * 会重新对当前可见列表进行刷新，以去除所有已选的项目
	 */
	public void exitSelecting() {
		// Does nothing when not selecting, so setAdapter and destroy can call it unconditionally.
		if (isSelecting) {
			isSelecting = false;
			checkedMap.clear();
			checkedItems.clear();
			checkedCount = 0;
			// State is cleared before repainting, so every visible row gets the normal background.
			refreshVisibleItems();
			listView.setOnItemClickListener(originalItemClickListener);
			listView.setLongClickable(true);
			actionWindow.dismiss();
			headerWindow.dismiss();
			if(quitListener != null) {
				quitListener.onExit();
			}
		}
	}

	/**
	 * 取消事件
	 */
	public void destroy() {
		exitSelecting();
		listView.setOnItemLongClickListener(null);
		listView.setLongClickable(false);
	}
	/**
	 * 是否在被选状态
	 * @return
	 */
	public boolean isSelecting() {
		return isSelecting;
	}
	/**
	  * 对于可见的元素重新刷新其的背景
	  */
	 void refreshVisibleItems() {
		 // Maps each visible list position to its child view by subtracting the first visible
		 // position, and to an adapter index by subtracting the header count; header rows are
		 // skipped.
		 for (int i = listView.getFirstVisiblePosition(); 
	 		i <= listView.getLastVisiblePosition();
	 		i++) {
			 View v = listView.getChildAt(i - listView.getFirstVisiblePosition());
			 if (v != null) {
				 int position = i - listView.getHeaderViewsCount();
				 if (position >= 0) {
					 if (activeViewId != -1) {
						 updateItemBackground(v.findViewById(activeViewId), position);
					 } else {
						 updateItemBackground(v, position);
					 }
				 }
			 } 
		 }
	 }
	/**
	 * 更新item的背景<br>
	 * 如果没有选中，那么background会根据当前的状态，设置为普通背景或者透明背景
	 */
	void updateItemBackground(View v, int position) {
		// A null view, such as when activeViewId is missing from the row, and out-of-range
		// positions, such as footer rows, are ignored.
		if (v != null && position >= 0 && position < adapter.getCount()) {
			//把paddingxxx先记下来
			int paddingLeft = v.getPaddingLeft();
			// The padding is read before the background changes so it can be put back afterwards.
			int paddingTop = v.getPaddingTop();
			int paddingRight = v.getPaddingRight();
			int paddingBottom = v.getPaddingBottom();
			
			// Checked takes priority; an unchecked row gets the selecting background while the
			// mode is on and the normal one otherwise.
			if (isChecked(adapter.getItem(position))) {
				if (checkedBackground != -1) {
					v.setBackgroundResource(checkedBackground);
				}
			} else if (isSelecting()) {
				if (selectingBackground != -1) {
					v.setBackgroundResource(selectingBackground);
				}
			} else {
				if (normalBackground != -1) {
					v.setBackgroundResource(normalBackground);
				}
			}
			//注：setBackgroundResoure会造成padding失效(会被置成0),故，在此需先记住父类的padding值，然后再恢复之
			v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}
	/**
	 * 判断是否被选中
	 * @param item
	 * @return
	 */
	public boolean isChecked(T item) {
		// A missing entry and a stored false both read as unchecked.
		return checkedMap.get(item) != null ? checkedMap.get(item) : false;
	}
	/**
	 * item点击之前监听
	 *
	 */
	public interface BeforeCheckListener {
		/**
		 * Returning false vetoes the change; object is the adapter item.
		 */
		boolean onBeforeCheck(Object object, boolean check);
	}
	/**
	 * item选中监听
	 *
	 */
	public interface ItemCheckListener {
		/**
		 * position is the raw list position, header views included.
		 */
		void onItemChecked(int position, View view);
	}
	/**
	 * 退出进入
	 *
	 */
	public interface ExitEnterListener {
        /**
         * 进入
         */
		void onEnter();
		/**
		 * 退出
		 */
		void onExit();
	}
	/**
	 * 配套selector使用的adapter，内置了对getView的包装<br>
	 * 以便于selector为某些选中的子项重新改变其背景
	 * @param <T>
	 */
	public static abstract class SelectorAdapter<T> extends BaseArrayAdapter<T> {

		/**
		 * Set by MultiChoiceSelector.setAdapter; while it is null, rows are returned unstyled.
		 */
		MultiChoiceSelector selector = null;
		
		public SelectorAdapter(Context ctx) {
			super(ctx);
		}

		public SelectorAdapter(Context context, List<T> list) {
			super(context, list);
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// getView is final so every row passes through updateItemBackground; subclasses build
			// their rows in getItemView instead.
			View result = getItemView(position, convertView, parent);
			if(selector != null) {
				if (selector.getActiveViewId() != -1) {
					selector.updateItemBackground(result.findViewById(selector.getActiveViewId()), position);
				} else {
					selector.updateItemBackground(result, position);
				}
			}
			return result;
		}
		
		void setSelector(MultiChoiceSelector selector) {
			this.selector = selector;
		}

		public abstract View getItemView(int position, View convertView, ViewGroup parent);
		
	}
	/**
	 * 退出点击监听
	 *
	 */
	private class QuitClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			exitSelecting();
		}
		
	}
	
}
