/*
 * Shows a stack of up to three square thumbnails of recorded videos, with the newest at the start
 * edge and each older one offset 15dp further along. When inflated, it reads the first saved video
 * from the database, restores its filter index from the item's JSON data file when that file
 * exists, and shows its thumbnail. addVideoItem either reveals the pending view prepared by
 * showThumbnail, while fewer than three are shown, or creates a new view, slides the others one
 * step over and then drops the oldest. The list, the path map and the container children change
 * together on each add and removal, and layoutThumbnails re-derives every offset from list order.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.foundation.util.GsonHelper;
import com.talvetra.honeyapp.media.VideoScanner;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.dorviria.hanimedia.draft.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Description: 视频缩略图预览视图
 */
public class AlbumThumbnailPreviewView extends RelativeLayout {
  /**
   * Thumbnail views ordered oldest first; the last entry is the newest and gets a start margin of
   * zero.
   */
  private List<MoliveImageView> thumbnails;
  private FrameLayout thumbContainer;
  private MoliveImageView placeholderView;
  private ImageView arrowView;
  /**
   * View built by showThumbnail and kept hidden until addVideoItem adopts it into the stack.
   */
  private MoliveImageView pendingThumbView;
  /**
   * Maps the thumbnail or video path each view was added under to that view, so
   * removeStaleThumbnails can find views whose file no longer appears in the database.
   */
  private LinkedHashMap<String, MoliveImageView> thumbsByPath = new LinkedHashMap<>();
  private VideoItem currentVideoItem;
  private VideoInfo currentVideo;

  /**
   * Only this constructor loads thumbnails directly; the inflated path loads them in
   * onFinishInflate, once the child views exist.
   */
  public AlbumThumbnailPreviewView(@NonNull Context context) {
    super(context);
    initThumbnails();
  }

  public AlbumThumbnailPreviewView(@NonNull Context context,
      @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public AlbumThumbnailPreviewView(@NonNull Context context,
      @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public AlbumThumbnailPreviewView(@NonNull Context context,
      @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Looks up the container and arrow, so it needs the layout's children in place, and the Context
   * must be an Activity for the database call.
   */
  private void loadVideoInfo() {
    thumbContainer = (FrameLayout) findViewById(R.id.child_container);
    arrowView = (ImageView) findViewById(R.id.arrow);
    List<VideoInfo> videoInfoList = VideoScanner.loadVideoInfosFromDb((Activity) getContext());
    // Only the first record of the list is used.
    if (!videoInfoList.isEmpty()){
      currentVideo = videoInfoList.get(0);
      String videoPath = currentVideo.getVideoPath();
      String itemDataPath = currentVideo.getItemDataPath();
      // With a saved item data file, the VideoItem is parsed from its JSON and its tracker filter
      // index is copied to the VideoInfo; otherwise a fresh item with lookup index 0 and the video
      // path is made.
      if(FileUtils.isFileExists(itemDataPath)){
        String content = com.core.glcore.util.FileUtils.readFile(itemDataPath);
        currentVideoItem = GsonHelper.getInstance().fromJson(content, VideoItem.class);
        currentVideo.setLookUpIndex(currentVideoItem.getTrackerInfo().getFilterIndex());
      }else {
        currentVideoItem = new VideoItem();
        currentVideoItem.setLookupIndex(0);
        currentVideoItem.setVideoPath(videoPath);
      }
    }else {
      currentVideo = null;
    }

    // showThumbnail must run before addVideoItem, since addVideoItem may adopt the pending view
    // that showThumbnail creates.
    if (currentVideo != null){
      showThumbnail(currentVideo.getVideoThumbnail());
      addVideoItem(currentVideoItem);
    }
  }

  private void initThumbnails() {
    thumbnails = new ArrayList<>();
    // Any exception while loading is swallowed here, leaving the view in whatever state was
    // reached.
    try {
      loadVideoInfo();
    } catch (Exception e) {
      //catch some exceptions
    }
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    initThumbnails();
  }

  /**
   * Adds a new view at margin 0, loaded from the file at videoPath, then animates the existing
   * stack and removes the oldest view when the animation ends.
   */
  private void addThumbnail(String videoPath, int lookupIndex) {
    List<AnimationItem> animationItemList = new ArrayList<>();
    final MoliveImageView moliveImageView = getDefaultImageView();
    moliveImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    thumbnails.add(moliveImageView);
    thumbsByPath.put(videoPath, moliveImageView);
    thumbContainer.addView(moliveImageView, createLayoutParams(0));
    com.bumptech.glide.Glide.with(getContext()).from(File.class).load(new File(videoPath)).centerCrop()
        .into(moliveImageView);
    AnimationItem item = new AnimationItem();
    item.startMargin = 0;
    item.type = AnimationItem.TYPE_NEW;
    item.view = moliveImageView;
    animationItemList.add(item);

    // Skips the last entry, which is the view just added; index 0, the oldest, is marked for
    // removal and stays put, and the rest are marked to move.
    for (int i = 0; i < thumbnails.size() - 1; i++) {
      MoliveImageView v = thumbnails.get(i);
      AnimationItem animationItem = new AnimationItem();
      animationItem.view = v;
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
      animationItem.startMargin = layoutParams.getMarginStart();
      animationItem.type = i == 0? AnimationItem.TYPE_REMOVE : AnimationItem.TYPE_MOVE;
      animationItemList.add(animationItem);
    }

    final Animation animation = new Animation() {
      @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Each moving view slides 15dp further from the start edge over 330ms. With margins of 30,
        // 15 and 0dp, the middle and front views end at 30 and 15dp, while the oldest stays at
        // 30dp until it is removed.
        final float translateDistance = DeviceInfoUtil.dpToPx(15.0F);
        for (AnimationItem animationItem : animationItemList) {
          if (animationItem.type == AnimationItem.TYPE_MOVE) {
            FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) animationItem.view.getLayoutParams();
            layoutParams.setMarginStart(
                (int) (animationItem.startMargin + translateDistance * interpolatedTime));
            animationItem.view.setLayoutParams(layoutParams);
          }
        }
      }
    };
    animation.setDuration(330);
    animation.setInterpolator(new DecelerateInterpolator());
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {

      }

      @Override public void onAnimationEnd(Animation animation) {
        // Drops the oldest view from the container, the list and the map, finding its map key by
        // identity, then relayouts so the remaining views take margins from their new positions.
        if (!thumbnails.isEmpty()) {
          MoliveImageView oldest = thumbnails.get(0);
          thumbContainer.removeView(oldest);
          thumbnails.remove(oldest);
          String key = null;
          for (Map.Entry<String, MoliveImageView> entry : thumbsByPath.entrySet()) {
            if (oldest == entry.getValue()) {
              key = entry.getKey();
            }
          }
          thumbsByPath.remove(key);
          layoutThumbnails();
        }
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });
    startAnimation(animation);
  }

  /**
   * Creates the pending view, adds it hidden to the container at margin 0 and loads the image from
   * the given path or URL into it.
   */
  public void showThumbnail(String item) {
    pendingThumbView = getDefaultImageView();
    pendingThumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    com.bumptech.glide.Glide.with(getContext()).load(item).centerCrop().into(pendingThumbView);
    thumbContainer.addView(pendingThumbView, createLayoutParams(0));
    pendingThumbView.setVisibility(View.GONE);
  }

  /**
   * Any mapped path that matches neither the thumbnail nor the video path of some database record
   * is removed together with its view; if the stack ends up empty, it reloads from the database
   * before relayout.
   */
  public void removeStaleThumbnails() {
    List<VideoInfo> videoInfoList = VideoScanner.loadVideoInfosFromDb((Activity) getContext());
    LinkedHashSet<String> pathToDelete = new LinkedHashSet<>();
    pathToDelete.addAll(thumbsByPath.keySet());
    for (VideoInfo videoInfo : videoInfoList) {
      String thumb = videoInfo.getVideoThumbnail();
      String video = videoInfo.getVideoPath();
      pathToDelete.remove(thumb);
      pathToDelete.remove(video);
    }
    for (String path : pathToDelete) {
      MoliveImageView imageView = thumbsByPath.remove(path);
      thumbContainer.removeView(imageView);
      thumbnails.remove(imageView);
    }
    if (thumbnails.isEmpty()) {
      loadVideoInfo();
    }
    layoutThumbnails();
  }

  public void addVideoItem(VideoItem item) {
    String videoPath = item.getVideoPath();
    int lookupIndex = item.getLookupIndex();
    // With three or more views shown, a new view is created from the thumbnail path when set, else
    // from the video path, and animated in. Below three, the pending view is shown and keyed by
    // the video path, so showThumbnail must have run first.
    if (thumbnails.size() >= 3) {
      if (!TextUtils.isEmpty(item.getThumPath())) {
        addThumbnail(item.getThumPath(), lookupIndex);
      } else {
        addThumbnail(videoPath, lookupIndex);
      }
    } else {
      thumbnails.add(pendingThumbView);
      thumbsByPath.put(item.getVideoPath(), pendingThumbView);
      pendingThumbView.setVisibility(View.VISIBLE);
      layoutThumbnails();
    }
  }

  /**
   * Position i of n gets a margin of (n - 1 - i) * 15dp, so with three views the oldest sits at
   * 30dp and the newest at 0dp. The arrow is selected only when more than one view is shown.
   */
  private void layoutThumbnails() {
    int totalMargin = 0;
    for (int i = 0; i < thumbnails.size(); i++) {
      MoliveImageView imageView = thumbnails.get(i);
      FrameLayout.LayoutParams layoutParams = createLayoutParams(thumbnails.size() - 1 - i);
      imageView.setLayoutParams(layoutParams);
      int thisMarginRight = layoutParams.getMarginStart();
      if (thisMarginRight > totalMargin) {
        totalMargin = thisMarginRight;
      }
      imageView.setVisibility(View.VISIBLE);
      bringChildToFront(imageView);
    }
    arrowView.setSelected(thumbnails.size() > 1);
  }

  /**
   * Builds 40dp square params offset 15dp per index step; index 2 gives a 30dp start margin.
   */
  private FrameLayout.LayoutParams createLayoutParams(int index) {
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        DeviceInfoUtil.dpToPx(40.0F), DeviceInfoUtil.dpToPx(40.0F));
    layoutParams.setMarginStart(DeviceInfoUtil.dpToPx(15.0F) * index);
    return layoutParams;
  }

  public View getThumbChildContainer() {
    return thumbContainer;
  }

  /**
   * Builds a plain thumbnail view with 3dp padding on every side over a rounded background
   * drawable.
   */
  private MoliveImageView getDefaultImageView() {
    MoliveImageView imageView = new MoliveImageView(getContext());
    imageView.setPadding(DeviceInfoUtil.dpToPx(3.0F), DeviceInfoUtil.dpToPx(3.0F),
        DeviceInfoUtil.dpToPx(3.0F), DeviceInfoUtil.dpToPx(3.0F));
    imageView.setBackgroundResource(R.drawable.background_round_coner);
    return imageView;
  }

  /**
   * Animation record for one view: startMargin is its start margin before the animation, and type
   * says whether the view is new, moves or is removed.
   */
  public class AnimationItem {
    public static final int TYPE_NEW = 0;
    public static final int TYPE_MOVE = 1;
    public static final int TYPE_REMOVE = 2;

    public float startMargin;
    public MoliveImageView view;
    public int type;
  }
}
