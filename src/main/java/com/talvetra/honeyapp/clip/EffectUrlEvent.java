/*
 * Pairs an EditProject with a URL string; both come in through the constructor and can be replaced
 * by setters, and the project is held by reference, not copied.
 */
package com.talvetra.honeyapp.clip;

import com.talvetra.moment.mediautils.model.EditProject;

public class EffectUrlEvent extends BaseEvent {
    EditProject effectModel;
    String url;
    public EffectUrlEvent(EditProject effectModel,String url){
        this.effectModel=effectModel;
        this.url=url;
    }

    public EditProject getEffectModel() {
        return effectModel;
    }

    public void setEffectModel(EditProject effectModel) {
        this.effectModel = effectModel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
