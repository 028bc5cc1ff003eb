/*
 * Runnable that holds an assets list task and a batch fetch task and, when run, passes both to
 * CopyAssetsToApp.onArFilterListLoaded; instances are built only through the static create
 * factory.
 */
package com.talvetra.honeyapp.media.filter;

import com.talvetra.honeyapp.assets.AssetsListTask;
import com.talvetra.honeyapp.assets.BatchFetchTask;

final class ArAssetLoadTask implements Runnable {
 private final AssetsListTask bundle;
 private final BatchFetchTask loader;

 private ArAssetLoadTask(final AssetsListTask b, final BatchFetchTask l) {
  bundle = b;
  loader = l;
 }

 public static Runnable create(final AssetsListTask bdl, final BatchFetchTask ldr) {
  return new ArAssetLoadTask(bdl, ldr);
 }

 @Override
 public void run() {
  CopyAssetsToApp.onArFilterListLoaded(bundle, loader);
 }
}
