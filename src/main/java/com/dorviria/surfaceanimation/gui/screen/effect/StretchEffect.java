/*
 * Draws a bitmap whose width and/or height animate from a start value to an end value, anchored at
 * an origin point in left, right or centre mode. Callers register StretchEntity ranges with
 * addStretch. On each update, the current value of every range goes into a map keyed by property
 * label, together with the X or Y position that its mode implies. renderData then turns that map
 * into a scale-and-translate matrix. The ratio passed at construction multiplies every drawn size
 * and anchor offset.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TimedScreen;
import com.dorviria.surfaceanimation.gui.screen.interpolator.PowerInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StretchEffect extends TimedScreen<Map<String, Float>> {

    protected static final String TAG = "EffectStretch";
    protected Bitmap bitmap;
    protected Paint paint;
    protected List<StretchEntity> entities = new ArrayList<>();
    protected Point origin = new Point(0, 0);
    /**
     * The bitmap's own size, taken at construction; width and height values in the map are divided
     * by it to get the drawing scale.
     */
    protected Rect bounds;
    protected float scale = 1;

    public StretchEffect(Context context, Bitmap bitmap, long duration, Point origin, float ratio) {
        super(context, duration);
        this.bitmap = bitmap;
        this.scale = ratio;
        this.origin = origin;
        this.bounds = new Rect(0,0, bitmap.getWidth(), bitmap.getHeight());
        initDefaults();
    }

    public void setOrigin(Point origin) {
        this.origin = origin;
    }

    /**
     * Names other than "width" and "height" produce no entity and are ignored. A null name throws
     * NullPointerException from the string switch in fromName.
     */
    public void addStretch(String property, float start, float end, int mode) {
        StretchEntity entity = StretchEntity.create(property, start, end, mode);
        if (entity != null) {
            entities.add(entity);
        }
    }

    public void renderData(Canvas canvas, DataHolder<Map<String, Float>> data) {
        super.renderData(canvas, data);
        Map<String, Float> entity = data.getEntity();
        float w = bounds.width();
        float h = bounds.height();
        float x = origin.x;
        float y = origin.y;
        // When neither width nor height is in the map, the bitmap is drawn at its scaled natural
        // size with its top-left corner on the origin rather than centred.
        if (entity.containsKey(StretchEntity.Property.WIDTH.getLabel())
            || entity.containsKey(StretchEntity.Property.HEIGHT.getLabel())) {
            // Width and height values are the intended unscaled pixel size: a bitmap 10 wide with
            // a width value of 50 and a scale of 2 is drawn 100 pixels wide.
            w = getValue(StretchEntity.Property.WIDTH.getLabel(), bounds.width(), entity);
            h = getValue(StretchEntity.Property.HEIGHT.getLabel(), bounds.height(), entity);
            // A missing X or Y centres the unstretched axis on the origin: a bitmap 20 high with a
            // scale of 2 has its top at origin.y - 20.
            x = getValue(StretchEntity.Property.X.getLabel(), origin.x - scale * bitmap.getWidth() / 2, entity);
            y = getValue(StretchEntity.Property.Y.getLabel(), origin.y - scale * bitmap.getHeight() / 2, entity);
        }
        // Scaling comes first, so the translation puts the scaled image's top-left corner at (x,
        // y).
        Matrix matrix = new Matrix();
        matrix.postScale((w / bounds.width()) * scale, (h / bounds.height()) * scale);
        matrix.postTranslate(x, y);
        canvas.drawBitmap(this.bitmap, matrix, this.paint);
    }

    @Override
    public void update(DataHolder<Map<String, Float>> data, long drawingTime) {
        super.update(data, drawingTime);
        Map<String, Float> entity = getOrCreateEntity(data, new HashMap<String,Float>());
        for (StretchEntity item : entities) {
            // At zero progress the start value is written unchanged; otherwise getProgress's
            // fraction of the range is added to it, so start 1, end 201 at 0.5 gives 101.
            if (progress == 0) {
                entity.put(item.getProperty().getLabel(), item.getStart());
            } else {
                float dv = (item.getEnd() - item.getStart()) * getProgress();
                entity.put(item.getProperty().getLabel(), item.getStart() + dv);
            }
            // The position is derived after the size value is stored in this same pass, so it
            // always matches the current frame's width or height.
            if (item.getProperty() == StretchEntity.Property.WIDTH) {
               // Left mode keeps the left edge on origin.x. Right mode subtracts the scaled width
               // from origin.x. Centre mode subtracts half the scaled width: width 50 and scale 2
               // give origin.x - 50, centring the image.
               if (item.getMode() == StretchEntity.MODE_LEFT) {
                   entity.put(StretchEntity.Property.X.getLabel(), (float)origin.x);
               } else if (item.getMode() == StretchEntity.MODE_RIGHT) {
                   entity.put(StretchEntity.Property.X.getLabel(), origin.x - entity.get(item.getProperty().getLabel()) * scale);
               } else {
                   entity.put(StretchEntity.Property.X.getLabel(), origin.x - (entity.get(item.getProperty().getLabel()) * scale) / 2);
               }
            } else if (item.getProperty() == StretchEntity.Property.HEIGHT) {
                // For height, left mode keeps the top edge on origin.y and right mode keeps the
                // bottom edge there; centre mode centres the image vertically.
                if (item.getMode() == StretchEntity.MODE_LEFT) {
                    entity.put(StretchEntity.Property.Y.getLabel(), (float)origin.y);
                } else if (item.getMode() == StretchEntity.MODE_RIGHT) {
                    entity.put(StretchEntity.Property.Y.getLabel(), origin.y - entity.get(item.getProperty().getLabel()) * scale);
                } else {
                    entity.put(StretchEntity.Property.Y.getLabel(), origin.y - (entity.get(item.getProperty().getLabel()) * scale) / 2);
                }
            }
        }
    }

    public String getKey() {
        return getClass().getName();
    }

    protected void initDefaults() {
        this.started = true;
        // The paint is null only on the first call, so the power interpolator and paint are set up
        // once per instance.
        if (this.paint == null) {
            setInterpolator(new PowerInterpolator(8));
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setAlpha(1);
            this.paint.setColor(Color.WHITE);
        }
    }

    /**
     * Returns the mapped value, or the default when the key is absent or maps to null.
     */
    protected float getValue(String key, float defalutValue, Map<String, Float> map) {
        Float value = map.get(key);
        if (value != null) {
            return value.floatValue();
        }
        return defalutValue;
    }

    @Override
    public void prepare() {
        super.prepare();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void renderWithState(Canvas canvas, long drawingTime, boolean isNext) {

    }

    public static class StretchEntity {
        // 0:center, 1:left, 2:right
        public static final int MODE_CENTER = 0;
        public static final int MODE_LEFT = 1;
        public static final int MODE_RIGHT = 2;


        private int mode = MODE_CENTER;
        private Property property;
        private float start;
        private float end;

        /**
         * The property becomes null for unsupported names, and create checks for that.
         */
        private StretchEntity(String property, float start, float end, int mode) {
            this.property = Property.fromName(property);
            this.start = start;
            this.end = end;
            this.mode = mode;
        }

        public Property getProperty() {
            return property;
        }

        public void setProperty(Property property) {
            this.property = property;
        }

        public float getStart() {
            return start;
        }

        public void setStart(float start) {
            this.start = start;
        }

        public float getEnd() {
            return end;
        }

        public void setEnd(float end) {
            this.end = end;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * Returns null rather than an entity whose property name is not recognised.
         */
        public static StretchEntity create(String name, float start, float end, int mode) {
            StretchEntity item = new StretchEntity(name, start, end, mode);
            if (item.getProperty() == null) {
                item = null;
            }
            return (item);
        }

        public enum Property {
            WIDTH("width"),
            HEIGHT("height"),
            /**
             * Labels are the exact map keys, so positions must be read and written only through
             * getLabel.
             */
            X("X"),
            Y("y");

            private String label;
            private Property(String name) {
                this.label = name;
            }
            public String getLabel() {
                return label;
            }

            /**
             * Only "width" and "height" are recognised; the X and Y labels give null, so positions
             * cannot be animated through addStretch.
             */
            public static Property fromName(String label) {
                Property property = null;
                switch (label) {
                    case "width":
                        property = WIDTH;
                        break;
                    case "height":
                        property = HEIGHT;
                        break;
                }
                return (property);
            }
        }
    }
}
