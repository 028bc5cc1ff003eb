/*
 * Shows recent photos in a fixed grid of two rows and four columns, plus an optional camera tile.
 * resizeLines must run first: it finds both row layouts and sets the static item size that setData
 * reads. setData either rebuilds the tiles from a PhotoItem list or only refreshes their selection
 * covers. Tile clicks flip the selected flag on the same PhotoItem objects the caller passed in,
 * with the ImagePicker's limit deciding whether a new selection is allowed. Each change is
 * reported by position to OnRecentClickListener, and camera taps go to OnCameraClickListener.
 */
package com.talvetra.molive.gui.common.view.mulimagepicker;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.feedback.LayoutToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.foundation.imageloader.ImageLoader;

import java.util.List;

/**
 * 【最近相册】容器
 */
public class RecentBucketPhotoView extends LinearLayout implements View.OnClickListener {

    /**
     * ROW_COUNT times COLUMN_COUNT caps the grid at 8 tiles, and setData ignores items beyond
     * index 7.
     */
    public static final int ROW_COUNT = 2; // 有几行
    public static final int COLUMN_COUNT = 4; // 一行几个
    public static final int DEFAULT_ROW_COUNT = 2;

    /**
     * Static, so every instance shares the size from the latest resizeLines call. Before any call
     * both values are 0.
     */
    private static int itemWidth,itemHeight;

    private LinearLayout topLine;
    private LinearLayout bottomLine;

    private LinearLayout[] lines;
    private RelativeLayout[] itemLayouts;
    private OnRecentClickListener recentClickListener;
    private OnCameraClickListener cameraClickListener;
    /**
     * Assigned by setData and asked by the click handler whether another photo may be selected.
     */
    private ImagePicker publishLimiter = null;
    private boolean enabled = true;
    /**
     * Holds the caller's list by reference, so selection changes made here are visible to the
     * caller, and clearData empties that same list.
     */
    private List<PhotoItem> photoItems = null;

    private Context context;
    private LayoutInflater inflater;
    public interface OnRecentClickListener {
        void onRecentClick(int index);
    }

    public RecentBucketPhotoView(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public RecentBucketPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * 重新定义每项大小以及间隔
     */
    public void resizeLines() {
        // Square tile width in pixels, computed from the screen width minus fixed dp gutters. For
        // example, with width 1080 and density 3: 1080 - 48 - 12 = 1020, and 1020 / 4 = 255.
        itemWidth = ((int) (DeviceInfoUtil.getScreenWidth() - DeviceInfoUtil.getDensity() * 2 * 4 * 2 - DeviceInfoUtil.getDensity() * 2 * 2)) / COLUMN_COUNT;
        itemHeight = itemWidth;
        // These ids must already be child views of this layout. setData uses topLine and
        // bottomLine without null checks, so it depends on this call having run.
        topLine = (LinearLayout) findViewById(R.id.layout_recent_top_line);
        bottomLine = (LinearLayout) findViewById(R.id.layout_recent_bottom_line);
        LayoutParams topParams = (LayoutParams) topLine.getLayoutParams();
        LayoutParams bottomParams = (LayoutParams) bottomLine.getLayoutParams();

        topParams.height = itemHeight;
        /**  设置上下左右间距*/
        topParams.topMargin = (int) (DeviceInfoUtil.getDensity() * 4);
        topParams.leftMargin = (int) (DeviceInfoUtil.getDensity() * 2);    //两边方框间夹缝
        topParams.rightMargin = topParams.leftMargin;

        topLine.setLayoutParams(topParams);

        bottomParams.height = itemHeight;
        bottomParams.topMargin = (int) (DeviceInfoUtil.getDensity() * 4);
        bottomParams.leftMargin = (int) (DeviceInfoUtil.getDensity() * 2);
        bottomParams.rightMargin = bottomParams.leftMargin;
        // Only the bottom row gets the extra 20dp gap below it, which is 60px at density 3.
        bottomParams.bottomMargin = (int) (DeviceInfoUtil.getDensity() * 20);
        bottomLine.setLayoutParams(bottomParams);
    }

    /**
     * 设置数据
     *
     * @param beans           最近相册
     * @param isClearAndReset 是否重新加载数据，true每次用数据源datas直接重新拼传过来的数据，false为原本就有但部分更新数据
     */
    public void setData(List<PhotoItem> beans, ImagePicker limiter, boolean isClearAndReset) {
        // A null list, or a call from any thread other than the main one, returns silently and
        // changes nothing, because views may only be touched on the UI thread.
        if (beans == null || Looper.myLooper() != Looper.getMainLooper())
            return;
        if (beans.size() > 0) {
            this.photoItems = beans;
            this.publishLimiter = limiter;
            // With true, both rows are emptied so every tile is inflated again. With false, the
            // existing tiles are kept and only their covers are refreshed.
            if (isClearAndReset) {
                topLine.removeAllViews();
                bottomLine.removeAllViews();
            }

            for (int j = 0; j < ROW_COUNT; j++) {
                for (int i = 0; i < COLUMN_COUNT; i++) {
                    // Fills the grid row by row. For example, j=1 and i=2 give position 6, which
                    // becomes index 2 in the bottom row.
                    int position = j * COLUMN_COUNT + i;

                    // When the list has fewer than 8 items, the first missing position logs an
                    // error and ends the whole method. For example, with 5 items the top row
                    // fills, the bottom row gets one tile, and position 5 returns.
                    if (position >= 0 && position <photoItems.size() ) {

                        // Tiles are rebuilt when a reset is requested or the top row has no tiles
                        // yet. Otherwise the existing tiles are updated.
                        if (isClearAndReset || topLine.getChildCount() <= 0) {
                            // Inflated without a parent, so the root's layout parameters from the
                            // XML are not applied; itemParams below supplies them.
                            RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.hani_frame_multi_pick_recents, null);
                            ImageView image = (ImageView) item.findViewById(R.id.iv_content);
                            Button camra = (Button) item.findViewById(R.id.button_recent_take_photo);
                            ImageView cover = (ImageView) item.findViewById(R.id.iv_cover);

                            PhotoItem info = photoItems.get(position);
                            if (info != null) {
                                // The camera tile shows only its button. Taps on the button reach
                                // this view's onClick, which forwards them to the camera listener.
                                if (info.isCameraItem) {  //点击 打开摄像
                                    camra.setVisibility(VISIBLE);
                                    image.setVisibility(GONE);
                                    cover.setVisibility(GONE);
                                    camra.setOnClickListener(this);    // 不执行这句  按钮无法监听
                                } else {
                                    camra.setVisibility(GONE);
                                    image.setVisibility(VISIBLE);
                                    ImageLoader.getInstance().load(info.imagePath, image);

                                    if (info.selected) {
                                        cover.setVisibility(VISIBLE);
                                        cover.setSelected(info.selected);
                                    } else {
                                        cover.setVisibility(GONE);
                                    }
                                }

                                /** 设置图片点击事件监听*/
                                setItemClickListener(position, item);

                                // 防予多次使用
                                ViewParent parent = item.getParent();
                                if (parent != null && parent instanceof ViewGroup) {
                                    ((ViewGroup) parent).removeView(item);
                                }

                                // Width comes from resizeLines, and the height fills the row,
                                // whose height resizeLines also set to itemHeight.
                                LayoutParams itemParams = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
                                itemParams.gravity = Gravity.CENTER;
                                int margin = (int) (DeviceInfoUtil.getDensity() * 2);
                                itemParams.setMargins(margin, 0, margin, 0);

                                if (j == 0) {
                                    // Positions are added in increasing order starting from 0, so
                                    // each insertion index equals the row's current child count.
                                    // The bottom row subtracts 4 to start again at 0.
                                    topLine.addView(item, position, itemParams);
                                } else {
                                    bottomLine.addView(item, position - j * COLUMN_COUNT, itemParams);
                                }
                            }
                        } else { // 只更新选中状态
                            // Update path: only the cover changes. The image, visibility and click
                            // listener set during the earlier build are left as they are.
                            PhotoItem itemInfo = photoItems.get(position);
                            if (itemInfo != null) {
                                RelativeLayout item = null;
                                if (j == 0) {
                                    item = (RelativeLayout) topLine.getChildAt(position);
                                } else {
                                    item = (RelativeLayout) bottomLine.getChildAt(position - j * COLUMN_COUNT);
                                }
                                // This happens when the list grew since the last build, so this
                                // slot has no tile yet. The error is logged and the loop goes on.
                                if(item == null){
                                    new TaggedLogger().e("RecentBucketPhotoView set data failed --- child is NULL", (Throwable) null);
                                } else {
                                    ImageView cover = (ImageView) item.findViewById(R.id.iv_cover);
                                    if (itemInfo.selected) {
                                        cover.setVisibility(VISIBLE);
                                        cover.setSelected(itemInfo.selected);
                                    } else {
                                        cover.setVisibility(GONE);
                                    }
                                }
                            }
                        }
                    } else {
                        new TaggedLogger().e(" RecentBucketPhotoView set data failed ", (Throwable) null);
                        return;
                    }
                }
            }
        }else{
            // An empty list removes the items from both rows but keeps the previous photoItems.
            if (topLine != null) {
                topLine.removeAllViews();
            }
            if (bottomLine != null) {
                bottomLine.removeAllViews();
            }
        }
    }

    public int getItemCount() {
        // Counts the last non-empty list passed to setData, which can be more than the 8 tiles
        // shown.
        return photoItems == null ? 0 : photoItems.size();
    }

    public List<PhotoItem> getDatalist() {
        return photoItems;
    }

    /**
     * 设置点击事件
     * @param position 点击ImageView位置
     */
    private void setItemClickListener(final int position, final View view) {
        if (view != null) {
            // Unselecting is always allowed. Selecting is allowed only while the limiter reports
            // room; otherwise a toast shows its maximum. The listener is called with the position
            // after each change, but not when a selection is refused.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read by position at click time; a position past the end of
                    // photoItems is ignored.
                    if (position >= photoItems.size()) {
                        return;
                    }
                    // Reads photoItems when the click happens, so if setData later passes a new
                    // list, this position refers to that list's item.
                    PhotoItem info = photoItems.get(position);
                    if (info.isCameraItem) {
                        if (cameraClickListener != null) {
                            cameraClickListener.onCameraClick();
                        }
                    } else {
                        if (info.selected) {
                            info.selected = false;

                            ImageView cover = (ImageView) view.findViewById(R.id.iv_cover);
                            if (cover != null) {
                                cover.setVisibility(GONE);
                            }

                            if (recentClickListener != null) {
                                recentClickListener.onRecentClick(position);
                            }

                        } else {
                            /**是否还可以选择*/
                            if (publishLimiter.canSelectMore()) {
                                info.selected = true;

                                ImageView cover = (ImageView) view.findViewById(R.id.iv_cover);
                                if (cover != null) {
                                    cover.setVisibility(VISIBLE);
                                    cover.setSelected(true);
                                }

                                if (recentClickListener != null) {
                                    recentClickListener.onRecentClick(position);
                                }

                            } else {
                                // The toast shows the limiter's maximum count, and the item stays
                                // unselected.
                                LayoutToaster.showMessage("最多可以发布" + publishLimiter.getMaxCount() + "张图");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Setting null is allowed, and the click handlers then skip the callback.
     */
    public void setOnRecentClickListener(OnRecentClickListener listener) {
        this.recentClickListener = listener;
    }

    public void setOnCameraClickListener(OnCameraClickListener listener) {
        this.cameraClickListener = listener;
    }

    /**
     * Empties the shared list in place but leaves the tiles on screen. Afterwards getItemCount
     * returns 0 and every tile click returns early.
     */
    public void clearData() {
        if (photoItems != null) {
            photoItems.clear();
        }
    }

    // Callback for when the camera item is clicked.
    public interface OnCameraClickListener {
        void onCameraClick();
    }

    /**
     * Handles only the camera button registered in setData. Clicks on other views passed here are
     * ignored by the id check.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_recent_take_photo) {
            if (cameraClickListener != null) {
                cameraClickListener.onCameraClick();
            }
        }
    }
}
