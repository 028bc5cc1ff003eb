/*
 * Base for show rules: subclasses decide isEligible, persist saves through info.save(), and
 * loadInfo always returns a plain loaded GuideInfo, not a T.
 */
package com.talvetra.honeyapp.guide;

public abstract class GuideRuleChecker<T extends GuideInfo> {

    public void persist(T info){
        info.save();
    }
    public GuideInfo loadInfo(int id){
        GuideInfo info = new GuideInfo(id);
        info.load();
        return info;
    }


    public abstract boolean isEligible(T info);
}
