/*
 * Keeps a static table from ids to triggers, with only DEFAULT_ID registered, so forId returns
 * null for any other id. tryShow loads the guide's record and asks the checker. When the guide is
 * eligible, it records the show and persists it before returning true, so a true result already
 * counts as a show.
 */
package com.talvetra.honeyapp.guide;

import java.util.HashMap;
import java.util.Map;

public class GuideTrigger {

    public static final int DEFAULT_ID = 0;


    private static final Map<Integer, GuideTrigger> RULES = new HashMap<Integer, GuideTrigger>();

    static {
        // default rule: more than a day since the last show and shown at most twice
        RULES.put(DEFAULT_ID, create(DEFAULT_ID, new GuideRuleChecker() {
            @Override
            public boolean isEligible(GuideInfo info) {
                // The first show passes because a lastShowTime of 0 leaves a huge gap. After that,
                // 86400000 ms is 24 hours, and counts 0, 1 and 2 pass, so three shows in all.
                return (System.currentTimeMillis() - info.getLastShowTime()) > 86400000L && info.getShowCounts() <= 2;
            }
        }));
    }

    private int id;
    private GuideRuleChecker checker = new GuideRuleChecker<GuideInfo>() {
        @Override
        public boolean isEligible(GuideInfo info) {
            return true;
        }
    };


    private GuideTrigger(int id, GuideRuleChecker checker) {
        this.id = id;
        this.checker = checker;
    }

    public void setChecker(GuideRuleChecker checker) {
        this.checker = checker;
    }


    public boolean tryShow() {
        boolean shouldShow = false;
        GuideInfo info = checker.loadInfo(this.id);
        if (checker.isEligible(info)) {
            shouldShow = true;
            info.markShown();
            checker.persist(info);
        }
        return shouldShow;
    }

    private static GuideTrigger create(int id, GuideRuleChecker checker) {
        GuideTrigger g = new GuideTrigger(id, checker);
        return g;
    }

    public static GuideTrigger forId(int id) {
        return RULES.get(id);
    }


}
