/*
 * Carries a public type int that lint limits to the three constants 0, 1 and 2 when passed to the
 * constructor.
 */
package com.talvetra.honeyapp.clip;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TypedEvent extends BaseEvent {

    public final static int TYPE_FIRST = 0;
    public final static int TYPE_SECOND = 1;
    public final static int TYPE_THIRD = 2;

    @IntDef({
            TYPE_FIRST,
            TYPE_SECOND,
            TYPE_THIRD,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowTypeDef {

    }

    /**
     * The TYPE_FIRST initializer is always replaced by the constructor argument.
     */
    public int type = TYPE_FIRST;

    public TypedEvent(@ShowTypeDef int type) {
        this.type = type;
    }

}
