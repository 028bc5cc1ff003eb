/*
 * Looks up the sending view's four child widgets by id, casts each to its field type and sends
 * debounced clicks on the root layout to rootViewClick. Each lookup is required, so a layout
 * without one of these ids fails at bind time. Unbind clears the four widget fields but leaves the
 * click listener set on the root layout.
 */
package com.talvetra.honeyapp.gui.views.newtoolbar;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talvetra.honeyapp.R;

public class HoneySendingView$$ViewBinder<T extends HoneySendingView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sending_progress, "field 'mProgressView'");
    target.mProgressView = finder.castView(view, R.id.sending_progress, "field 'mProgressView'");
    view = finder.findRequiredView(source, R.id.video_cover, "field 'mCover'");
    target.mCover = finder.castView(view, R.id.video_cover, "field 'mCover'");
    view = finder.findRequiredView(source, R.id.failed_layout, "field 'mFailedView'");
    target.mFailedView = finder.castView(view, R.id.failed_layout, "field 'mFailedView'");
    view = finder.findRequiredView(source, R.id.sending_num, "field 'mNumView'");
    target.mNumView = finder.castView(view, R.id.sending_num, "field 'mNumView'");
    view = finder.findRequiredView(source, R.id.root_layout, "method 'rootViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rootViewClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mProgressView = null;
    target.mCover = null;
    target.mFailedView = null;
    target.mNumView = null;
  }
}
