package com.talvetra.honeyapp.mvp;

import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;

/**
 * A presenter's view whose requests are held by its owner's lifecycle.
 */
public interface BaseView {

    LifeHolderOwner lifeHolder();
}
