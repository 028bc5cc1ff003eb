/*
 * Full-screen floating layer that hosts a StickersChooseView and passes its sticker clicks on to a
 * listener set from outside. Callers build it, may set that listener, call loadStickers to fill
 * the chooser, and call showAtView to display it. loadStickers shows a file-cached config at once
 * if one exists, then posts a network request whose result replaces the view's config and is
 * written back to the cache. The popup is its own LifeHolderOwner, so the request is held by this
 * popup, and dismiss ends that holder.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.StickersConfigRequest;
import com.talvetra.honeyapp.api.beans.HaniSticker;
import com.talvetra.honeyapp.api.beans.StickersConfig;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.foundation.cache.FileCache;
import com.talvetra.honeyapp.foundation.util.ViewAnimationHelper;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolder;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.views.edit.sticker.StickerAdapter;
import com.talvetra.honeyapp.gui.views.edit.sticker.StickersChooseView;
import com.talvetra.molive.gui.common.view.popup.FloatLayer;

public class StickerPopup extends FloatLayer implements LifeHolderOwner {

    /**
     * Key under which the FileCache stores the last sticker config received from the network.
     */
    private static final String CACHE_KEY = "KEY_CACHE_STICKER_CONFIG";
    private View contentView;
    private View authorBgView;
    StickersChooseView stickersChooseView;
    FileCache<StickersConfig> stickersCache;
    /**
     * Outside listener for sticker clicks; it may stay null, and each click checks it before
     * forwarding.
     */
    StickerAdapter.OnStickerClickListener stickerClickListener;
    private Context context;
    /**
     * Created once in the constructor and ended in dismiss; getLifeHolder hands it out as this
     * owner's holder, and a later dismiss calls lifeEnd on the same instance again.
     */
    private LifeHolder lifeHolder;

    public void setStickerClickListener(StickerAdapter.OnStickerClickListener mClickListener) {
        this.stickerClickListener = mClickListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        lifeHolder.lifeEnd();
    }

    /**
     * Setup order matters: the content view must be inflated before findViews looks inside it, and
     * findViews must run before bindListeners, which dereferences stickersChooseView.
     */
    public StickerPopup(Context context) {
        super(context);

        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.honey_layout_stickers, null);
        setContentView(contentView);
        // The popup covers the whole screen.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchMode(TYPE_FOCUSABLE);
        setAnimationStyle(R.style.HaniOnlyBottomOutAnimation);
        setLayoutInScreen();

        findViews(context);
        bindListeners();

        // The second argument is seven days in milliseconds: 7 * 24 * 60 * 60 * 1000 =
        // 604,800,000.
        stickersCache = new FileCache<>(CACHE_KEY, 7 * 24 * 60 * 60 * 1000L);

        lifeHolder = new LifeHolder();

    }

    private void bindListeners() {
        // The inner listener reads stickerClickListener at click time, not at bind time, so a
        // listener set after construction still receives clicks, and clicks are dropped while it
        // is null.
        stickersChooseView.setStickerClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(Point point, HaniSticker model) {
                if (stickerClickListener != null) {
                    stickerClickListener.onStickerClick(point, model);
                }

            }
        });
        // The close view is looked up on the popup itself; tapping it runs this class's dismiss,
        // so the holder is ended as well.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void findViews(Context context) {
        authorBgView = contentView.findViewById(R.id.view_author_sticker_bg);
        stickersChooseView = (StickersChooseView) contentView.findViewById(R.id.sticker_choose_view);
    }

    /**
     * If the cache is empty or the request fails, the chooser keeps whatever config it last had;
     * onError only defers to the ApiCallback default.
     */
    public void loadStickers() {

        // 缓存
        StickersConfig stickersBean = stickersCache.get();
        if (stickersBean != null && stickersChooseView != null) {
            stickersChooseView.setStickerConfig(stickersBean);
        }

        // 网络请求
        StickersConfigRequest request = new StickersConfigRequest();
        // holdBy(this) gives the request this popup as its LifeHolderOwner, whose holder dismiss
        // ends.
        request.holdBy(this).post(new ApiCallback<StickersConfig>() {
            @Override
            public void onSuccess(StickersConfig bean) {
                super.onSuccess(bean);
                if (stickersChooseView != null) {
                    stickersChooseView.setStickerConfig(bean);
                }
                // Each successful response overwrites the cached config, so the next loadStickers
                // shows it at once.
                stickersCache.put(bean);
            }

            // onFinish, onStart and onError add nothing beyond the ApiCallback defaults.
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onError(int ec, String em) {
                super.onError(ec, em);
            }
        });
    }

    public void showAtView(final View parent) {
        // The background stays hidden until the alpha animation starts, so it does not flash at
        // full opacity before fading in.
        authorBgView.setVisibility(View.INVISIBLE);
        showAtLocation(parent, 0, 0, 0);
        // Posting to the content view defers the animation to a later pass of the UI message
        // queue, after showAtLocation has returned.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                playEnterAnimation();
            }
        });
    }

    private void playEnterAnimation() {
        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.hani_slide_in_from_bottom_80);
        slideIn.setFillAfter(true);
        slideIn.setDuration(100);
        slideIn.setStartOffset(200);
        slideIn.setInterpolator(new LinearInterpolator());
        // Fill-after keeps the background at the alpha animation's end state instead of snapping
        // back when the animation finishes.
        Animation alptaAnim = AnimationUtils.loadAnimation(getContext(), R.anim.hani_popup_alpha_in);
        alptaAnim.setFillAfter(true);
        Animation stickerAlptaAnim = AnimationUtils.loadAnimation(getContext(), R.anim.hani_popup_alpha_in);
        stickerAlptaAnim.setFillAfter(true);
        stickerAlptaAnim.setDuration(100);

        alptaAnim.setAnimationListener(new ViewAnimationHelper.AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Undoes the INVISIBLE set in showAtView at the moment the fade begins.
                authorBgView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Sets the view's own alpha to fully opaque once the fade is over.
                authorBgView.setAlpha(1);
            }
        });
        stickerAlptaAnim.setAnimationListener(new ViewAnimationHelper.AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        slideIn.setAnimationListener(new ViewAnimationHelper.AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // The fade is started on authorBgView; its listener above controls the view's visibility
        // and final alpha.
        authorBgView.startAnimation(alptaAnim);
    }

    @Override
    public LifeHolder getLifeHolder() {
        return lifeHolder;
    }
}
