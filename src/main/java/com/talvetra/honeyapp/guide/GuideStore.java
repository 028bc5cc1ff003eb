/*
 * Declares shown flags per GuideType: set, query, consume one, or reset every type.
 */
package com.talvetra.honeyapp.guide;

public interface GuideStore {


    void resetAll();

    void setShown(GuideUtils.GuideType guideType, boolean shown);

    boolean isShown(GuideUtils.GuideType guideType);

    void consume(GuideUtils.GuideType guideType);
}
