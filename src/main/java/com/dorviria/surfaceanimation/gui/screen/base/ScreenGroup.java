/*
 * An abstract screen that owns a list of AbstractScreen children and passes its lifecycle calls
 * and setters to each of them in insertion order, after applying them to itself. Its per-frame
 * data is a map from each child to the child's own DataHolder, filled by update and read by
 * renderData, so update must run on a holder first. Subclasses still supply getKey,
 * renderWithState and initDefaults. Status checks come from the children, not from the group's own
 * flags.
 */
package com.dorviria.surfaceanimation.gui.screen.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.dorviria.surfaceanimation.gui.AnimationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 将各项操作分发给子屏的屏组
 */
public abstract class ScreenGroup extends AbstractScreen<Map<AbstractScreen, DataHolder>> {
    protected Rect bounds;
    private List<AbstractScreen> children = new ArrayList<AbstractScreen>();
    /**
     * Holds one DataHolder per child across frames; removeChild and reset leave its entries in
     * place.
     */
    private ConcurrentHashMap<AbstractScreen, DataHolder> childData = new ConcurrentHashMap<AbstractScreen, DataHolder>();

    public ScreenGroup(Context context, Rect bounds) {
        // The no-argument super constructor is used, so context is set here directly.
        this.context = context;
        this.bounds = bounds;
    }

    /**
     * 添加子屏
     *
     * @param screenElement 屏幕元素
     */
    public void addChild(AbstractScreen screenElement) {
        children.add(screenElement);
    }

    /**
     * 移除子屏
     *
     * @param screenElement 屏幕元素
     */
    public void removeChild(AbstractScreen screenElement) {
        children.remove(screenElement);
    }

    @Override
    public void update(DataHolder<Map<AbstractScreen, DataHolder>> dataHolder, long curTime) {
        Map<AbstractScreen, DataHolder> childDataMap;
        if (dataHolder.getEntity() == null) {
            childDataMap = new HashMap<AbstractScreen, DataHolder>();
            dataHolder.setEntity(childDataMap);
        } else {
            childDataMap = dataHolder.getEntity();
        }

        for (AbstractScreen child : children) {
            DataHolder childHolder = new DataHolder();
            // An existing holder wins over the new one, so each child updates the same holder on
            // every frame.
            DataHolder oldHolder = childData.putIfAbsent(child, childHolder);
            if (oldHolder != null) {
                childHolder = oldHolder;
            }

            child.update(childHolder, curTime);
            childDataMap.put(child, childHolder);
        }
    }

    @Override
    public void renderData(Canvas c, DataHolder<Map<AbstractScreen, DataHolder>> dataHolder) {
        for (AbstractScreen child : children) {
            // A child with no entry, such as one added after the last update, receives null.
            DataHolder childDataHolder = dataHolder.getEntity().get(child);
            child.renderData(c, childDataHolder);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        for (AbstractScreen e : children) {
            e.prepare();
        }
    }

    @Override
    public void reset() {
        super.reset();
        for (AbstractScreen e : children) {
            e.reset();
        }
        // The list is emptied after each child is reset, so children must be added again before
        // reuse.
        children.clear();
    }

    @Override
    public void start() {
        super.start();
        for (AbstractScreen e : children) {
            e.start();
        }
    }

    @Override
    public void stop() {
        super.stop();
        for (AbstractScreen e : children) {
            e.stop();
        }
    }

    @Override
    public boolean isRunning() {
        boolean isRunning = false;
        for (AbstractScreen e : children) {
            // Any running child makes the group running; with no children the result is false.
            if (isRunning || e.isRunning()) {
                isRunning = true;
            }
        }

        return isRunning;
    }

    @Override
    public boolean isIdle() {
        boolean isIdle = false;
        for (AbstractScreen e : children) {
            // Any idle child makes the group idle; for example, one idle and one stopped child
            // give true.
            if (isIdle || e.isIdle()) {
                isIdle = true;
            }
        }

        return isIdle;
    }

    @Override
    public Bitmap renderBitmap(Rect rect, long curlTime) {
        // rect must have positive width and height, because Bitmap.createBitmap rejects zero
        // sizes; the children then draw through render at curlTime.
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(bitmap);
        render(cvs, curlTime);
        return bitmap;
    }

    @Override
    public void render(Canvas canvas, long curlTime) {
        for (AbstractScreen t : this.children) {
            t.render(canvas, curlTime);
        }
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        // Children added after this call keep their own start time.
        for (AbstractScreen t : this.children) {
            t.setStartTime(startTime);
        }
    }

    @Override
    public void pause() {
        super.pause();
        for (AbstractScreen t : this.children) {
            t.pause();
        }
    }

    @Override
    public void setAnimationView(AnimationView animationView) {
        super.setAnimationView(animationView);
        for (AbstractScreen t : this.children) {
            t.setAnimationView(animationView);
        }
    }

    public List<AbstractScreen> getChildren() {
        return children;
    }


    @Override
    public void setRemainAfterEnd(boolean remainAfterEnd) {
        super.setRemainAfterEnd(remainAfterEnd);
        for (AbstractScreen screen : children) {
            screen.setRemainAfterEnd(remainAfterEnd);
        }
    }

}
