/*
 * Horizontal snapping picker of camera effects in which the centered item becomes the selected
 * effect. setup wires an adapter, a horizontal LinearLayoutManager, an EdgeSnapHelper and a scroll
 * listener. While scrolling, the listener finds the snap view and enlarges it by how close it is
 * to its rest spot. It reports each change of center through onEffectScrolled, and commits the
 * center as the selection when scrolling stops, or at most once per changeDelay during a scroll.
 * setSupportAr and refresh fill the list with built-in beauty slots or with the effect list
 * fetched through EffectManager; notifySelected turns the selected index into an id and type for
 * the listener.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import com.talvetra.framework.utils.ViewLogger;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.EffectListEntity;
import com.talvetra.honeyapp.effect.EffectManager;
import com.talvetra.honeyapp.gui.views.camera.snap.EdgeSnapHelper;
import com.talvetra.honeyapp.media.device.BeautyDeviceConfig;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;

public class ArRecycler extends MoliveRecyclerView
{
    ViewLogger helper = new ViewLogger(this);
    /**
     * Index last reported through onEffectSelected; it is changed only by the scroll listener and
     * resetPosition.
     */
    private int selectedIndex = 0;
    /**
     * Adapter position of the holder under the snap view, updated on every onScrolled.
     */
    private int centerIndex = 0;
    private OnEffectSelectedListener effectListener = null;
    private LinearSnapHelper snapHelper;
    private EffectAdapter adapter;
    private List<Object> data = new ArrayList<>();
    private boolean supportAr;

    /**
     * Time of the last selection change in ms; with changeDelay it limits mid-scroll selections to
     * one per second.
     */
    private long lastChangeTime = 0;
    private long changeDelay = 1000;
    /**
     * Factor that fling applies to horizontal velocity, which shortens flings.
     */
    private float flingScale = 0.3f;

    public ArRecycler(Context context)
    {
        super(context);
        init();
    }

    public ArRecycler(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        setup();
    }

    /**
     * Called from each constructor; a second call would add another scroll listener on top of the
     * first.
     */
    public void setup()
    {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new EffectAdapter();
        setAdapter(adapter);
        // The adapter keeps this view so its holders can read its width in updateScale, so it must
        // be set before any holder is created.
        adapter.setRecyclerView(this);

        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(llm);


        setHasFixedSize(false);

        snapHelper = new EdgeSnapHelper();
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener()
        {
            // Distance from the rest spot within which the center item starts to grow; beyond it
            // the percent is 0.
            float snapRange = AppContext.dpToPx(20f);
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                if(newState == SCROLL_STATE_IDLE && adapter.getItemCount() != 0)
                {
                        // Commits the center when it differs from the selection, and also whenever
                        // it rests on the first or last item even if unchanged, so settling on
                        // item 0 again reports it again.
                        if (centerIndex != selectedIndex || (centerIndex == 0 || (centerIndex == getAdapter().getItemCount() - 1)))
                        {
                            selectedIndex = centerIndex;
                            // Restarts the mid-scroll throttle window.
                            lastChangeTime = System.currentTimeMillis();
                            notifySelected();
                        }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                try
                {
                    EffectViewHolder holder;
                    // The item the snap helper would snap to defines the center.
                    View centerView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                    holder = (EffectViewHolder) recyclerView.getChildViewHolder(centerView);

                    float distance; //视图宽度中心减去recyclerView中心， 绝对值。
                    // The first and last items are wider (see updateScale) and rest against the
                    // recycler's left or right edge, so their distance is measured from that edge
                    // rather than from the middle.
                    if (holder.getAdapterPosition() == 0)
                    {
                        distance = Math.abs(centerView.getX());
                    } else
                    if (holder.getAdapterPosition() == adapter.getItemCount() - 1)
                    {
                        distance = Math.abs(centerView.getX() + centerView.getWidth() - recyclerView.getWidth());
                    } else
                    {
                        // Middle items rest centered, so the distance is between the item's center
                        // and the recycler's center.
                        distance = Math.abs(recyclerView.getWidth() / 2 - (centerView.getX() + centerView.getWidth() / 2));
                    }

                    // With snapRange 60 px (20 dp at density 3), a distance of 15 px gives 1 -
                    // 15/60 = 0.75, and 60 px or more gives 0.
                    float percent = distance <= snapRange ? 1 - distance / snapRange : 0;

                    holder.updateScale(true, percent);

                    // Reported before centerIndex is updated, so it fires once per change of
                    // center item, not on every scroll frame.
                    if (centerIndex != holder.getAdapterPosition() && effectListener != null)
                    {
                        effectListener.onEffectScrolled(holder.getAdapterPosition());
                    }
                    centerIndex = holder.getAdapterPosition();

                    // Mid-scroll selection happens only if at least changeDelay ms have passed
                    // since the last change; passing three items within one second commits at most
                    // one of them, and the idle handler commits the final one.
                    if ((centerIndex != selectedIndex) && System.currentTimeMillis() - lastChangeTime >= changeDelay)
                    {
                        lastChangeTime = System.currentTimeMillis();
                        selectedIndex = centerIndex;
                        notifySelected();
                    }

                    int len = recyclerView.getChildCount();

                    // Every other visible child is reset to the resting look, scale 1 and ring
                    // alpha 0.8, since a child that was the center may still be attached.
                    for (int i = 0; i < len; i++)
                    {
                        View v = recyclerView.getChildAt(i);
                        if (v == centerView)
                        {
                            continue;
                        }

                        EffectViewHolder itemHolder = (EffectViewHolder) recyclerView.getChildViewHolder(v);
                        itemHolder.updateScale(false, 0);
                    }
                } catch (Exception e)
                {
                }
            }
        });
    }

    public int getCenterIndex()
    {
        return centerIndex;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Only the horizontal part is scaled, so 3000 px/s becomes 900 px/s.
        return super.fling((int)(velocityX * flingScale), velocityY);
    }

    /**
     * Only selectedIndex is reset; centerIndex follows on the next onScrolled, and no selection is
     * reported here.
     */
    public void resetPosition()
    {
        scrollToPosition(0);
        selectedIndex = 0;
    }


    public void setOnEffectSelectedListener(OnEffectSelectedListener listener)
    {
        this.effectListener = listener;
    }

    public int getCurrentFilterIndex()
    {
        return selectedIndex;
    }

    /**
     * Same as resetPosition, used when the AR panel is opened again.
     */
    public void resetScroll()
    {
        resetPosition();
    }

    public List getData()
    {
        // The live list is returned, not a copy; setData replaces it rather than changing it.
        return data;
    }

    /**
     * With AR the list is the server's effect list (cache first, then the fresh one); without it,
     * the built-in beauty effects, 7 where face recognition is on, else 4.
     */
    public void setSupportAr(boolean supportAr)
    {
        this.supportAr = supportAr;
        refresh();
    }

    public void refresh()
    {
        if (!supportAr)
        {
            List<Object> list = new ArrayList<>();
            // The count must not exceed the seven ids in MediaBeautyResourceInfo, whose
            // constructor indexes that array.
            int count = BeautyDeviceConfig.getInstance().isFaceRecognitionEnabled() ? 7 : 4;
            for (int i = 0; i < count; i++)
            {
                list.add(new MediaBeautyResourceInfo(i));
            }
            setData(list);
            return;
        }
        // onCache and onSuccess may each call setEffects, so the list can be set twice, and each
        // time the position resets.
        EffectManager.getInstance().fetchEffects(true, new EffectManager.EffectListener()
        {
            @Override public void onStart() {}

            @Override public void onError(int code, String err) {}

            @Override public void onCache(EffectListEntity bean) { setEffects(bean); }

            @Override public void onFinish() {}

            @Override public void onSuccess(EffectListEntity bean) { setEffects(bean); }
        });
    }

    private void setEffects(EffectListEntity bean)
    {
        // Rechecks supportAr, so a response that arrives after switching to the built-in list does
        // not replace it; a null bean, data or list leaves the current list in place.
        if (supportAr && bean != null && bean.getData() != null && bean.getData().getLists() != null)
        {
            // Copied into a list of Object so that data can hold either item type.
            setData(new ArrayList<Object>(bean.getData().getLists()));
        }
    }

    private void setData(List<Object> list)
    {
        data = list;
        // The count is set before notifyDataSetChanged so that the rebind sees the new size, and
        // it keeps data and adapter in step for notifySelected's lookup.
        adapter.setItemCount(list.size());
        adapter.notifyDataSetChanged();
        // Each new list starts scrolled to item 0 with selection 0.
        resetPosition();
        if (effectListener != null)
        {
            effectListener.onEffectListReady();
        }
    }

    private void notifySelected()
    {
        if (effectListener == null)
        {
            return;
        }
        String id = "";
        String type = "";
        // An index past the end of the list yields null, and the listener then gets an empty id
        // and type; the same holds for an item of neither known class.
        Object item = selectedIndex < data.size() ? data.get(selectedIndex) : null;
        if (item instanceof MediaBeautyResourceInfo)
        {
            id = ((MediaBeautyResourceInfo) item).id;
            type = MediaBeautyResourceInfo.TYPE;
        } else if (item instanceof EffectListEntity.DataBean.ListsBean)
        {
            type = ((EffectListEntity.DataBean.ListsBean) item).getType();
            id = ((EffectListEntity.DataBean.ListsBean) item).getId();
        }
        effectListener.onEffectSelected(selectedIndex, id, type);
    }

    /**
     * A built-in effect slot: its id is the effect name that RecordManager.applyFilter knows.
     * Slot 0 names none of them, so it clears the effect.
     */
    public static class MediaBeautyResourceInfo
    {
        public static final String TYPE = "normal";
        /**
         * Indexed by slot, so 0 to 6 are the only valid indexes.
         */
        private static final String[] IDS = {"none", "glitter", "desert", "old_film", "background_blur",
                "background_sketch", "background_grayscale"};
        public final String id;

        public MediaBeautyResourceInfo(int index)
        {
            id = IDS[index];
        }
    }

    public interface OnEffectSelectedListener
    {
        void onEffectSelected(int index, String id, String type);

        void onEffectScrolled(int index);

        void onEffectListReady();
    }

    /**
     * Each item is a FrameLayout that holds a 55 by 60 dp container with a 40 dp icon and a ring
     * drawn over it.
     */
    public static class EffectViewHolder extends RecyclerView.ViewHolder{

        private MoliveImageView image;
        private MoliveImageView ringImage;
        private RecyclerView recyclerView;
        private FrameLayout container;
        private FrameLayout.LayoutParams imageParams;
        private FrameLayout.LayoutParams containerParams;
        private boolean selected = false;
        private int itemCount = 0;

        public EffectViewHolder(View itemView, RecyclerView parent) {
            super(itemView);
            recyclerView = parent;
            image = new MoliveImageView(itemView.getContext());
            ringImage = new MoliveImageView(itemView.getContext());
            imageParams = new FrameLayout.LayoutParams(AppContext.dpToPx(40), AppContext.dpToPx(40));
            imageParams.gravity = Gravity.CENTER;
            image.setLayoutParams(imageParams);
            // Both images share one LayoutParams object, so the gravity and margin changes in
            // updateScale move the icon and the ring together.
            ringImage.setLayoutParams(imageParams);
            ringImage.setBackgroundResource(R.drawable.background_circle_white_stroke);
            container = new FrameLayout(parent.getContext());
            ((ViewGroup) itemView).addView(container);
            container.addView(image);
            container.addView(ringImage);
            containerParams = new FrameLayout.LayoutParams(AppContext.dpToPx(55), AppContext.dpToPx(60));
            container.setLayoutParams(containerParams);

        }

        public static int measureItemWidth(String item)
        {
            // Text width at 17 dp, plus 15 dp of padding on each side.
            return TextMeasure.measureTextWidth(item, AppContext.dpToPx(17)) + 2 * AppContext.dpToPx(15);
        }

        /**
         * Icons are chosen by position 0 to 6; position 0 has no icon, and any other position
         * keeps the current background.
         */
        public void bindEffect(int index, int itemcount)
        {
            itemCount = itemcount;
            switch (index){
                case 0:
                    image.setBackground(null);
                    break;
                case 1:
                    image.setBackgroundResource(R.drawable.icon_effect_shinning);
                    break;
                case 2:
                    image.setBackgroundResource(R.drawable.icon_effect_ronghua);
                    break;
                case 3:
                    image.setBackgroundResource(R.drawable.icon_effect_yulandian);
                    break;
                case 4:
                    image.setBackgroundResource(R.drawable.icon_effect_heibai);
                    break;
                case 5:
                    image.setBackgroundResource(R.drawable.icon_effect_mohu);
                    break;
                case 6:
                    image.setBackgroundResource(R.drawable.icon_effect_yulanxian);
                    break;
                default:
                    break;
            }
            // Reapplies the holder's last center state at full scale; the scroll listener corrects
            // it on the next onScrolled.
            updateScale(selected, 1);
        }

        /**
         * scale is the 0 to 1 closeness computed in onScrolled, and it is used only for the center
         * item.
         */
        public void updateScale(boolean isCenterView, float scale){
            selected = isCenterView;
            float alpha = 1;
            final int runWidth = isCenterView ? AppContext.dpToPx(75) : AppContext.dpToPx(55);

            // At full closeness the center grows to 1.25x and its ring fades to alpha 0, while a
            // non-center item stays at 1x with ring alpha 0.8; scale 0.75 gives 1.1875x and a ring
            // alpha of 0.2.
            float iScale = isCenterView?(1 + 0.25f * scale):1;
            float bgAlpha = isCenterView? 0.8F*(1- scale):0.8F;
            // The first item's container spans half the recycler plus half the item, with the icon
            // pinned right, so at x 0 its icon sits in the recycler's middle; a width of 1080 px
            // and a run width of 225 px give 540 + 112 = 652 px.
            if(getAdapterPosition() == 0){
                containerParams.width = recyclerView.getWidth()/2 + runWidth/2;
                imageParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imageParams.rightMargin = AppContext.dpToPx(7.5f);
            }else if(getAdapterPosition() == itemCount -1){
                containerParams.width = recyclerView.getWidth()/2 + runWidth/2;

                imageParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                imageParams.leftMargin = AppContext.dpToPx(7.5f);
            }else {
                // Middle items clear both margins, since a recycled holder may have been an end
                // item.
                containerParams.width = runWidth;
                imageParams.gravity = Gravity.CENTER;
                imageParams.leftMargin = AppContext.dpToPx(0);
                imageParams.rightMargin = AppContext.dpToPx(0);

            }
            image.setScaleX(iScale);
            image.setScaleY(iScale);
            ringImage.setScaleX(iScale);
            ringImage.setScaleY(iScale);
            image.setAlpha(alpha);
            ringImage.setAlpha(bgAlpha);

        }
        public static EffectViewHolder createViewHolder(View parent, RecyclerView recyclerView)
        {
            FrameLayout itemView = new FrameLayout(parent.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    AppContext.dpToPx(24));
            return new EffectViewHolder(itemView, recyclerView);
        }

    }

    /**
     * Reports a count rather than holding items; the count starts at 7 or 4 like the built-in
     * list, and setData replaces it.
     */
    public static class EffectAdapter extends RecyclerView.Adapter{

        protected RecyclerView recyclerView;
        private int itemCount ;

        public EffectAdapter()
        {
            itemCount = BeautyDeviceConfig.getInstance().isFaceRecognitionEnabled() ? 7 : 4;
        }

        public void setItemCount(int itemCount)
        {
            this.itemCount = itemCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createHolder(parent, viewType);
        }

        public void setRecyclerView(RecyclerView parent)
        {
            this.recyclerView = parent;
        }

        public EffectViewHolder createHolder(ViewGroup parent, int viewType)
        {
            return EffectViewHolder.createViewHolder(parent, recyclerView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindHolder((EffectViewHolder) holder, position);
        }

        public void bindHolder(EffectViewHolder holder, int position)
        {
            // Passes the count so the holder can tell when it is in the last position.
            holder.bindEffect(position, getItemCount());
        }

        @Override
        public int getItemCount()
        {
            // Logs on each call, and RecyclerView calls this often.
            ViewLogger.getLogger().log((Object) ("getitemcount = " + itemCount));
            return  itemCount;
        }
    }
}
