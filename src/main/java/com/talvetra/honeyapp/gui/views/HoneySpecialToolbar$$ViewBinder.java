/*
 * Binds HoneySpecialToolbar's five view fields to the views found under the given source, and
 * clears them on unbind. Each lookup uses findRequiredView, which fails with the quoted field
 * description if the id is absent. castView then converts the view to the field's type.
 */
package com.talvetra.honeyapp.gui.views;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.talvetra.honeyapp.R;

public class HoneySpecialToolbar$$ViewBinder<T extends HoneySpecialToolbar> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_layout, "field 'toolbarLayou'");
    target.toolbarLayou = finder.castView(view, R.id.toolbar_layout, "field 'toolbarLayou'");
    view = finder.findRequiredView(source, R.id.toolbarWrapper, "field 'toolbarWrapper'");
    target.toolbarWrapper = finder.castView(view, R.id.toolbarWrapper, "field 'toolbarWrapper'");
    view = finder.findRequiredView(source, R.id.left_page_view, "field 'leftLayout'");
    target.leftLayout = finder.castView(view, R.id.left_page_view, "field 'leftLayout'");
    view = finder.findRequiredView(source, R.id.middle_page_view, "field 'middleLayout'");
    target.middleLayout = finder.castView(view, R.id.middle_page_view, "field 'middleLayout'");
    view = finder.findRequiredView(source, R.id.right_page_view, "field 'rightLayout'");
    target.rightLayout = finder.castView(view, R.id.right_page_view, "field 'rightLayout'");
  }

  /**
   * Nulls each field assigned in bind so the toolbar no longer holds its child views; both methods
   * must cover the same set of fields.
   */
  @Override public void unbind(T target) {
    target.toolbarLayou = null;
    target.toolbarWrapper = null;
    target.leftLayout = null;
    target.middleLayout = null;
    target.rightLayout = null;
  }
}
