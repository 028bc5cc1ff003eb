/*
 * Lets an object expose the LifeHolder that tracks its lifetime-bound resources.
 */
package com.talvetra.honeyapp.foundation.util.lifecycle;

public interface LifeHolderOwner {
    LifeHolder getLifeHolder();
}
