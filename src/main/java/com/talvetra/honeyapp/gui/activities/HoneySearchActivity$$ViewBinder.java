/*
 * Binds a HoneySearchActivity's views to its fields and click methods, and later releases them.
 * bind looks up each view in source by id through the finder and casts it into the matching field
 * of target. For the cancel, clear and title-close buttons it also installs a click listener that
 * forwards to the target's click method. unbind sets the same twelve fields back to null, so the
 * target must not touch those fields after it runs.
 */
package com.talvetra.honeyapp.gui.activities;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.EmoteEditeText;

public class HoneySearchActivity$$ViewBinder<T extends HoneySearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener must be attached right after its
    // cast, while view still refers to that button.
    View view;
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'cancelBtnClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    // The debouncing listener suppresses repeated clicks that arrive in quick succession, so a
    // fast double tap reaches cancelBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelBtnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_et, "field 'searchEt'");
    target.searchEt = finder.castView(view, R.id.search_et, "field 'searchEt'");
    view = finder.findRequiredView(source, R.id.search_list, "field 'searchList'");
    target.searchList = finder.castView(view, R.id.search_list, "field 'searchList'");
    view = finder.findRequiredView(source, R.id.clear_btn, "field 'clearBtn' and method 'clearBtnClick'");
    target.clearBtn = finder.castView(view, R.id.clear_btn, "field 'clearBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearBtnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.large_title_tv, "field 'mLargeTitleTv'");
    target.mLargeTitleTv = finder.castView(view, R.id.large_title_tv, "field 'mLargeTitleTv'");
    view = finder.findRequiredView(source, R.id.small_title_tv, "field 'mSmallTitleTv'");
    target.mSmallTitleTv = finder.castView(view, R.id.small_title_tv, "field 'mSmallTitleTv'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar_layout, "field 'mCollapsingToolbarLayout'");
    target.mCollapsingToolbarLayout = finder.castView(view, R.id.collapsing_toolbar_layout, "field 'mCollapsingToolbarLayout'");
    view = finder.findRequiredView(source, R.id.app_bar_layout, "field 'mAppBarLayout'");
    target.mAppBarLayout = finder.castView(view, R.id.app_bar_layout, "field 'mAppBarLayout'");
    view = finder.findRequiredView(source, R.id.main_coordinate, "field 'mCoordinatorLayout'");
    target.mCoordinatorLayout = finder.castView(view, R.id.main_coordinate, "field 'mCoordinatorLayout'");
    view = finder.findRequiredView(source, R.id.search_layout, "field 'mSearchLayout'");
    target.mSearchLayout = finder.castView(view, R.id.search_layout, "field 'mSearchLayout'");
    view = finder.findRequiredView(source, R.id.edit_layout, "field 'mEditLayout'");
    target.mEditLayout = finder.castView(view, R.id.edit_layout, "field 'mEditLayout'");
    view = finder.findRequiredView(source, R.id.title_close_btn, "field 'mCloseBtn' and method 'closeBtnClick'");
    target.mCloseBtn = finder.castView(view, R.id.title_close_btn, "field 'mCloseBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeBtnClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.cancelBtn = null;
    target.searchEt = null;
    target.searchList = null;
    target.clearBtn = null;
    target.mLargeTitleTv = null;
    target.mSmallTitleTv = null;
    target.mCollapsingToolbarLayout = null;
    target.mAppBarLayout = null;
    target.mCoordinatorLayout = null;
    target.mSearchLayout = null;
    target.mEditLayout = null;
    target.mCloseBtn = null;
  }
}
