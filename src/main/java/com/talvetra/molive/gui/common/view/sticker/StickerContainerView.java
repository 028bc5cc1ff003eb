/*
 * Hosts sticker bitmaps over a video player area and lets the user drag, pinch-scale, rotate and
 * delete them. Each sticker entity carries two locations: a fractional one relative to the player
 * rect, and a pixel one in this view. setStickers and the apply methods convert fractional to
 * pixel; updateLocation and buildLocation convert back after the user edits a sticker. A gesture
 * is claimed only when it lands on a sticker, then onTouchEvent runs a small mode machine whose
 * transforms are all applied to a matrix snapshot taken when the gesture starts. Releasing a
 * sticker over the delete button's area removes it; releasing elsewhere writes back its placement
 * and reports it through StickerEditListener.
 */
package com.talvetra.molive.gui.common.view.sticker;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.drarelio.location.R;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.api.request.EffectInfo;
import com.talvetra.honeyapp.foundation.image.ImageLoader;
import com.talvetra.honeyapp.foundation.util.BitmapUtil;
import com.talvetra.honeyapp.foundation.util.GsonHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StickerContainerView extends RelativeLayout {

  /**
   * Midpoint of the two fingers when the second one goes down; the two-finger translation is
   * measured from it.
   */
  private PointF touchCenter;

  /**
   * The last two-finger transform. After one finger lifts, MODE_ROTATE reuses these so the sticker
   * keeps its scale and angle while the remaining finger drags it.
   */
  private float scaleStart;
  private float angleStart;
  private float transXStart;
  private float transYStart;


  public interface StickerClickListener {
    void onStickerClicked(StickerView sticker);
  }

  /**
   * Call order seen by a listener: onEditStart when a touch lands on a sticker and again on each
   * move, onStickerSelected during drags, then on release either onStickerDeleted or
   * onStickerEditEnd, followed by onEditCancel.
   */
  public interface StickerEditListener {

    void onEditStart();

    void onStickerReplaced(EffectInfo oldBean, EffectInfo newBean);

    void onStickerEditEnd(EffectInfo bean, String path);

    void onStickerSelected(StickerView sticker);

    void onEditCancel();

    void onStickerDeleted(StickerView sticker);
  }

  /**
   * MODE_ROTATE is the state after a pinch when one finger is still down; it translates with the
   * pinch's stored scale and angle rather than rotating.
   */
  public static final int MODE_NONE = 0;
  public static final int MODE_SINGLE = 1;
  public static final int MODE_MULTI = 2;
  public static final int MODE_ROTATE = 3;
  private int touchMode = MODE_NONE;
  private boolean editing = false;
  private TaggedLogger logger = new TaggedLogger("StickerContainerView");
  /**
   * Replaced in init by the system's scaled touch slop in pixels; isTap uses it to tell taps from
   * drags.
   */
  private float touchSlop = 5f;
  /**
   * When false, both touch handlers return false at once, so stickers cannot be touched or edited.
   */
  private boolean editable = false;
  /**
   * When false, rotation returns 0 for every event, so pinches scale and move a sticker but never
   * turn it.
   */
  private boolean rotatable = false;
  private StickerClickListener clickListener;
  public StickerEditListener editListener;
  /**
   * Where the single finger went down; the drag offset and the tap test are both measured from
   * here.
   */
  private float downX = 0f;
  private float downY = 0f;
  /**
   * Position of the finger that remains after a pinch, recorded at pointer-up as the base for the
   * MODE_ROTATE drag.
   */
  private float lastX = 0f;
  private float lastY = 0f;
  /**
   * Finger distance at the start of a pinch; the pinch scale divides the current distance by it.
   */
  private float spacing = 0f;
  /**
   * Finger-line angle in radians at the start of a pinch; the sticker's angle is the change from
   * it.
   */
  private float rotationStart = 0f;
  /**
   * Bounds of the delete button in this view. While the finger is inside it, setEditMode(true)
   * marks the sticker for deletion on release.
   */
  Rect editRect = new Rect();
  /**
   * Must be set by the host before touches arrive; it is raised above stickers, animated, shown
   * and hidden here.
   */
  public View deleteButton;
  /**
   * Filled once from DeviceInfoUtil on first use and never recomputed; every fractional-to-pixel
   * conversion scales by it.
   */
  private Rect playerRect;
  /**
   * Filled once from this view's visible rect on first use and never recomputed, so the first call
   * should come after layout.
   */
  private Rect screenRect;

  private Matrix matrix = new Matrix();
  /**
   * Copy of the current sticker's matrix at gesture start. Drag and pinch transforms are applied
   * to this copy, so each move sets the total change instead of adding to the last one.
   */
  private Matrix startMatrix = new Matrix();
  private TextRenderer textRenderer;
  /**
   * Integer copy of spacing, put back into spacing on pointer-up, up and cancel.
   */
  private int lastSpacing = 0;
  /**
   * The sticker that touches act on and that finishEdit saves; findTopSticker and the add methods
   * replace it.
   */
  StickerView currentSticker;
  /**
   * Created only in onFinishInflate; the list is in insertion order, which hit tests also follow.
   */
  List<StickerView> stickerViews;

  private int lastWidth;
  private int lastHeight;
  private RectF tempRect = new RectF();

  public StickerContainerView(Context context) {
    super(context);
    init();
  }

  public StickerContainerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public StickerContainerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    // Converting into pixels matters because touch coordinates are pixels; the field's initial 5
    // applies only before init runs.
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    textRenderer = new TextRenderer();
  }

  public void setEditable(boolean enable) {
    editable = enable;
  }

  private Rect getPlayerRect() {
    if (playerRect == null) {
      playerRect = DeviceInfoUtil.getVideoDisplayRect();
    }
    return playerRect;
  }

  private Rect getScreenRect() {
    if (screenRect == null) {
      screenRect = new Rect();
      getLocalVisibleRect(screenRect);
    }
    return screenRect;
  }

  /**
   * Keeps a view only if some entity in the list has its id, comparing each view with every
   * entity; removed views leave both the list and the layout.
   */
  private void removeStaleStickers(List<EffectInfo> stickers) {
    if (stickerViews == null || stickerViews.size() == 0) {
      return;
    }
    Iterator<StickerView> iterator = stickerViews.iterator();
    while (iterator.hasNext()) {
      StickerView stickerView = iterator.next();
      boolean remove = true;
      for (EffectInfo info : stickers) {
        if (stickerView.getStickerId() == info.getId()) {
          remove = false;
        }
      }
      if (remove) {
        iterator.remove();
        removeView(stickerView);
      }
    }
  }

  /**
   * Expects stickerViews to exist. For each entity with a fractional location, the bitmap is
   * loaded and then applied by id, updating a matching view or adding a new one.
   */
  public void setStickers(final List<EffectInfo> stickers, boolean isEdit) {
    // A null or empty list removes every sticker view; other child views stay.
    if (stickers == null || stickers.size() == 0) {
      for (StickerView view : stickerViews) {
        removeView(view);
      }
      stickerViews.clear();
      return;
    }
    // In edit mode, views with no matching entity are kept, so stickers the user added locally
    // survive a refresh.
    if (!isEdit) {
      removeStaleStickers(stickers);
    }

    playerRect = getPlayerRect();
    screenRect = getScreenRect();
    for (int i = 0; i < stickers.size(); i++) {
      final EffectInfo sticker = stickers.get(i);

      if (sticker.getLocation() == null) {
        continue;
      }

      // Type 2 draws the cover image, type 1 renders the location's default text over a bitmap
      // loaded from the zip URL; other types are skipped. Views are added in the order the
      // callbacks arrive.
      if (sticker.getType() == 2) {
        if (!TextUtils.isEmpty(sticker.getCover())) {
          ImageLoader.loadBitmap(sticker.getCover(), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
              if (bitmap != null) {
                applyImageSticker(bitmap, sticker);
              }
            }
          });
        }
      } else if (sticker.getType() == 1) {
        if (!TextUtils.isEmpty(sticker.getZipUrl())) {
          StickerBitmapLoader.load(sticker.getZipUrl(), new StickerBitmapLoader.LoadListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
              if (bitmap != null) {
                applyTextSticker(bitmap, sticker);
              }
            }

            // A failed load leaves any existing view for this entity unchanged and adds none.
            @Override
            public void onFailure() {

            }
          });
        }
      }
    }
  }

  private void applyTextSticker(Bitmap bitmap, EffectInfo sticker) {
    if (bitmap == null) {
      return;
    }
    // This object is used only when the entity has no pixel location yet; otherwise the entity's
    // own object is overwritten in place.
    EffectInfo.StickerLocation location = new EffectInfo.StickerLocation();
    EffectInfo.StickerLocation radio = sticker.getLocation();
    if (radio == null) {
      return;
    }
    // Clamping rewrites the entity's fractional location itself, not a copy.
    clampLocation(radio);
    Rect rect = toPlayerRect(radio);
    // The new object becomes the entity's screen location only when the entity has none; an
    // existing one is reused and updated.
    if (sticker.getLocationScreen() == null) {
      sticker.setLocationScreen(location);
    } else {
      location = sticker.getLocationScreen();
    }
    location.setOriginX(rect.left);
    location.setOriginY(rect.top);
    location.setWidth(rect.width());
    location.setHeight(rect.height());
    location.setAngle(radio.getAngle());
    logger.debug("addTextStickerNet originX:" + location.getOriginX() + ",originy:" + location.getOriginY());
    // The rendered bitmap's size replaces the converted width and height, while the origin from
    // the player conversion stays, so text keeps its position but takes its natural size. For
    // example, a converted 216x61 rect with a 180x90 render gives a 180x90 sticker at the same
    // top-left corner.
    Bitmap textBitmap = textRenderer.render(radio.getDefaultText(), bitmap);
    if (textBitmap == null) {
      return;
    }
    location.setWidth(textBitmap.getWidth());
    location.setHeight(textBitmap.getHeight());
    StickerView existStickerVeiw = findStickerView(sticker.getId());
    if (existStickerVeiw != null) {
      existStickerVeiw.setContent(textBitmap, location.getOriginX(), location.getOriginY(), location.getWidth(), location.getHeight(), location.getAngle());
    } else {
      addStickerView(textBitmap, sticker, 1);
    }
  }


  /**
   * Only the origin is clamped; width, height and angle pass through. For example, originX -0.2
   * becomes 0, and originY 1.3 becomes 0.5, which puts it at the middle instead of the edge.
   */
  private void clampLocation(EffectInfo.StickerLocation radio) {
    if (radio.getOriginX() < 0) {
      radio.setOriginX(0);
    }
    if (radio.getOriginY() < 0) {
      radio.setOriginY(0);
    }
    if (radio.getOriginX() > 1f) {
      radio.setOriginX(0.5f);
    }
    if (radio.getOriginY() > 1f) {
      radio.setOriginY(0.5f);
    }
  }

  /**
   * Like applyTextSticker, but the sticker keeps the size converted from the fractional location
   * instead of the bitmap's size.
   */
  private void applyImageSticker(Bitmap bitmap, EffectInfo sticker) {
    EffectInfo.StickerLocation radio = sticker.getLocation();
    if (radio == null) {
      return;
    }
    clampLocation(radio);
    Rect rect = toPlayerRect(radio);
    EffectInfo.StickerLocation location = sticker.getLocationScreen();
    if (location == null) {
      location = new EffectInfo.StickerLocation();
      sticker.setLocationScreen(location);
    }
    location.setOriginX(rect.left);
    logger.debug("addImgStickerNet originX:" + location.getOriginX());
    location.setOriginY(rect.top);
    location.setWidth(rect.width());
    location.setHeight(rect.height());
    location.setAngle(radio.getAngle());

    StickerView existStickerView = findStickerView(sticker.getId());

    // The entity's pixel location is already updated at this point, even when no view is created.
    if (bitmap != null) {
      if (existStickerView != null) {
        existStickerView.setContent(bitmap, location.getOriginX(), location.getOriginY(), location.getWidth(), location.getHeight(), location.getAngle());
      } else {
        addStickerView(bitmap, sticker, 2);
      }
    }
  }

  /**
   * Re-renders a text sticker's text over a freshly loaded bitmap. If the width changed, the pixel
   * size and then the fractional location are updated before the view is redrawn. Nothing happens
   * when no view has the entity's id.
   */
  public void updateText(final EffectInfo stickerBean) {
    if (TextUtils.isEmpty(stickerBean.getZipUrl())) {
      return;
    }
    final String text;
    if (stickerBean.getLocation() != null) {
      text = stickerBean.getLocation().getDefaultText();
    } else {
      // With no fractional location there is no stored text, so an empty string is rendered.
      text = "";
    }
    StickerBitmapLoader.load(stickerBean.getZipUrl(), new StickerBitmapLoader.LoadListener() {
      @Override
      public void onSuccess(Bitmap bitmap) {
        Bitmap showBitmp = textRenderer.render(text, bitmap);
        if (showBitmp != null) {
          StickerView stickerView = findStickerView(stickerBean.getId());
          if (stickerView != null) {
            EffectInfo.StickerLocation location = stickerView.getStickerEntity().getLocationScreen();
            // Only a width change triggers the resize; a render that differs only in height keeps
            // the old height.
            if (location.getWidth() != showBitmp.getWidth()) {
              location.setHeight(showBitmp.getHeight());
              location.setWidth(showBitmp.getWidth());
              updateLocation(stickerBean);
            }
            logger.debug("location screen: " + GsonHelper.getInstance().toJson(location));
            stickerView.setContent(showBitmp, location.getOriginX(), location.getOriginY(), location.getWidth(), location.getHeight(), location.getAngle());
          }
        }
      }

      @Override
      public void onFailure() {

      }
    });
  }


  public void onUrlChanged(String text) {
  }

  /**
   * Returns false only when text rendering yields no bitmap. The sticker is centred on point, or
   * on the screen centre when point is null. The entity gets a new pixel location with the default
   * angle.
   */
  public boolean addTextSticker(Bitmap bgBitmap, Point point, EffectInfo stickerEntity, boolean edit) {
    editable = edit;
    final String text;
    if (stickerEntity.getLocation() != null) {
      text = stickerEntity.getLocation().getDefaultText();
    } else {
      text = stickerEntity.getDefaultText();
    }
    Bitmap bitmap = textRenderer.render(text, bgBitmap);
    if (bitmap == null) {
      return false;
    }
    EffectInfo.StickerLocation locationScreen = new EffectInfo.StickerLocation();
    int x, y;
    // Example: point (500, 800) with a 200x100 render gives origin (400, 750), so the bitmap's
    // centre sits on the point.
    if (point != null) {
      x = point.x - bitmap.getWidth() / 2;
      y = point.y - bitmap.getHeight() / 2;
    } else {
      x = DeviceInfoUtil.getScreenWidth() / 2 - bitmap.getWidth() / 2;
      y = DeviceInfoUtil.getScreenHeight() / 2 - bitmap.getHeight() / 2;
    }
    locationScreen.setOriginX(x);
    locationScreen.setOriginY(y);
    logger.debug("click addTextSticker originX:" + x);
    locationScreen.setWidth(bitmap.getWidth());
    locationScreen.setHeight(bitmap.getHeight());
    locationScreen.setDefaultText(stickerEntity.getDefaultText());
    stickerEntity.setLocationScreen(locationScreen);
    StickerView existStickerVeiw = findStickerView(stickerEntity.getId());

    // An existing view keeps its fractional location; only a newly added view gets one computed
    // from the new pixel placement.
    if (existStickerVeiw != null) {
      existStickerVeiw.setContent(bitmap, locationScreen.getOriginX(), locationScreen.getOriginY(), locationScreen.getWidth(), locationScreen.getHeight(), locationScreen.getAngle());
    } else {
      addStickerView(bitmap, stickerEntity, 1);
      updateLocation(stickerEntity);
    }
    return true;
  }

  /**
   * Scales the fractions by the player size, truncating to ints. Example with a 1080x608 player:
   * origin (0.5, 0.25) and size (0.2, 0.1) give (540, 152, 756, 212) before
   * DeviceInfoUtil.centerRect maps it with the player and screen rects, in the opposite argument
   * order to updateLocation and buildLocation.
   */
  private Rect toPlayerRect(EffectInfo.StickerLocation locationScreen) {
    playerRect = getPlayerRect();
    screenRect = getScreenRect();
    float originX = locationScreen.getOriginX() * playerRect.width();
    float originY = locationScreen.getOriginY() * playerRect.height();
    float width = locationScreen.getWidth() * playerRect.width();
    float height = locationScreen.getHeight() * playerRect.height();
    Rect viewRect = new Rect((int) originX, (int) originY, (int) (originX + width), (int) (originY + height));
    return DeviceInfoUtil.centerRect(viewRect, playerRect, screenRect);
  }


  /**
   * Linear search; returns the first view with the id, or null when the list is missing or has no
   * match.
   */
  public StickerView findStickerView(long id) {
    if (stickerViews == null) {
      return null;
    }
    for (StickerView view : stickerViews) {
      if (id == view.getStickerId()) {
        return view;
      }
    }
    return null;
  }


  /**
   * Cover values starting with "http" come from ImageLoader, anything else is decoded as a local
   * file sampled against 300x300. A null bitmap returns without any change.
   */
  public void addImageSticker(Point point, float scale, EffectInfo stickerEntity, boolean edit) {
    editable = edit;
    EffectInfo.StickerLocation stickerAttrs = new EffectInfo.StickerLocation();
    Bitmap bitmap;
    if (stickerEntity.getCover().startsWith("http")) {
      bitmap = ImageLoader.getBitmap(stickerEntity.getCover());
    } else {
      bitmap = BitmapUtil.decodeSampled(new File(stickerEntity.getCover()), 300, 300);
    }
    if (bitmap == null) {
      return;
    }
    // Half the bitmap's pixel size, taken as dip and converted back to pixels. The halving is
    // integer division before the cast, so a 401x300 bitmap gives 200 and 150 dip.
    int width = DeviceInfoUtil.dipToPx((float) (bitmap.getWidth() / 2));
    int height = DeviceInfoUtil.dipToPx((float) (bitmap.getHeight() / 2));
    int x, y;
    if (point != null) {
      x = point.x - width / 2;
      y = point.y - height / 2;
    } else {
      x = DeviceInfoUtil.getScreenWidth() / 2 - width / 2;
      y = DeviceInfoUtil.getScreenHeight() / 2 - height / 2;
    }
    stickerAttrs.setOriginX(x);
    logger.debug("click addImgSticker originX:" + x);
    stickerAttrs.setOriginY(y);
    stickerAttrs.setWidth(width);
    stickerAttrs.setHeight(height);
    stickerEntity.setLocationScreen(stickerAttrs);
    // At most one image sticker is kept: the first type 2 view gets the new bitmap and id in
    // place. That view keeps its previous entity, which goes to onStickerReplaced as the first
    // argument. The fractional location is updated only when a listener is set.
    if (stickerViews != null) {
      for (int i = 0; i < stickerViews.size(); i++) {
        if (stickerViews.get(i).getType() == 2) {
          StickerView stickerView = stickerViews.get(i);
          updateStickerView(bitmap, stickerView, stickerEntity.getId(), stickerEntity.getLocationScreen());
          if (editListener != null) {
            updateLocation(stickerEntity);//更新 radio
            editListener.onStickerReplaced(stickerViews.get(i).getStickerEntity(), stickerEntity);
          }
          return;
        }
      }
    }

    addStickerView(bitmap, stickerEntity, 2);
    updateLocation(stickerEntity);//更新 radio
  }

  /**
   * Changes the view's id and bitmap but not its entity, which is why addImageSticker can still
   * report the previous entity.
   */
  private void updateStickerView(Bitmap bitmap, StickerView stickerView, long id, EffectInfo.StickerLocation locationScreen) {
    stickerView.setStickerId(id);
    stickerView.setContent(bitmap, locationScreen.getOriginX(), locationScreen.getOriginY(), locationScreen.getWidth(), locationScreen.getHeight(), locationScreen.getAngle());
  }

  /**
   * Same as addStickerView but always of type 2, with a default size taken from the width and a
   * transform listener attached. Does nothing when the entity has no pixel location.
   */
  public void addSticker(Bitmap bitmap, EffectInfo stickerEntity, StickerView.StickerTransformListener listener) {
    EffectInfo.StickerLocation stickerAttrs = stickerEntity.getLocationScreen();
    if (stickerAttrs != null) {
      float x = stickerAttrs.getOriginX();
      float y = stickerAttrs.getOriginY();
      float width = stickerAttrs.getWidth();
      float height = stickerAttrs.getHeight();
      float angle = stickerAttrs.getAngle();
      StickerView stickerView = new StickerView(getContext());
      stickerView.setStickerEntity(stickerEntity);
      stickerView.setDefaultSize((int) width);
      stickerView.setStickerId(stickerEntity.getId());
      stickerView.setContent(bitmap, x, y, width, height, angle);
      stickerView.setType(2);
      stickerView.setOnUpdateViewListener(listener);
      // Each sticker view fills the whole container and draws itself at the given origin, so its
      // pixel coordinates are in this view's space.
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      addView(stickerView, params);
      stickerViews.add(stickerView);
      setCurrentEdit(stickerView);
    }
  }

  /**
   * Does nothing when the entity has no pixel location. The new view joins both the layout and
   * stickerViews, and becomes the current sticker.
   */
  public void addStickerView(Bitmap bitmap, EffectInfo stickerEntity, int type) {
    EffectInfo.StickerLocation stickerAttrs = stickerEntity.getLocationScreen();
    if (stickerAttrs != null) {
      float x = stickerAttrs.getOriginX();
      float y = stickerAttrs.getOriginY();
      float width = stickerAttrs.getWidth();
      float height = stickerAttrs.getHeight();
      float angle = stickerAttrs.getAngle();
      StickerView stickerView = new StickerView(getContext());
      stickerView.setStickerEntity(stickerEntity);
      stickerView.setStickerId(stickerEntity.getId());
      stickerView.setContent(bitmap, x, y, width, height, angle);
      stickerView.setType(type);
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      addView(stickerView, params);
      stickerViews.add(stickerView);
      setCurrentEdit(stickerView);
    }
  }

  public void setCurrentEdit(StickerView stickerView) {
    currentSticker = stickerView;
    bringChildToFront(currentSticker);
    // deleteButton is raised after the sticker so it stays drawn above it.
    bringChildToFront(deleteButton);
  }

  /**
   * Returns the first type 2 sticker in insertion order, or null when there are no stickers.
   */
  public StickerView getCurrentImageSticker() {
    if (stickerViews == null || stickerViews.size() == 0) {
      return null;
    }
    for (int i = 0; i < stickerViews.size(); i++) {
      if (stickerViews.get(i).getType() == 2) {
        return stickerViews.get(i);
      }
    }
    return null;
  }

  /**
   * Runs only on an actual change, so an unchanged state starts no animation and never calls
   * animateListener; endEditSticker relies on the change from true to false for its listener to
   * fire.
   */
  public void setEditMode(boolean editing, Animation.AnimationListener animateListener) {
    if (this.editing == editing) {
      return;
    }
    this.editing = editing;
    if (this.editing) {
      deleteButton.setBackgroundColor(getResources().getColor(R.color.hani_c12));
      // Grows the delete button to 1.5 times around its centre over 300 ms; fill-after keeps it
      // enlarged while the finger stays in the delete area.
      ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      scaleAnimation.setDuration(300);
      scaleAnimation.setFillAfter(true);
      scaleAnimation.setAnimationListener(animateListener);
      scaleAnimation.setInterpolator(new LinearInterpolator());
      deleteButton.startAnimation(scaleAnimation);
    } else {
      // Shrinks the button back to normal size and fades its background back to the idle colour.
      ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      scaleAnimation.setDuration(300);
      scaleAnimation.setFillAfter(true);
      scaleAnimation.setInterpolator(new LinearInterpolator());
      scaleAnimation.setAnimationListener(animateListener);
      deleteButton.startAnimation(scaleAnimation);
      animateEditBackground();
    }
  }

  /**
   * Blends from the active colour to the half-transparent idle colour over 300 ms, setting the
   * button's background on each frame.
   */
  private void animateEditBackground() {
    ValueAnimator bgAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
        getResources().getColor(R.color.hani_c12), getResources().getColor(R.color.hani_c02with50alpha));
    bgAnimator.setDuration(300);
    bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        deleteButton.setBackgroundColor((Integer) animation.getAnimatedValue());
      }
    });
    bgAnimator.start();
  }

  /**
   * A point counts as a hit when it lies in the view's rect after both coordinates are truncated
   * to ints; a view with no rect is never hit.
   */
  public boolean hitTest(StickerView view, PointF pointInView) {
    float x = pointInView.x;
    float y = pointInView.y;
    if (view.rect != null && view.rect.contains((int) x, (int) y)) {
      return true;
    }
    return false;
  }


  public PointF getCenter(StickerView view) {
    return view.center;
  }


  /**
   * Returns null whenever there is no current sticker. A hit becomes the current sticker and is
   * raised to the front, so calling this twice with the same point returns the same view.
   */
  public StickerView findTopSticker(PointF touchPoint, int touchMode) {
    if (currentSticker == null) {
      return null;
    }
    StickerView hitStickerView = null;
    // A single finger tests the current sticker first, so it wins over overlapping stickers; the
    // others are tried in insertion order.
    if (touchMode == MODE_SINGLE) {
      if (hitTest(currentSticker, touchPoint)) {
        hitStickerView = currentSticker;
        //准备移动
      } else {
        for (int i = 0; i < stickerViews.size(); i++) {
          StickerView stickerView = stickerViews.get(i);
          if (hitTest(stickerView, touchPoint)) {
            hitStickerView = stickerView;
            break;
          }
        }
      }
    } else {
      //准备缩放或旋转
      int judgeRange = DeviceInfoUtil.dipToPx(50f);
      float range;
      // Picks the sticker whose centre is nearest the pinch midpoint within 50 dp. Example at
      // density 3: the limit is 150 px, and centres 80 px and 120 px away give the one at 80 px.
      for (int i = 0; i < stickerViews.size(); i++) {
        StickerView stickerView = stickerViews.get(i);
        range = (float) distance(touchPoint, getCenter(stickerView));
        if (range < judgeRange) {
          judgeRange = (int) range;
          hitStickerView = stickerView;
        }
      }
      // The limit only shrinks when a sticker lies closer than it, so an unchanged limit means
      // nothing was in range.
      if (judgeRange == DeviceInfoUtil.dipToPx(50f)) {
        //范围内没有贴纸时返回null
        hitStickerView = null;
      }
    }
    if (hitStickerView != null) {
      bringChildToFront(hitStickerView);
      currentSticker = hitStickerView;
    }
    return hitStickerView;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Touch and add methods use this list without a null check, so the view is expected to come
    // from a layout.
    stickerViews = new ArrayList<StickerView>();
  }

  public double distance(PointF pointA, PointF pointB) {
    float deltalx = pointA.x - pointB.x;
    float deltaly = pointA.y - pointB.y;
    return Math.sqrt(deltalx * deltalx + deltaly * deltaly);
  }

  /**
   * Needs at least two pointers; only pointers 0 and 1 are measured.
   */
  public float spacing(MotionEvent event) {
    float deltalx = event.getX(0) - event.getX(1);
    float deltaly = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(deltalx * deltalx + deltaly * deltaly);
  }


  public PointF midpoint(MotionEvent event) {
    float midx = (event.getX(0) + event.getX(1));
    float midy = (event.getY(0) + event.getY(1));
    return new PointF(midx / 2, midy / 2);
  }

  /**
   * The result is in radians. atan2 takes the x difference first, so the angle is measured from
   * the vertical axis; only differences between two calls are used.
   */
  public float rotation(MotionEvent event) {
    if (!rotatable) {
      return 0f;
    }
    double delta_x = (event.getX(0) - event.getX(1));
    double delta_y = (event.getY(0) - event.getY(1));
    double radians = Math.atan2(delta_x, delta_y);
    return (float) radians;
  }

  /**
   * The angle in degrees that the sticker's matrix turns it by: its start angle plus every pinch.
   */
  private float stickerAngle(StickerView sticker) {
    // Example: a matrix rotated by 90 degrees at uniform scale s has MSCALE_X 0 and MSKEW_Y s,
    // giving 90. The scale cancels out because both values carry it.
    float[] values = new float[9];
    sticker.getCurMatrix().getValues(values);
    return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
  }

  public void setRotate(boolean isRotate) {
    rotatable = isRotate;
  }

  /**
   * Shared by both touch handlers: whether the current gesture acts on a sticker. Both handlers
   * return it.
   */
  boolean touching = false;

  /**
   * Claims the gesture from child views only when it lands on a sticker. Once this returns true,
   * the framework routes the events to onTouchEvent, which repeats the hit test and sets up the
   * gesture again.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!editable) {
      return false;
    }
    final int action = MotionEventCompat.getActionMasked(ev);
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        touchMode = MODE_SINGLE;
        downX = ev.getX();
        downY = ev.getY();

        StickerView topStickerView = findTopSticker(new PointF(downX, downY), touchMode);
        if (topStickerView != null) {
          // findTopSticker already made the hit the current sticker, so this second call returns
          // the same view.
          currentSticker = findTopSticker(new PointF(downX, downY), touchMode);
          startMatrix.set(currentSticker.getCurMatrix());
          touching = true;
        } else {
          touching = false;
        }
        break;
      // A second finger takes the sticker nearest the pinch midpoint, measured within 50 dp.
      case MotionEvent.ACTION_POINTER_DOWN: //双指
        touchMode = MODE_MULTI;
        spacing = spacing(ev);
        lastSpacing = (int) spacing;
        rotationStart = rotation(ev);
        touchCenter = midpoint(ev);
        StickerView topStickerView1 = findTopSticker(touchCenter, touchMode);
        if (topStickerView1 != null && currentSticker != null) {
          currentSticker = findTopSticker(touchCenter, touchMode);
          startMatrix.set(currentSticker.getCurMatrix());
          touching = true;
        } else {
          touching = false;
        }
        break;
      // Lifting any finger or ending the gesture stops interception, so later events can go to
      // children again.
      case MotionEvent.ACTION_POINTER_UP:
        touching = false;
        break;
      case MotionEvent.ACTION_CANCEL:
        touching = false;
        break;
      case MotionEvent.ACTION_UP:
        touching = false;
        break;
      default:
        break;
    }
    return touching;
  }

  /**
   * Returning false on a down that misses every sticker means this view gets no more events from
   * that gesture.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!editable) {
      return false;
    }
    final int action = MotionEventCompat.getActionMasked(event);
    switch (action) {
      // A touch on a sticker starts a single-finger drag from its current matrix and reports
      // onEditStart.
      case MotionEvent.ACTION_DOWN:
        touchMode = MODE_SINGLE;
        downX = event.getX();
        downY = event.getY();

        StickerView topStickerView = findTopSticker(new PointF(downX, downY), touchMode);
        if (topStickerView != null) {
          currentSticker = findTopSticker(new PointF(downX, downY), touchMode);
          startMatrix.set(currentSticker.getCurMatrix());
          touching = true;

          if (editListener != null) {
            editListener.onEditStart();
          }
        } else {
          touching = false;
        }
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        spacing = spacing(event);
        lastSpacing = (int) spacing;
        rotationStart = rotation(event);
        touchCenter = midpoint(event);
        // A finger returning after a pinch starts a new pinch on the same sticker. The matrix is
        // snapshot again so the new pinch starts from the sticker's current shape.
        if (touchMode == MODE_ROTATE) {
          //处在单指拖动的状态，反转
          startMatrix.set(currentSticker.getCurMatrix());
          touchMode = MODE_MULTI;
          touching = true;
        } else {
          touchMode = MODE_MULTI;
          StickerView topView = findTopSticker(touchCenter, touchMode);
          if (topView != null) {
            currentSticker = findTopSticker(touchCenter, touchMode);
            if (currentSticker != null) {
              startMatrix.set(currentSticker.getCurMatrix());
            }
            touching = true;
          } else {
            touching = false;
          }
        }
        break;
      // The remaining finger becomes the base for MODE_ROTATE. If pointer 0 lifted, pointer 1 is
      // the one left, and the other way round.
      case MotionEvent.ACTION_POINTER_UP:
        spacing = lastSpacing;
        int idx = event.getActionIndex();
        if (idx == 0) {
          lastX = event.getX(1);
          lastY = event.getY(1);
        } else {
          lastX = event.getX(0);
          lastY = event.getY(0);
        }
        touchMode = MODE_ROTATE;
        break;
      // A cancelled gesture is handled as a release without a click: a listener still gets
      // deletion or saving, then onEditCancel.
      case MotionEvent.ACTION_CANCEL:
        spacing = lastSpacing;
        if (currentSticker != null) {
          startMatrix.set(currentSticker.getCurMatrix());
        }
        lastX = lastY = 0;
        touching = false;
        touchMode = MODE_NONE;

        if (editListener != null) {
          endEditSticker();
          editListener.onEditCancel();
        }
        if (currentSticker != null) {
          currentSticker.offset = 0;
        }
        break;
      // Resets the gesture, then decides between a click and ending the edit.
      case MotionEvent.ACTION_UP:
        spacing = lastSpacing;
        if (currentSticker != null) {
          startMatrix.set(currentSticker.getCurMatrix());
        }
        lastX = lastY = 0;
        touching = false;
        touchMode = MODE_NONE;

        // A click needs the finger to end within touch slop of the down point and inside the
        // current sticker's rect. A click does not save the placement through endEditSticker.
        if (isTap(event.getX(), event.getY()) && isClickable() && clickListener != null && currentSticker != null
            && currentSticker.rect != null
            && currentSticker.rect.contains((int) event.getX(), (int) event.getY())) {
          logger.debug("mcrrentview =" + GsonHelper.getInstance().toJson(currentSticker.getStickerEntity()));
          clickListener.onStickerClicked(currentSticker);
        } else if (editListener != null) {
          endEditSticker();
        }
        // Sent after every release while a listener is set, whether the release was a click, a
        // delete or a save.
        if (editListener != null) {
          editListener.onEditCancel();
        }
        if (currentSticker != null) {
          currentSticker.offset = 0;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (touching) {
          if (editListener != null) {
            // The first move beyond touch slop while the button is hidden shows it and fades it
            // in. finishEdit sets it back to GONE, so this happens once per gesture.
            if (deleteButton != null
                && !isTap(event.getX(), event.getY())
                && deleteButton.getVisibility() == View.GONE) {
              deleteButton.setVisibility(View.VISIBLE);
              deleteButton.setBackgroundColor(getResources().getColor(R.color.hani_c02with50alpha));
              StickerAnimations.fadeIn(deleteButton);
              editListener.onEditStart();
            } else {
              editListener.onEditStart();
            }
            // editRect is taken from deleteButton's bounds on the first move while a listener is
            // set. As long as its left stays 0, it is taken again on each move.
            if (editRect != null && editRect.left == 0) {
              editRect = new Rect(deleteButton.getLeft(), deleteButton.getTop(), deleteButton.getRight(), deleteButton.getBottom());
            }
          }

          if (touchMode == MODE_MULTI) {
            PointF touchCenter = midpoint(event);
            // Example: fingers 200 px apart at the start and 300 px now give a scale of 1.5 on
            // both axes.
            float scale = spacing(event) / spacing;
            lastSpacing = (int) spacing;
            // A start angle of 0.3 rad and a current angle of 0.1 rad give 0.2 rad, about 11.5
            // degrees, after conversion below.
            float angle = rotationStart - rotation(event);
            float deltalx = touchCenter.x - this.touchCenter.x;
            float deltaly = touchCenter.y - this.touchCenter.y;
            scaleStart = scale;
            angleStart = angle;
            transXStart = deltalx;
            transYStart = deltaly;
            // Applied to startMatrix rather than the current matrix, so the transform replaces the
            // previous move's instead of compounding it.
            currentSticker.transform(startMatrix, (float) Math.toDegrees(angle), scale, scale, deltalx, deltaly);
          } else if (touchMode == MODE_SINGLE) {
            // The drag offset is measured from the down point, not from the previous move, so it
            // always gives the total movement.
            float x = event.getX() - downX;
            float y = event.getY() - downY;
            currentSticker.translate(startMatrix, x, y);
            if (editListener != null) {
              editListener.onStickerSelected(currentSticker);
              // The raw finger position, not the sticker's, decides whether the sticker is over
              // the delete area.
              if (editRect.contains((int) event.getX(), (int) event.getY())) {
                setEditMode(true, null);
              } else {
                setEditMode(false, null);
              }
            }
          } else if (touchMode == MODE_ROTATE) {
            // The pinch's translation is extended by how far the remaining finger moved since the
            // lift. Example: a pinch that ended with 40 px of x translation, plus 30 px more to
            // the right, gives 70 px at the same stored scale and angle.
            float xdiff = event.getX() - lastX;
            float ydiff = event.getY() - lastY;
            PointF touchCenter = new PointF(xdiff / 2, ydiff / 2);
            float scale = scaleStart;
            lastSpacing = (int) spacing;
            float angle = angleStart;
            float deltalx = transXStart + xdiff;
            float deltaly = transYStart + ydiff;
            logger.debug("sticker scale = " + scale);
            currentSticker.transform(startMatrix, (float) Math.toDegrees(angle), scale, scale, deltalx, deltaly);
            if (editListener != null) {
              editListener.onStickerSelected(currentSticker);
              if (editRect.contains((int) event.getX(), (int) event.getY())) {
                setEditMode(true, null);
              } else {
                setEditMode(false, null);
              }
            }
          }
        }
        break;
      default:
        break;
    }
    return touching;
  }

  /**
   * Both axes must stay strictly under touch slop. With a slop of 24, a 23 px move is a tap and a
   * 24 px move is not.
   */
  private boolean isTap(float x, float y) {
    return Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop;
  }

  private void endEditSticker() {
    logger.debug("endEditSticker");
    // editing is true while the finger is over editRect. Releasing there deletes the current
    // sticker and skips the saving in finishEdit. currentSticker moves to the last remaining
    // sticker, or is cleared when no stickers remain.
    if (editing) {
      stickerViews.remove(currentSticker);
      removeView(currentSticker);
      if (editListener != null) {
        editListener.onStickerDeleted(currentSticker);
      }
      if (stickerViews.size() == 0) {
        currentSticker = null;
      } else {
        currentSticker = stickerViews.get(stickerViews.size() - 1);
      }
      // Shrinking the delete button calls this listener when its animation ends, and
      // finishEdit(true) then only hides the button; the removed sticker is not saved.
      setEditMode(false, new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          finishEdit(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
    } else {
      finishEdit(false);
    }
  }

  /**
   * Always fades out and then hides the delete button. When isEditing is false and the current
   * sticker has a rect and an entity, its placement is saved and reported.
   */
  private void finishEdit(boolean isEditing) {
  	StickerAnimations.fadeOutWithListener(deleteButton, new Animation.AnimationListener() {
		 @Override
		 public void onAnimationStart(Animation animation) {

		 }

		 @Override
		 public void onAnimationEnd(Animation animation) {
			 deleteButton.setVisibility(View.GONE);
		 }

		 @Override
		 public void onAnimationRepeat(Animation animation) {

		 }
	 });
    // isEditing is true after a delete, and then nothing is saved.
    if (isEditing || currentSticker == null || currentSticker.rect == null) {
      return;
    }
    if (currentSticker.getStickerEntity() == null) {
      return;
    }
    // Reached only when isEditing is false. editListener must be set, because onStickerEditEnd below
    // is called without a check; every path into endEditSticker checks it first.
    EffectInfo.StickerLocation radio = buildLocation(currentSticker.rect, currentSticker.getStickerEntity());
    currentSticker.getStickerEntity().setLocation(radio);
    EffectInfo.StickerLocation locationScreen = currentSticker.getStickerEntity().getLocationScreen();
    locationScreen.setOriginX(currentSticker.rect.left);
    locationScreen.setOriginY(currentSticker.rect.top);
    locationScreen.setWidth(currentSticker.rect.width());
    locationScreen.setHeight(currentSticker.rect.height());
    // The stored angle is the sticker's own, in degrees as setContent takes it.
    locationScreen.setAngle(stickerAngle(currentSticker));
    logger.debug("endEdit locationScreen originX=" + locationScreen.getOriginX() + ",originy=" + locationScreen.getOriginY());
    editListener.onStickerEditEnd(currentSticker.getStickerEntity(), String.valueOf(currentSticker.getStickerId()));
  }

  /**
   * Converts the entity's pixel location back to fractions of the player rect, creating the
   * fractional object when missing. The entity must already have a pixel location.
   */
  private void updateLocation(EffectInfo stickerEntity) {
    EffectInfo.StickerLocation radio = stickerEntity.getLocation();
    if (radio == null) {
      radio = new EffectInfo.StickerLocation();
      stickerEntity.setLocation(radio);
    }
    EffectInfo.StickerLocation location = stickerEntity.getLocationScreen();
    playerRect = getPlayerRect();
    // Origin and size are rounded here, unlike the truncation in toPlayerRect. A round trip can
    // therefore shift a rect by a pixel.
    Rect viewRect = new Rect(Math.round(location.getOriginX()), Math.round(location.getOriginY()),
        Math.round(location.getOriginX() + location.getWidth()),
        Math.round(location.getOriginY() + location.getHeight()));
    Rect parentContainerRect = new Rect(0, 0, getWidth(), getHeight());
    Rect rect = DeviceInfoUtil.centerRect(viewRect, parentContainerRect, playerRect);
    // Example with a 1080x608 player: a mapped rect at (540, 152) of size 216x61 gives origin
    // (0.5, 0.25) and size (0.2, about 0.1003).
    float x = (float) rect.left / (float) playerRect.width();
    float y = (float) rect.top / (float) playerRect.height();
    float width = (float) rect.width() / (float) playerRect.width();
    float height = (float) rect.height() / (float) playerRect.height();
    radio.setWidth(width);
    radio.setHeight(height);
    radio.setOriginX(x);
    radio.setOriginY(y);
    logger.debug("上传前rect  id=" + stickerEntity.getId() + ",x=" + rect.left + ",y=" + rect.top + ",w=" + rect.width()
        + ",height=" + rect.height());
    logger.debug("上传前rect  id=" + stickerEntity.getId() + ",x=" + rect.left + ",y=" + rect.top + ",w=" + rect.width()
        + ",height=" + rect.height());
  }


  /**
   * Same conversion as updateLocation, but from the given rect. It also stores the current
   * sticker's angle, so the rect is expected to belong to currentSticker, as it does in
   * finishEdit.
   */
  private EffectInfo.StickerLocation buildLocation(Rect rect, EffectInfo stickerEntity) {
    EffectInfo.StickerLocation radio = stickerEntity.getLocation();
    if (radio == null) {
      radio = new EffectInfo.StickerLocation();
      stickerEntity.setLocation(radio);
    }
    playerRect = getPlayerRect();
    // This view's full bounds are the source of the mapping, so the rect must be in this view's
    // coordinates.
    Rect parentContainerRect = new Rect(0, 0, getWidth(), getHeight());
    Rect topRect = DeviceInfoUtil.centerRect(rect, parentContainerRect, playerRect);
    float x = (float) topRect.left / (float) playerRect.width();
    float y = (float) topRect.top / (float) playerRect.height();
    float width = (float) topRect.width() / (float) playerRect.width();
    float height = (float) topRect.height() / (float) playerRect.height();
    radio.setWidth(width);
    radio.setHeight(height);
    radio.setOriginX(x);
    radio.setOriginY(y);
    radio.setAngle(stickerAngle(currentSticker));
    logger.debug("上传前rect  id=" + stickerEntity.getId() + ",x=" + topRect.left + ",y=" + topRect.top + ",w=" + topRect.width()
        + ",height=" + topRect.height());
    logger.debug("endEdit radio originX=" + x + ",originy=" + y + ",w=" + width + ",h=" + height + ",id=" + stickerEntity.getId());
    return radio;
  }

  /**
   * Returns the internal list, not a copy; changes made by callers affect this view's bookkeeping.
   */
  public List<StickerView> getAllStickerView() {
    return stickerViews;
  }

  public void setInSaveMode(boolean inSaveMode) {
    if (currentSticker == null) {
      return;
    }
  }

  /**
   * The click check in onTouchEvent needs isClickable, so setting a click listener also makes this
   * view clickable.
   */
  public void setStickerClickListener(StickerClickListener clickListener) {
    if (!isClickable()) {
      setClickable(true);
    }
    this.clickListener = clickListener;
  }

  /**
   * May be null; most paths that use the listener check it first.
   */
  public void setStickerEditListener(StickerEditListener editListener) {
    this.editListener = editListener;
  }

  /**
   * Drops a gesture in progress (the screen is leaving): no mode, no edit, delete area hidden.
   */
  public void resetEditState() {
    touchMode = MODE_NONE;
    touching = false;
    editing = false;
    if (deleteButton != null) {
      deleteButton.setVisibility(View.GONE);
    }
  }


  /**
   * removeAllViews drops every child view, not only stickers, unlike the empty-list case in
   * setStickers, which removes only sticker views.
   */
  public void clearStickers() {
    if (stickerViews != null) {
      removeAllViews();
      stickerViews.clear();
    }
  }

  /**
   * False when the list was never created or holds no stickers.
   */
  public boolean hasStickers() {
    return stickerViews != null && stickerViews.size() > 0;
  }


}
