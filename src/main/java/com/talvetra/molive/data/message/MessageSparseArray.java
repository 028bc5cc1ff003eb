/*
 * A SparseArray that declares itself Serializable and Cloneable, and whose clone returns this
 * subclass type by casting the result of SparseArray.clone().
 */
package com.talvetra.molive.data.message;

import android.util.SparseArray;

import java.io.Serializable;

public class MessageSparseArray<E> extends SparseArray<E> implements Serializable, Cloneable {

    private static final long serialVersionUID = 5388757581035942403L;

    @Override
    public MessageSparseArray<E> clone() {
        return (MessageSparseArray<E>) super.clone();
    }
}
