/*
 * Wires the title text and recycler view fields of HoneyRelationActivity, and its back button
 * click, from the given source view tree. Unbinding clears both fields.
 */
package com.talvetra.honeyapp.gui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talvetra.honeyapp.R;

public class HoneyRelationActivity$$ViewBinder<T extends com.talvetra.honeyapp.gui.activities.HoneyRelationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the description string names the field in
    // that error.
    view = finder.findRequiredView(source, R.id.relation_title_tv, "field 'relationTitleTv'");
    target.relationTitleTv = finder.castView(view, R.id.relation_title_tv, "field 'relationTitleTv'");
    view = finder.findRequiredView(source, R.id.relation_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.relation_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.relation_back_btn, "method 'onBackBtnClick'");
    // DebouncingOnClickListener drops rapid repeat clicks before it forwards to onBackBtnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackBtnClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listener stays on the back button.
    target.relationTitleTv = null;
    target.mRecyclerView = null;
  }
}
