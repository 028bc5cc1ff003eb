package com.drarelio.location.locater;

/**
 * Holds a single cached result and serves it only for type 100 within 60 seconds of the last put.
 */
public class MemoryLocationCache implements com.drarelio.location.LocationCache {

  public CachedLocation cachedResult;
  public long cachedTime;

  @Override
  public CachedLocation get(int type) {
    if (cachedResult != null && 100 == type) {
      // 缓存60s内有效
      if (Math.abs(System.currentTimeMillis() - cachedTime) <= 60 * 1000) {
        return cachedResult;
      }
    }
    return null;
  }

  @Override
  public void put(CachedLocation locationResultInfo) {
    // Overwrites any earlier entry and restarts its 60-second window.
    cachedResult = locationResultInfo;
    cachedTime = System.currentTimeMillis();
  }

}
