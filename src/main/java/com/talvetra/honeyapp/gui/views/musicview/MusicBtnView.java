/*
 * Switches between a music icon and a loading spinner inside one frame, and tracks whether a load
 * is in progress. Each show method sets both children's visibility, the spinner's show or hide
 * state, the frame's enabled flag and the loading field together, so callers choose a whole state
 * rather than changing pieces.
 */
package com.talvetra.honeyapp.gui.views.musicview;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvetra.framework.view.loadingview.HoneyLoadingView;
import com.talvetra.honeyapp.R;

public class MusicBtnView extends FrameLayout {

    ImageView icon;
    HoneyLoadingView loadingView;
    boolean loading;
    public MusicBtnView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public MusicBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MusicBtnView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = 21)
    public MusicBtnView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Starts with the spinner view visible and the icon gone, but without calling show and with
     * loading still false.
     */
    private void init(Context context, AttributeSet attrs){
        inflate(context, R.layout.honey_music_view, this);
        icon = (ImageView)findViewById(R.id.btn_music);
        loadingView = (HoneyLoadingView) findViewById(R.id.loading_view);
        loadingView.setVisibility(VISIBLE);
        icon.setVisibility(GONE);

    }

    public void showLoading(){
        loadingView.setVisibility(VISIBLE);
        icon.setVisibility(GONE);
        loadingView.show();
        setEnabled(false);
        loading = true;
    }

    /**
     * The only state that enables the frame and clears loading.
     */
    public void showIcon(){
        loadingView.setVisibility(GONE);
        icon.setVisibility(VISIBLE);
        loadingView.hide();
        setEnabled(true);
        loading = false;
    }

    /**
     * As in showLoading, the frame is disabled and reports loading. The difference is that the
     * spinner is put in its hidden state with hide while its view stays visible.
     */
    public void showIdleLoading(){
        loadingView.setVisibility(VISIBLE);
        icon.setVisibility(GONE);
        loadingView.hide();
        setEnabled(false);
        loading = true;
    }

    public boolean isLoading() {
        return loading;
    }
}
