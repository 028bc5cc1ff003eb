/*
 * Stateless Runnable kept as one shared instance from getInstance; running it calls
 * CopyAssetsToApp.onFilterLoadFinished.
 */
package com.talvetra.honeyapp.media.filter;

final class FilterResourceFinishTask implements Runnable {
 private static final FilterResourceFinishTask INSTANCE = new FilterResourceFinishTask();

 private FilterResourceFinishTask() {
 }

 public static Runnable getInstance() {
  return INSTANCE;
 }

 @Override
 public void run() {
  CopyAssetsToApp.onFilterLoadFinished();
 }
}
