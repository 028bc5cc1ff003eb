package com.welnotec;

/**
 * The result that the native data-recycle detector (DataRecycle.Proc) fills in.
 */
public class DataRecycledInfo {
}
