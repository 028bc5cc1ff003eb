/*
 * Runnable that holds an assets list task and a batch fetch task and, when run, passes both to
 * CopyAssetsToApp.onFilterListLoaded; instances are built only through the static create factory.
 */
package com.talvetra.honeyapp.media.filter;

import com.talvetra.honeyapp.assets.AssetsListTask;
import com.talvetra.honeyapp.assets.BatchFetchTask;

final class FilterAssetLoadTask implements Runnable {
 private final AssetsListTask bundle;
 private final BatchFetchTask loader;

 private FilterAssetLoadTask(final AssetsListTask b, final BatchFetchTask l) {
  bundle = b;
  loader = l;
 }

 public static Runnable create(final AssetsListTask bdl, final BatchFetchTask ldr) {
  return new FilterAssetLoadTask(bdl, ldr);
 }

 @Override
 public void run() {
  CopyAssetsToApp.onFilterListLoaded(bundle, loader);
 }
}
