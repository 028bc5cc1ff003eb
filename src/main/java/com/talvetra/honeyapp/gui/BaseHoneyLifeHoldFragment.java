/*
 * Fragment base whose LifeHolder begins in onStart and ends in onStop, so its life covers the
 * started period and repeats each time the fragment is started again.
 */
package com.talvetra.honeyapp.gui;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.BaseHoneyFragment;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolder;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;

public abstract class BaseHoneyLifeHoldFragment extends BaseHoneyFragment implements LifeHolderOwner {

    protected LifeHolder lifeHolder = new LifeHolder();

    @Override
    public LifeHolder getLifeHolder() {
        return this.lifeHolder;
    }

    /**
     * Logger tagged with this fragment, package-private.
     */
    TaggedLogger helper = new TaggedLogger(this);

    @Override
    public void onStart() {
        super.onStart();
        this.lifeHolder.lifeBegin();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.lifeHolder.lifeEnd();
    }
}
