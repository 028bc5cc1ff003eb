/*
 * Shows a grid of recent photos, four columns wide and measured two rows tall, optionally led by a
 * take-photo tile. setImageData syncs the child views with a PhotoItem list, reusing existing
 * children and giving each MoliveImageView its photo's local path. onMeasure sizes square cells
 * from the width, and onLayout places children by index. Clicks go through the view itself:
 * onTouchEvent keeps a copy of the last ACTION_UP, and performClick uses its coordinates to find
 * the child that was hit and reports that child's index to the listener.
 */
package com.talvetra.molive.gui.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarelio.location.R;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.molive.gui.common.view.mulimagepicker.PhotoItem;

import java.util.List;

public class RecentPhotoView extends ViewGroup {

    /**
     * The gap between cells, given in dp. init converts it to pixels once, so the field holds
     * pixels from then on.
     */
    private static final int DEFAULT_SPACING = 2;
    private static final int COLUMN_COUNT = 4;
    private List<PhotoItem> photos;

    /**
     * A copy of the latest ACTION_UP, owned by this view. It is recycled when it is replaced or
     * when performClick consumes it.
     */
    private MotionEvent lastUpTouchEvent;
    private PhotoClickListener itemClickListener;
    private int spacing = DEFAULT_SPACING;
    private int itemSize = 0;
    public RecentPhotoView(Context context) {
        super(context);
        init();
    }

    public RecentPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecentPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RecentPhotoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        spacing = dpToPx(spacing);
        setBackgroundColor(getResources().getColor(R.color.black_imagepicker));
        setClickable(true);
    }

    public void setContentPadding(int left, int top, int right, int bottom){
        setPadding(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Cells are square: the width left after padding and three gaps, split four ways. Example:
        // width 1080, no padding and spacing 6px give (1080 - 18) / 4 = 265, since integer
        // division drops the half. The height is then 265 * 2 + 6 = 536.
        itemSize = (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMN_COUNT - 1))/COLUMN_COUNT;
        int height =  itemSize * 2 + spacing * (2 - 1) + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With no data nothing is placed. Children are positioned purely by index, so child i goes
        // to row i / 4 and column i % 4; for example, child 5 sits at row 1, column 1.
        if(photos == null || photos.isEmpty()){
            return;
        }

        int childCount = getChildCount();
        for(int i = 0; i < childCount; i++){
            int row = i / COLUMN_COUNT;
            int col = i % COLUMN_COUNT;
            l = col * (itemSize + spacing) + getPaddingLeft();
            t = row * (itemSize + spacing) + getPaddingTop();
            r = l + itemSize;
            b = t + itemSize;
            View child = getChildAt(i);
            child.layout(l, t, r, b);
        }
    }

    public void setImageData(List<PhotoItem> data){
        // Null or empty data leaves the current children and photos unchanged.
        if(data == null || data.size() == 0){
            return;
        }

        int count = data.size();
        int addPos = 0;
        // When the first item is a camera item, child 0 is not an image, so the path loop below
        // starts at 1.
        if(data.get(0).isCameraItem){
            addPos = 1;
        }

        // The first call builds the children from scratch: the take-photo tile for a leading
        // camera item, then one image view per remaining item. The child count therefore equals
        // the data size.
        if(photos == null){
            //没有数据的时候初始化一波吧.
            if(data.get(0).isCameraItem){
                TextView takepic = getTakePhotoView();
                addView(takepic, createTakePhotoLayoutParams());
                addPos = 1;
            }

            for(int i = addPos; i < count; i++){
                addView(createImageView());
            }

        }else{
            // Later calls keep the existing children and only trim or append image views at the
            // end, so the child count matches the new size. The take-photo tile is neither added
            // nor removed here.
            int existTotalCount = getChildCount();
            if(existTotalCount > count){
                int toRemove = existTotalCount - count;
                removeViews(count, toRemove);
            }else{
                for(int i = existTotalCount; i < count; i++){
                    addView(createImageView());
                }
            }
        }
        photos = data;
        // Child i shows photos.get(i), so child indices and list positions must stay aligned.
        // Every child from addPos on must be a MoliveImageView for this cast to hold.
        for(int i = addPos; i < getChildCount(); i++){
            MoliveImageView view = (MoliveImageView) getChildAt(i);
            view.setLocalPath(photos.get(i).imagePath);
        }
        if(count != photos.size()){
            requestLayout();
        }
    }

    private TextView getTakePhotoView(){
        TextView takepic = new TextView(getContext());
        takepic.setGravity(Gravity.CENTER);
        int padding = dpToPx(20);
        // Only the vertical padding is converted from dp; the horizontal 20 is raw pixels.
        takepic.setPadding(20, padding, 20, padding);
        takepic.setTextColor(getResources().getColor(R.color.hani_c01with40alpha));
        takepic.setTextSize(13.0f);
        Drawable drawable = DeviceInfoUtil.getDrawableRes(com.talvetra.honeyapp.R.drawable.hani_ic_imagepicker_camera);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        takepic.setCompoundDrawables(null, drawable, null, null);
        takepic.setCompoundDrawablePadding(dpToPx(2));
        return takepic;
    }

    private MarginLayoutParams createTakePhotoLayoutParams(){
        // Uses the current itemSize, which is 0 before the first measure. onLayout positions the
        // tile from itemSize either way.
        return new MarginLayoutParams(itemSize, itemSize);
    }

    public List<PhotoItem> getImageData(){
        return this.photos;
    }

    private View createImageView(){
        MoliveImageView image = new MoliveImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return image;
    }

    private int dpToPx(int dp){
        float density = getResources().getDisplayMetrics().density;
        // Truncates rather than rounds: 2dp at density 2.75 gives 5px.
        return (int)(density * dp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The previous copy is recycled first, so only one event is held. obtain makes a separate
        // copy that stays readable after this callback, when performClick runs.
        if(event.getAction() == MotionEvent.ACTION_UP){
            if(lastUpTouchEvent != null){
                lastUpTouchEvent.recycle();
            }
            lastUpTouchEvent = MotionEvent.obtain(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Without a recorded ACTION_UP, for example when the click is triggered from code, falls
        // back to normal click handling.
        if(lastUpTouchEvent == null){
            return super.performClick();
        }else{
            int x = (int) lastUpTouchEvent.getX();
            int y = (int) lastUpTouchEvent.getY();
            // The saved event is consumed here, so a later click without a new touch takes the
            // fallback path.
            lastUpTouchEvent.recycle();
            lastUpTouchEvent = null;
            if(itemClickListener != null){
                dispatchClickToChild( x, y);
            }
        }
        // Reports the click as handled even when no listener is set or no child was hit.
        return true;
    }



    private void dispatchClickToChild(int x, int y){
        int count = this.getChildCount();
        int index = -1;
        View child = null;
        // Compares the point against each child's hit rect, which is in this view's coordinates,
        // matching the saved event's local coordinates. The first child containing the point wins.
        for(int i = 0; i < count; i++){
            child = getChildAt(i);
            Rect ret = new Rect();
            child.getHitRect(ret);
            if(ret.contains(x, y)){
                index = i;
                break;
            }
        }

        if(child == null || index == -1){
            return;
        }

        // The index is the child index. Because child i shows data item i, it equals the PhotoItem
        // position in the data list, including a take-photo tile at 0.
        itemClickListener.onPhotoClick(index);
    }

    public void setOnItemClickListener(PhotoClickListener listener){
        this.itemClickListener = listener;
    }
    public interface PhotoClickListener{
        void onPhotoClick(int position);
    }
}
