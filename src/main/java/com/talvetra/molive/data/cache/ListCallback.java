/*
 * Abstract serializable callback that receives an ArrayList of entities of type T, a BaseEntity
 * subtype, through onList.
 */
package com.talvetra.molive.data.cache;

import com.talvetra.molive.data.entity.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class ListCallback<T extends BaseEntity> implements Serializable{
	protected static final long VERSION_UID = 10000011L;
	public abstract void onList(ArrayList<T> entitys);
}
