/*
 * Connects the views of an inflated HoneyLeftPageSubView layout to that view's fields and handler
 * methods through the ButterKnife.ViewBinder interface. bind looks up five views by id in the
 * source, stores each in its field, and attaches listeners that forward events to the target.
 * unbind clears the same five fields. bind has to run before any field or handler on the target is
 * used.
 */
package com.talvetra.honeyapp.gui.views.newtoolbar;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talvetra.honeyapp.R;

public class HoneyLeftPageSubView$$ViewBinder<T extends HoneyLeftPageSubView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent from the source, so a
    // layout that lacks any of these five ids cannot be bound.
    view = finder.findRequiredView(source, R.id.switch_layout, "field 'switchLayout'");
    target.switchLayout = finder.castView(view, R.id.switch_layout, "field 'switchLayout'");
    // The followed RadioButton gets two listeners. Checked-change events go to
    // followedBtnCheckedChanged with the button and its new state, and clicks go through a
    // DebouncingOnClickListener to onFollowBtnClicked, so one tap can reach both handlers.
    view = finder.findRequiredView(source, R.id.followed_page, "field 'followedBtn', method 'followedBtnCheckedChanged', and method 'onFollowBtnClicked'");
    target.followedBtn = finder.castView(view, R.id.followed_page, "field 'followedBtn'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.followedBtnCheckedChanged(p0, p1);
        }
      });
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onFollowBtnClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.suggested_page, "field 'suggestedBtn', method 'suggestBtnCheckedChanged', and method 'onSuggestBtnClicked'");
    target.suggestedBtn = finder.castView(view, R.id.suggested_page, "field 'suggestedBtn'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.suggestBtnCheckedChanged(p0, p1);
        }
      });
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSuggestBtnClicked();
        }
      });
    // The go and close buttons take only clicks, and each handler is passed the clicked view.
    view = finder.findRequiredView(source, R.id.go_btn, "field 'goBtn' and method 'rightBtnClick'");
    target.goBtn = finder.castView(view, R.id.go_btn, "field 'goBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.rightBtnClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.close_btn, "field 'closeBtn' and method 'leftBtnClick'");
    target.closeBtn = finder.castView(view, R.id.close_btn, "field 'closeBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.leftBtnClick(p0);
        }
      });
  }

  /**
   * Only the field references are cleared, and the listeners set in bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.switchLayout = null;
    target.followedBtn = null;
    target.suggestedBtn = null;
    target.goBtn = null;
    target.closeBtn = null;
  }
}
