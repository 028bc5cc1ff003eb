/*
 * Wraps a Dimension and exposes its id, API name and value under attribute names. The Dimension is
 * built from a custom dimension, from a segment with its segments manager, or copied from another
 * attribute.
 */
package com.optimizely.targeting;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.JSON.OptimizelyCustomDimension;
import com.optimizely.JSON.OptimizelySegment;
import com.optimizely.core.SegmentsManager;

/**
 * A dimension whose value the app or the SDK sets: a custom dimension or a segment.
 */
public class Attribute extends Dimension {

    Attribute(@NonNull Attribute attribute) {
        super(attribute);
    }

    Attribute(@NonNull OptimizelyCustomDimension customDimension) {
        super(customDimension);
    }

    Attribute(@NonNull OptimizelySegment segment, @NonNull SegmentsManager segmentsManager) {
        super(segment, segmentsManager);
    }

    @NonNull
    public String getId() {
        return getDimensionId();
    }

    @Nullable
    public String getAttributeApiName() {
        return getApiName();
    }

    @Nullable
    public String getValue() {
        return getDimensionValue();
    }

    /**
     * Package-private, so only code in the targeting package can change an attribute's value. Null
     * is allowed.
     */
    void setValue(@Nullable String value) {
        setDimensionValue(value);
    }
}
