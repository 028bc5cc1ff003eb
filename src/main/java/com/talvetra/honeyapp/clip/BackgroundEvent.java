/*
 * Subclass of CancelEvent carrying a type from two int constants, set at construction, plus a
 * percent and a background URI that stay 0 and null until their setters run.
 */
package com.talvetra.honeyapp.clip;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BackgroundEvent extends CancelEvent {

    private int type;

    public BackgroundEvent(@ActionTypeDef int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Source-retained IntDef: lint limits annotated arguments, here the constructor's, to 0 or 1,
     * and nothing checks them at run time.
     */
    @IntDef(value = {
            TYPE_FIRST,
            TYPE_SECOND
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionTypeDef {
    }

    public final static int TYPE_FIRST = 0;
    public final static int TYPE_SECOND = 1;

    private int percent;
    private String backgroundUri;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getBackgroundUri() {
        return backgroundUri;
    }

    public void setBackgroundUri(String background_uri) {
        this.backgroundUri = background_uri;
    }
}
