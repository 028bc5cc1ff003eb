/*
 * Binds a discover list item by loading an animated image through Fresco into the drawee view and
 * showing the item's favourite count. When a load finishes, the shared controller listener keeps
 * the resulting AnimatedDrawable2. If the playback gate reports zero plays, the listener requests
 * playback by sending a message to the handler given at construction, with the adapter position as
 * `what` and the drawable as `obj`. stopAnimation stops that drawable and removes pending messages
 * under the same `what`. setListener must run before any animated image finishes loading, because
 * the listener reads the gate without a null check.
 */
package com.talvetra.honeyapp.gui.discover2;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Supplier;
import com.facebook.common.time.MonotonicClock;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.animated.impl.AnimatedDrawableBackendProvider;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.HomeDiscoverIndex;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class DiscoverViewHolder extends BaseViewHolder<HomeDiscoverIndex.DataEntity.ListsEntity> {
    SimpleDraweeView image;
    TextView favCountText;
    PlaybackGate listener;
    Handler  handler ;
    AnimatedDrawable2 currentAnimation = null;

    /**
     * One listener instance serves every controller this holder builds, so each rebind's final
     * image updates the same currentAnimation field.
     */
    ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id,
                                   @Nullable ImageInfo imageInfo,
                                   @Nullable Animatable anim) {
            if (anim != null) {
                // The cast throws for any Animatable that is not an AnimatedDrawable2.
                currentAnimation = (AnimatedDrawable2) anim;
            } else if (currentAnimation != null) {
                // A still result stops the animation kept from an earlier load, when one was
                // stored before.
                currentAnimation.stop();
            }

            // Playback is requested automatically only while the gate's play count is zero.
            // Otherwise nothing is sent from here, and playback depends on outside calls to
            // requestPlay.
            if (anim != null && listener.getPlayCount() == 0) {
                requestPlay();
            }
        }
    };

    public DiscoverViewHolder(View itemView,Handler animateHandler){
        super(itemView);
        handler = animateHandler;
        image = (SimpleDraweeView) itemView.findViewById(R.id.item_bg_img);
        favCountText = (TextView) itemView.findViewById(R.id.item_fav_count_tv);
    }

    @Override
    public void bind(HomeDiscoverIndex.DataEntity.ListsEntity entity, int position) {
        // The URL is derived from the entity's animotion source through DeviceInfoUtil.
        String url = DeviceInfoUtil.getAlbumGifUrl(entity.getSource().getAnimotion());
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        ImageRequest imageRequest = builder.build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setControllerListener(controllerListener)
                .build();
        // Installing a new controller on each bind replaces the previous request. The listener
        // then fires for the new result.
        image.setController(controller);

        favCountText.setText(String.valueOf(entity.getSource().getFav_count()));
    }

    public void stopAnimation() {
        if (currentAnimation != null) {
            currentAnimation.stop();
        }
        // Messages are keyed by adapter position, so this removes only this item's pending play
        // request, provided the position has not changed since it was sent.
        handler.removeMessages(getAdapterPosition());
    }
    public void requestPlay() {
        // The gate decides whether this position may play. When it refuses, no message is sent.
        if (listener.canPlay(getPosition())) {
            // `obj` carries currentAnimation, which is still null if requestPlay is called before
            // any animated result has arrived.
            final Message m = handler.obtainMessage(getAdapterPosition(), currentAnimation);
            handler.sendMessage(m);
        }
    }

    /**
     * getPlayCount returning zero triggers the automatic request, and canPlay filters every
     * request by position.
     */
    public interface PlaybackGate {
        int getPlayCount();
        boolean canPlay(int position);
    }

    public void setListener(PlaybackGate listener) {
        this.listener = listener;
    }

    /**
     * Animated drawable factory whose drawables are AnimatedDrawable2.
     */
    public static class FrescoAnimatedFactory extends com.facebook.fresco.animation.factory.ExperimentalBitmapAnimationDrawableFactory {
        public FrescoAnimatedFactory(
                AnimatedDrawableBackendProvider animatedDrawableBackendProvider,
                ScheduledExecutorService scheduledExecutorServiceForUiThread,
                ExecutorService executorServiceForFramePreparing,
                MonotonicClock monotonicClock,
                PlatformBitmapFactory platformBitmapFactory,
                CountingMemoryCache<CacheKey, CloseableImage> backingCache,
                Supplier<Integer> cachingStrategySupplier,
                Supplier<Integer> numberOfFramesToPrepareSupplier) {
            super(animatedDrawableBackendProvider,
                    scheduledExecutorServiceForUiThread,
                    executorServiceForFramePreparing,
                    monotonicClock,
                    platformBitmapFactory,
                    backingCache,
                    cachingStrategySupplier,
                    numberOfFramesToPrepareSupplier);
        }

        /**
         * Only delegates to the parent factory, exposing its AnimatedDrawable2 result type
         * directly.
         */
        @Override
        public AnimatedDrawable2 createDrawable(CloseableImage image) {
            return super.createDrawable(image);
        }
    }
}
