/*
 * Shows a toast whose content view is inflated from a layout, by default
 * R.layout.hani_view_common_toast, with a TextView that shows the message and cancels the toast
 * when tapped. The static factories call createToast to inflate that view, then optionally
 * re-inflate with a custom layout, set a background and reposition it. The message goes into the
 * inflated TextView rather than the platform toast text. Short-duration messages longer than nine
 * characters are promoted to the long duration.
 */
package com.talvetra.framework.view.feedback;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvetra.framework.DeviceUtils;
import com.talvetra.framework.R;
import com.talvetra.framework.utils.AppUtils;
import com.talvetra.framework.utils.TaggedLogger;

/**
 * 加载布局提示
 */
public class LayoutToaster extends MessageToaster implements View.OnClickListener {

	/**
	 * Static and created lazily on the first inflate, so every instance uses an inflater built
	 * from whichever context DeviceUtils returned at that moment.
	 */
	private static LayoutInflater inflater = null;
	TaggedLogger logger2 = new TaggedLogger(this);

	/** View */
	private TextView textView = null;
	/**
	 * Set by inflateLayout. setBackground and showMessageWithDuration dereference it without a
	 * null check.
	 */
	private View toastView = null;
	
	@Override
	protected void createToast() {
		inflateLayout(R.layout.hani_view_common_toast);
	}
	
	/**
	 * Each call builds a fresh Toast through the superclass and replaces toastView and textView.
	 * It also resets the gravity to centered, discarding any earlier setGravity.
	 */
	protected void inflateLayout(int layout) {
		super.createToast();
		toastView = getInflater().inflate(layout, null);
		textView = (TextView) toastView.findViewById(R.id.textview);
		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER, -1, 0);
		textView.setOnClickListener(this);
	}
	
	/**
	 * 获取新的对象，自定义布局和背景图
	 * 
	 * @param layout 布局ID
	 * 
	 * @param background 背景图
	 * 
	 * @return 新的对象
	 */
	public static LayoutToaster createWithBackground(int layout, Drawable background) {
		// newInstance has already inflated the default layout. A positive layout id re-inflates
		// with that layout, while 0 keeps the default.
		LayoutToaster toaster = newInstance();
		if (layout > 0) {
			toaster.inflateLayout(layout);
		}
		toaster.setBackground(background);
		return toaster;
	}
	
	public static LayoutToaster newInstance() {
		// This class's field initializers run after the MessageToaster constructor, so they reset
		// toastView and textView to null after the constructor's createToast call. This second
		// createToast inflates them again.
		LayoutToaster toaster = new LayoutToaster();
		toaster.createToast();
		return toaster;
	}

	/**
	 * 获取新的对象，自定义背景图和提示文本对齐位置
	 * 
	 * @param layout 布局ID
	 * 
	 * @param background 背景图
	 * @param gravity 对齐方式{@link Gravity}
	 * @param xOffset X偏移
	 * @param yOffset Y偏移
	 * 
	 * @return 新的对象
	 */
	public static LayoutToaster createWithPosition(int layout, Drawable background, int gravity, int xOffset, int yOffset) {
		LayoutToaster toaster = createWithBackground(layout, background);
		// Applied after inflation because inflateLayout always resets the gravity to centered.
		toaster.setGravity(gravity, xOffset, yOffset);
		return toaster;
	}
	
	/**
	 * 设置背景图
	 * 
	 * @param background 背景图
	 */
	public void setBackground(Drawable background) {
		// A null background leaves the layout's own background in place.
		if (background != null) {
			toastView.setBackgroundDrawable(background);
		}
	}
	
	/**
	 * 显示定制的提示框
	 */
	@Override
	public void showMessageWithDuration(String msg, boolean makeNew, int duration) {
		// Follows the superclass sequence but has no catch, so exceptions thrown here reach direct
		// callers.
		if (!AppUtils.keepsPreviousToast()) {
			toast.cancel();
		}
		if (makeNew) {
			createToast();
		}
		textView.setText(msg);
		// Example: a 19-character message with duration 0 (LENGTH_SHORT) is shown with 1
		// (LENGTH_LONG). A 9-character message, or any non-zero duration, is used as given.
		if(msg != null && msg.length() > 9 && duration == 0) {
			toast.setDuration(1);
		} else {
			toast.setDuration(duration);
		}
		toast.show();
	}
	
	/**
	 * 点击时消失
	 */
	@Override
	public void onClick(View v) {
		toast.cancel();
	}
	
	/**
	 * Logs the current context class on every call, even though the inflater is created only once.
	 */
	private LayoutInflater getInflater() {
		TaggedLogger.getDefault().log("Toast context   ttt = "+(DeviceUtils.getContext().getClass()));
		if (inflater == null) {
			inflater = LayoutInflater.from(DeviceUtils.getContext());
		}
		return inflater;
	}
}
