/*
 * Abstract serializable callback that receives a single integer count through onCount.
 */
package com.talvetra.molive.data.cache;

import java.io.Serializable;

public abstract class CountCallback implements Serializable{
	protected static final long VERSION_UID = 10000013L;
	public abstract void onCount(int size);
}
