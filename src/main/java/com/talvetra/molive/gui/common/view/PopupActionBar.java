/*
 * Builds a title bar from an inflated layout. The constructors inflate the layout into this
 * LinearLayout and cache its title, subtitle, left and button containers, which the setters then
 * fill. The text setters show or hide their view depending on whether the text has non-blank
 * content. The button container is shown when a button is added and hidden once its last child is
 * removed.
 */
package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.R;

public class PopupActionBar extends LinearLayout
{
	
	private static final int layoutRes = R.layout.hani_common_actionbar;
	
	private LinearLayout buttonContainer = null;
	
	private LinearLayout leftContainer = null;
	
	private TextView titleView = null;
	private TextView subTitleView = null;
	
	private CharSequence titleText = "";
	
	public PopupActionBar(Context context)
	{
		super(context);
		initViews();
	}
	
	public PopupActionBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
		
	}
	
	/**
	 * Inflating with this bar as root and attaching the result puts the layout's views under this
	 * bar, so the findViewById calls below can find them. Every setter relies on these fields,
	 * which stay null until this runs.
	 */
	private void initViews()
	{
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutRes, this, true);
		
		buttonContainer = (LinearLayout) findViewById(R.id.actionbar_layout_buttoncontainer);
        leftContainer = (LinearLayout) findViewById(R.id.actionbar_layout_leftview);
        titleView = (TextView) findViewById(R.id.actionbar_tv_title);
        subTitleView = (TextView) findViewById(R.id.actionbar_tv_subtitle);
	}
	
	public void setTitleViewOnClickListener(View.OnClickListener l)
	{
		titleView.setOnClickListener(l);
	}
	
	/**
	 * 设置标题
	 * @param titleText
	 */
	public void setTitleText(CharSequence titleText)
	{
		this.titleText = titleText;
		titleView.setText(this.titleText);
		
		// The text must be non-null because toString is called on it. Blank text such as "  "
		// trims to length 0 and hides the title as INVISIBLE, so the title still keeps its space.
		// The subtitle uses GONE instead.
		if (titleText.toString().trim().length() > 0) {
			titleView.setVisibility(View.VISIBLE);
		}else {
			titleView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 设置副标题
	 * @param titleText
	 */
	public void setSubTitleText(CharSequence titleText)
	{
		subTitleView.setText(titleText);
		if (titleText.toString().trim().length() > 0) {
			subTitleView.setVisibility(View.VISIBLE);
		}else {
			subTitleView.setVisibility(View.GONE);
		}
	}
	public CharSequence getTitleText()
	{
		return this.titleText;
	}
	
	
	/**
	 * 设置标题
	 * @param id
	 */
	public void setTitleText(int id)
	{
		String title = getResources().getString(id);
		// Resolves the string resource and goes through the CharSequence setter, so visibility is
		// updated the same way.
		setTitleText(title);
	}
	
	/**
	 * 设置headerButton
	 * @param button
	 * @param l
	 */
	public void addActionButton(ActionButton button, View.OnClickListener l)
	{
		if (button != null) {
			// Inserts at index 0, so each button added this way lands before the ones already
			// present.
			addActionButton(button, l, 0);
		}
	}
	
	/**
	 * 添加headerButton
	 * @param headerButton
	 * @param l
	 * @param position
	 */
	public void addActionButton(ActionButton headerButton, View.OnClickListener l, int position)
	{
		if (headerButton != null) {
			if (l != null) {
				headerButton.setOnClickListener(l);
			}
			
			buttonContainer.setVisibility(View.VISIBLE);
			// Every button gets weight 1, so the buttons share the container's space equally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			buttonContainer.addView(headerButton, position, params);
		}
		
	}
	
	/**
	 * 移除header button
	 * @param headerButton
	 */
	public void removeActionButton(HeaderButton headerButton)
	{
		buttonContainer.removeView(headerButton);
		
		// Hides the container once the last button is gone. This mirrors addActionButton, which
		// makes the container visible.
		if (buttonContainer.getChildCount() == 0) {
			buttonContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 添加左控件
	 * @param leftView
	 */
	public void addLeftView(View leftView)
	{
		if (leftView != null) {
			leftContainer.addView(leftView);
			leftContainer.setVisibility(View.VISIBLE);
		}
	}
}
