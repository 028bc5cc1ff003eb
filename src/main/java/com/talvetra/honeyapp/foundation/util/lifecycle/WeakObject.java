package com.talvetra.honeyapp.foundation.util.lifecycle;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A WeakReference whose equality follows the referent, so two wrappers around the same object
 * compare equal.
 */
public class WeakObject<T> extends WeakReference<T> {
    // The referent's identity hash, kept after it is cleared, so equal wrappers share a hash
    private final int hash;

    /**
     * Creates a new weak reference that refers to the given object.  The new
     * reference is not registered with any queue.
     *
     * @param referent object the new weak reference will refer to
     */
    public WeakObject(T referent) {
        super(referent);
        hash = System.identityHashCode(referent);
    }

    /**
     * Creates a new weak reference that refers to the given object and is
     * registered with the given queue.
     *
     * @param referent object the new weak reference will refer to
     * @param q        the queue with which the reference is to be registered,
     *                 or <tt>null</tt> if registration is not required
     */
    public WeakObject(T referent, ReferenceQueue<? super T> q) {
        super(referent, q);
        hash = System.identityHashCode(referent);
    }

    @Override
    public int hashCode() {
        return hash;
    }
    // Two references are equal when they point to the same object; cleared ones compare by hash code
    @Override
    public boolean equals(Object o){
        if(o ==null)
            return false;
        // The cast has no type check, so comparing with anything other than a WeakObject throws
        // ClassCastException.
        WeakObject obj = (WeakObject) o;
        if(this.get() ==null && obj.get()==null){
            return this.hashCode()==obj.hashCode();
        }else{
            // Compares referents by identity, not by their own equals().
            return this.get()==obj.get();
        }
    }
}
