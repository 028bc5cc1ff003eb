/*
 * Status badge of a music list item that shows one of three children: a circular progress view, a
 * text label or a selected icon. The state methods make one child visible and hide the others. The
 * four download states also record a LoadState in the public status field for callers to read
 * back. showSelected and hideAll change only visibility and leave status as it was.
 */
package com.talvetra.honeyapp.gui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.framework.view.loadingview.SingleCircleProgressLoadingView;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.clipstyle.MusicAdapter;

/**
 * 音乐列表条目的自定义view
 */

public class HoneyMusicItemStatusView extends FrameLayout{
    SingleCircleProgressLoadingView progressView;
    TextView loadedText;
    ImageView selectedIcon;
    /**
     * Starts at NONE; only setLoading, showWaiting, showFailed and showLoaded change it.
     */
    public MusicAdapter.LoadState status = MusicAdapter.LoadState.NONE;

    public HoneyMusicItemStatusView(Context context) {
        super(context);
        initView(context, null);
    }

    public HoneyMusicItemStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HoneyMusicItemStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HoneyMusicItemStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Called from each constructor; inflates with this view as parent and caches the three
     * children. attrs is not read.
     */
    private void initView(Context context, AttributeSet attributeSet) {
        inflate(context, R.layout.honey_music_status_view, this);
        progressView = (SingleCircleProgressLoadingView) findViewById(R.id.loading);
        loadedText = (TextView) findViewById(R.id.loaded);
        selectedIcon = (ImageView) findViewById(R.id.selected);
    }

    /**
     * Progress is a fraction from 0 to 1, and values outside it are clamped. For example, -0.2
     * becomes 0 and 1.5 becomes 1 before reaching the progress view.
     */
    public void setLoading(float progress) {
        this.status = MusicAdapter.LoadState.LOADING;

        if (progress < 0) {
            progress = 0.f;
        }
        if (progress > 1) {
            progress = 1;
        }
        progressView.setLoadingProgress(progress);
        progressView.setVisibility(View.VISIBLE);
        loadedText.setVisibility(View.GONE);
        selectedIcon.setVisibility(View.GONE);
    }

    /**
     * The wait, fail and loaded states share the text label and differ only in the string resource
     * shown.
     */
    public void showWaiting() {
        this.status = MusicAdapter.LoadState.WAIT;

        progressView.setVisibility(View.GONE);
        loadedText.setVisibility(View.VISIBLE);
        loadedText.setText(DeviceInfoUtil.getStringRes(R.string.honey_music_download_wait));

        selectedIcon.setVisibility(View.GONE);
    }

    public void showFailed() {
        this.status = MusicAdapter.LoadState.FAIL;
        progressView.setVisibility(View.GONE);
        loadedText.setVisibility(View.VISIBLE);
        loadedText.setText(DeviceInfoUtil.getStringRes(R.string.honey_music_download_fail));

        selectedIcon.setVisibility(View.GONE);
    }

    public void showLoaded() {
        this.status = MusicAdapter.LoadState.LOADED;
        loadedText.setVisibility(View.VISIBLE);
        loadedText.setText(DeviceInfoUtil.getStringRes(R.string.honey_music_download_use));
        progressView.setVisibility(View.GONE);
        // The loaded and selected states also call stop on the progress view besides hiding it.
        progressView.stop();

        selectedIcon.setVisibility(View.GONE);
    }

    /**
     * Shows the icon but keeps status, so an item selected after showLoaded still reads LOADED.
     */
    public void showSelected() {
        selectedIcon.setVisibility(View.VISIBLE);

        loadedText.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        progressView.stop();
    }

    /**
     * Hides every child without touching status, so the last recorded state remains.
     */
    public void hideAll() {
        progressView.setVisibility(View.GONE);
        loadedText.setVisibility(View.GONE);
        selectedIcon.setVisibility(View.GONE);
    }
}
