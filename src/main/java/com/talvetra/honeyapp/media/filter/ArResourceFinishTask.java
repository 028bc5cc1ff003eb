/*
 * Stateless Runnable kept as one shared instance from getInstance; running it calls
 * CopyAssetsToApp.onArFilterLoadFinished.
 */
package com.talvetra.honeyapp.media.filter;

final class ArResourceFinishTask implements Runnable {
 private static final ArResourceFinishTask INSTANCE = new ArResourceFinishTask();

 private ArResourceFinishTask() {
 }

 public static Runnable getInstance() {
  return INSTANCE;
 }

 @Override
 public void run() {
  CopyAssetsToApp.onArFilterLoadFinished();
 }
}
