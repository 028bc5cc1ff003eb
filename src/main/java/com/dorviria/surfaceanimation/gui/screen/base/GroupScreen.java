/*
 * Groups TimedScreen children behind one screen whose per-frame data is a map from each child to
 * that child's own DataHolder. update keeps one holder per child in childData across frames, lets
 * the child fill it, and stores it in the map. renderData then hands each child its holder from
 * that map, so update must run on a holder before renderData does. render and renderWithState skip
 * the map and let every child draw itself for the given time. Lifecycle calls and most setters run
 * on the group and then on each child in insertion order, while isRunning and isIdle are answered
 * from the children alone.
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

public class GroupScreen extends TimedScreen<Map<AbstractScreen, DataHolder>> {
    protected Rect bounds;

    private List<TimedScreen> children = new ArrayList<TimedScreen>();
    /**
     * Keeps one holder per child across update calls; removeChild and reset do not remove entries
     * here.
     */
    private ConcurrentHashMap<AbstractScreen, DataHolder> childData = new ConcurrentHashMap<AbstractScreen, DataHolder>();

    public GroupScreen(Context context, Rect bounds, long duration) {
        super(context, duration);
        this.bounds = bounds;
    }

    /**
     * 添加子屏
     *
     * @param screenElement 屏幕元素
     */
    public void addChild(TimedScreen screenElement) {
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
        // The map is created lazily on the first update of a given holder and reused on later
        // updates.
        if (dataHolder.getEntity() == null) {
            childDataMap = new HashMap<AbstractScreen, DataHolder>();
            dataHolder.setEntity(childDataMap);
        } else {
            childDataMap = dataHolder.getEntity();
        }

        for (AbstractScreen child : children) {
            DataHolder childHolder = new DataHolder();
            // putIfAbsent returns the holder already stored for this child, if any, so the fresh
            // one is dropped and the child keeps updating the same holder.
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
            // Needs a holder that went through update: a child added since the last update has no
            // entry and gets null.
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
        // The children are removed after being reset, so the group must be filled again with
        // addChild before it is reused.
        children.clear();
    }

    @Override
    protected void initDefaults() {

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
        // True when at least one child is running; an empty group returns false, and the group's
        // own flags are ignored.
        boolean isRunning = false;
        for (AbstractScreen e : children) {
            if (isRunning || e.isRunning()) {
                isRunning = true;
            }
        }

        return isRunning;
    }

    @Override
    public boolean isIdle() {
        // Follows the same any-child rule: true if one child is idle, false when there are no
        // children.
        boolean isIdle = false;
        for (AbstractScreen e : children) {
            if (isIdle || e.isIdle()) {
                isIdle = true;
            }
        }

        return isIdle;
    }

    @Override
    public Bitmap renderBitmap(Rect rect, long curlTime) {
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
    public void renderWithState(Canvas canvas, long curlTime, boolean isContainer) {
        for (AbstractScreen t : this.children) {
            t.renderWithState(canvas, curlTime, isContainer);
        }
    }

    @Override
    public String getKey() {
        return "InterScreen";
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        // Only the children present now get the start time; children added later keep their own.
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

    public List<TimedScreen> getChildren() {
        return children;
    }

    @Override
    public void setRemainAfterEnd(boolean remainAfterEnd) {
        super.setRemainAfterEnd(remainAfterEnd);
        for (TimedScreen screen : children) {
            screen.setRemainAfterEnd(remainAfterEnd);
        }
    }

    @Override
    public void setRemain(boolean remainAfterEnd, long remainTime) {
        // super.setRemain already forwards remainAfterEnd through the overridden
        // setRemainAfterEnd; this loop also hands each child the remainTime.
        super.setRemain(remainAfterEnd, remainTime);
        for (TimedScreen screen : children) {
            screen.setRemain(remainAfterEnd, remainTime);
        }
    }
}
