package com.dorviria.mcamera.mask;

import android.content.Context;
import android.graphics.PointF;

/**
 * The editor's sticker layer: stickers are added under an id, moved, turned and scaled by it, and
 * removed. Each frame ends with a call to the finish listener with the number drawn.
 */
public class StickerAdjustFilter extends StickerBlendFilter {
    public interface StickerMaskFinishListener {
        void stickerRenderFinished(int masksProcessed);
    }

    public boolean enableSelfRender;
    private final Context context;
    private StickerMaskFinishListener finishListener;
    private int nextId = -1;

    public StickerAdjustFilter(Context context) {
        this.context = context;
    }

    public void setFinishListener(StickerMaskFinishListener listener) {
        finishListener = listener;
    }

    /** Adds a mask under the mask's own id, or a new negative id when it has none. */
    public void addMaskModel(MaskModel model) {
        int id = model.getModelType() != 0 ? model.getModelType() : nextId--;
        addHaniSticker(model, id);
    }

    public void addHaniSticker(MaskModel model, int id) {
        if (model == null || model.getStickers() == null || model.getStickers().isEmpty()) {
            return;
        }
        Placed placed = new Placed(model, new StickerBitmapCache(model.getStickers().get(0), context, null));
        int count;
        synchronized (stickers) {
            stickers.put(id, placed);
            count = stickers.size();
        }
        if (stateListener != null) {
            stateListener.stickerStateChanged(id, count);
        }
    }

    public void removeHaniSticker(int id) {
        int count;
        synchronized (stickers) {
            stickers.remove(id);
            count = stickers.size();
        }
        if (stateListener != null) {
            stateListener.stickerStateChanged(id, count);
        }
    }

    /** Places the sticker of the id: centre in 0..1 of the frame, angle in degrees, scale. */
    public void updateRectForTrigger(PointF center, float angle, float scale, boolean fromUser, int id) {
        synchronized (stickers) {
            Placed placed = stickers.get(id);
            if (placed != null) {
                placed.center = new PointF(center.x, center.y);
                placed.angle = angle;
                placed.scale = scale;
            }
        }
    }

    @Override
    protected void drawToFrameBuffer() {
        super.drawToFrameBuffer();
        if (finishListener != null) {
            finishListener.stickerRenderFinished(getStickerCount());
        }
    }
}
