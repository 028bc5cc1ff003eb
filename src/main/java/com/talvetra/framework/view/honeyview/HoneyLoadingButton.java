/*
 * Drives a "load more" button that moves between idle, loading, retry and no-more states. A click
 * on the inner container calls startLoading, which shows the spinner state and asks the
 * OnProcessListener for more data. The caller later ends the cycle with finishLoading, showRetry
 * or showNoMore. The loading flag blocks repeat requests, and setEnabled, overridden to act only
 * on the container, stops clicks while busy. showNoMore posts a delayed message on the shared
 * Handler that resets and hides the whole view after 1000 ms, and every other state change first
 * removes that pending message.
 */
package com.talvetra.framework.view.honeyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.framework.R;

/**
 * 查看更多，点击加载更多按钮
 */
public class HoneyLoadingButton extends LinearLayout implements
		View.OnClickListener {

	/** 普通状态时候显示的文字 */
	private String normalText = "查看更多";
	/** 加载中显示的文字 */
	private String loadingText = "正在加载";
	/** 加载失败文字 */
	private String retryText = "点击重新加载";
	/** 即无更多了 */
	private String noMoreText ="没有更多了";

	/**
	 * True while loading and also during the no-more period, so startLoading does nothing in
	 * either case.
	 */
	private boolean loading = false;

	/**
	 * Zero or less means no left icon, because setLeftIconResource hides the icon for such ids.
	 */
	private int normalIconResId = 0;
	/** 加载中显示的图标 */
	private int loadingIconResId = R.drawable.honey_ic_loading;

	/** 自定义加载完成监听 */
	private OnProcessListener listener = null;

	/**
	 * Inflated by initView; the layout must contain views with the four ids looked up there.
	 */
	private int layoutResId = R.layout.layout_btn_loadmore;

    /**
     * The last text shown; a null or non-positive setText argument hides the text view but leaves
     * this value unchanged.
     */
    private CharSequence text = "";

	/** 左边按钮 */
	private ImageView leftIcon = null;
	/** 右边按钮 */
	private ImageView rightIcon = null;
	/** 文字按钮 */
	private TextView textView = null;
	/** 按钮容器 */
	private LinearLayout container = null;

	/**
	 * Only message 0 is posted, by showNoMore; handling it resets the button to idle, which also
	 * calls onLoadFinished, and then hides the button.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			finishLoading();
			setVisibility(View.GONE);
			return false;
		}
	});

	/** 加载中的动画 */
	private Animation loadingAnimation = null;

	public HoneyLoadingButton(Context context) {
		super(context);
		initView();
	}

	public HoneyLoadingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * 设置普通状态下显示文本
	 */
	public void setNormalText(int resId) {
		setNormalText(getContext().getString(resId));
	}

	/**
	 * 设置加载状态下显示文本
	 */
	public void setLoadingText(int resId) {
		setLoadingText(getContext().getString(resId));
	}

	/**
	 * 设置普通状态下显示文本
	 */
	public void setNormalText(String text) {
		normalText = text;
		// Updates the screen only when idle; while loading, the new text waits until finishLoading
		// shows it.
		if (!loading) {
			setText(normalText);
		}
	}

	/**
	 * 设置加载状态下显示文本
	 */
	public void setLoadingText(String loadingText) {
		this.loadingText = loadingText;
		if (loading) {
			setText(loadingText);
		}
	}

	/**
	 * 设置普通状态下的图标资源id
	 */
	public void setNormalIconResId(int normalIconResId) {
		this.normalIconResId = normalIconResId;
		if(normalIconResId < 0){
			normalIconResId = 0;
		}
		if (!loading) {
			setLeftIconResource(normalIconResId);
		}
	}

	/**
	 * 获取加载文本
	 */
	public String getLoadingText() {
		return loadingText;
	}

	/**
	 * 获取正常文本
	 */
	public String getNormalText() {
		return normalText;
	}

	/**
	 * 初始化成员
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The children are attached directly to this layout, so the container and icons can be
		// found with findViewById right after.
		inflater.inflate(layoutResId, this, true);
		leftIcon = (ImageView) findViewById(R.id.btn_iv_lefticon);
		rightIcon = (ImageView) findViewById(R.id.btn_iv_righticon);
		textView = (TextView) findViewById(R.id.btn_tv_text);
		container = (LinearLayout) findViewById(R.id.btn_layout_container);
		setLeftIconResource(normalIconResId);
		// This view handles container clicks, so a click anywhere on the container starts loading.
		setButtonOnClickListener(this);
		setText(normalText);
		setTextColor(this.getResources().getColor(R.color.color_text_aaaaaa));
	}

	/**
	 * 设置处理点击加载更多事件
	 */
	public void setOnProcessListener(OnProcessListener processListener) {
		listener = processListener;
	}

	/**
	 * 是否正在加载
	 */
	public boolean isLoading() {
		return loading;
	}

	@Override
	public void onClick(View v) {
		startLoading();
	}

	/**
	 * 设置为开始加载状态
	 */
	public void startLoading() {
		// Nothing happens without a listener, or while a load or the no-more period is active.
		if (!loading && listener != null) {
			showLoading();
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}
	/**
	 * 设置为未开始加载时
	 */
	public void finishLoading() {
		loading = false;
		// Cancels a pending hide from showNoMore, so finishing after no-more keeps the button
		// visible.
		handler.removeMessages(0);
		stopLeftAnimation();
		setLeftIconResource(normalIconResId);
		setText(normalText);
		setEnabled(true);
		if (listener != null) {
			// Also reached from the Handler after the no-more delay, so the listener receives
			// onLoadFinished then too.
			listener.onLoadFinished();
		}
	}

	/**
	 * 加载失败，点击重试
	 */
	public void showRetry() {
		// Same as finishLoading except for the text and that the listener is not told; the next
		// click starts a new load.
		loading = false;
		handler.removeMessages(0);
		stopLeftAnimation();
		setLeftIconResource(normalIconResId);
		setText(retryText);
		setEnabled(true);
	}
	
	/**
	 * 没有更多内容了
	 */
	public void showNoMore() {
		// Set to true so clicks are ignored until the delayed message resets the button.
		loading = true;
		
		handler.removeMessages(0);
		// Any earlier pending hide is removed first, so the 1000 ms delay restarts on each call.
		handler.sendEmptyMessageDelayed(0, 1000);
		
		// Hides the left icon, as any id of 0 or less does.
		setLeftIconResource(-1);
		cancelAnimation();
		setText(noMoreText);
		setEnabled(false);
	}

	/**
	 * 设置为加载中状态，显示加载文字
	 */
	public void showLoading() {
		// Swaps in the loading icon before starting its animation, because startAnimation skips
		// icons that have no drawable.
		loading = true;
		handler.removeMessages(0);
		setLeftIconResource(loadingIconResId);
		startLeftAnimation();
		setText(loadingText);
		setEnabled(false);
	}

	/**
	 * 设置为加载中状态，显示指定文字
	 */
	public void showLoadingText(int textResId) {
		loading = true;
		handler.removeMessages(0);
		setLeftIconResource(loadingIconResId);
		startLeftAnimation();
		setText(textResId);
		setEnabled(false);
	}

	@Override
	public void setBackgroundResource(int resid) {
		container.setBackgroundResource(resid);
	}

	@Override
	public void setBackgroundColor(int color) {
		container.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		// container is still null if this is called before initView, for example from the
		// superclass constructor, so the drawable goes to this view itself.
		if (container == null) {
			super.setBackgroundDrawable(drawable);
			return;
		}
		container.setBackgroundDrawable(drawable);
	}

	/**
	 * 设置字体颜色
	 */
	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	/**
	 * 设置内边距
	 */
	public void setContainerPadding(int left, int top, int right, int bottom) {
		container.setPadding(left, top, right, bottom);
	}

	/**
	 * 设置左边图标
	 */
	public void setLeftIconResource(int resId) {
		if (resId <= 0) {
			leftIcon.setVisibility(View.GONE);
		} else {
			leftIcon.setVisibility(View.VISIBLE);
			leftIcon.setImageResource(resId);
		}
	}

	/**
	 * 设置左边图标
	 */
	public void setLeftIconResource(Drawable drawable) {
		if (drawable == null) {
			leftIcon.setVisibility(View.GONE);
		} else {
			leftIcon.setVisibility(View.VISIBLE);
			leftIcon.setImageDrawable(drawable);
		}
	}

	public void clearAnimations() {
		if (leftIcon != null) {
			stopLeftAnimation();
		}
		if (rightIcon != null) {
			stopRightAnimation();
		}
	}

	public void stopLeftAnimation() {
		if (leftIcon != null) {
			stopAnimation(leftIcon);
		}
	}

	public void stopRightAnimation() {
		if (rightIcon != null) {
			stopAnimation(rightIcon);
		}
	}

	/**
	 * Clears the animation only when the icon has a drawable; an icon without one is left as it
	 * is.
	 */
	private void stopAnimation(ImageView view) {
		Drawable drawable = view.getDrawable();
		if (drawable != null) {
			view.clearAnimation();
		}
	}

	public void startAnimations() {
		if (leftIcon != null) {
			startAnimation(leftIcon);
		}
		if (rightIcon != null) {
			startAnimation(rightIcon);
		}
	}

	public void startLeftAnimation() {
		if (leftIcon != null) {
			startAnimation(leftIcon);
		}
	}

	public void startRightAnimation() {
		if (rightIcon != null) {
			startAnimation(rightIcon);
		}
	}

	/**
	 * One Animation instance, loaded on first use, is shared by both icons.
	 */
	private void startAnimation(ImageView view) {
		Drawable drawable = view.getDrawable();
		if (drawable != null) {
				if (loadingAnimation == null) {
					loadingAnimation = AnimationUtils.loadAnimation(getContext(),
							R.anim.honey_btn_loading);
				}
				view.startAnimation(loadingAnimation);
		}
	}

	/**
	 * 取消加载动画
	 */
	private void cancelAnimation() {
		// Cancels the shared animation object, on whichever icon it is running.
		if (loadingAnimation != null) {
			loadingAnimation.cancel();
		}
	}

	/**
	 * 设置左边图标
	 */
	public void setLeftIconResource(Bitmap bitmap) {
		if (bitmap == null) {
			leftIcon.setVisibility(View.GONE);
		} else {
			leftIcon.setVisibility(View.VISIBLE);
			leftIcon.setImageBitmap(bitmap);
		}
	}

	/**
	 * 设置左边按钮是否显示
	 */
	public void setLeftVisibility(int visibility) {
		leftIcon.setVisibility(visibility);
	}

	public void setRightIconResource(int resId) {
		if (resId <= 0) {
			rightIcon.setVisibility(View.GONE);
		} else {
			rightIcon.setVisibility(View.VISIBLE);
			rightIcon.setImageResource(resId);
		}
	}

	public void setRightIconResource(Drawable drawable) {
		if (drawable == null) {
			rightIcon.setVisibility(View.GONE);
		} else {
			rightIcon.setVisibility(View.VISIBLE);
			rightIcon.setImageDrawable(drawable);
		}
	}

	public void setRightIconResource(Bitmap bitmap) {
		if (bitmap == null) {
			rightIcon.setVisibility(View.GONE);
		} else {
			rightIcon.setVisibility(View.VISIBLE);
			rightIcon.setImageBitmap(bitmap);
		}
	}

	/**
	 * 设置右边按钮是否显示
	 * 
	 * @param visibility
	 *            visible gone
	 */
	public void setRightVisibility(int visibility) {
		rightIcon.setVisibility(visibility);
	}

	/**
	 * 设置显示文字
	 */
	public void setText(CharSequence text) {
		// A null text hides the text view instead of showing an empty string.
		if (text == null) {
			textView.setVisibility(View.GONE);
		} else {
			this.text = text;
			textView.setVisibility(View.VISIBLE);
			textView.setText(this.text);
		}
	}

	public void setText(int resId) {
		// Treats ids of 0 or less as no text and hides the view.
		if (resId <= 0) {
			textView.setVisibility(View.GONE);
		} else {
			this.text = getContext().getString(resId);
			textView.setVisibility(View.VISIBLE);
			textView.setText(this.text);
		}
	}

	public CharSequence getText() {
		return this.text;
	}

	/**
	 * 设置整体按钮点击事件
	 */
	public void setButtonOnClickListener(OnClickListener click) {
		container.setOnClickListener(click);
	}

	@Override
	public void setEnabled(boolean enabled){
		// Only the container is enabled or disabled; because it carries the click listener, this
		// is what stops clicks during loading.
		container.setEnabled(enabled);
	}
	
	/**
	 * 加载更多事件处理接口
	 */
	public static interface OnProcessListener {
		/** 加载事件 */
		public void onLoadMore();

		/**
		 * Called by finishLoading, including when the no-more delay expires, but not by showRetry.
		 */
		public void onLoadFinished();
	}

}
