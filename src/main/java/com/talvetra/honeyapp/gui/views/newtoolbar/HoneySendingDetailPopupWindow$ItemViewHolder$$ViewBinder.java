/*
 * Wires one task row of the popup list to its layout. bind finds each of the eight required views
 * by id and casts it into the holder's field. For the four buttons it also installs a click
 * listener that forwards to the holder's matching handler. unbind nulls every field but leaves the
 * click listeners set on the views.
 */
package com.talvetra.honeyapp.gui.views.newtoolbar;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.progress.image.SquareProgressBar;
import com.talvetra.molive.gui.common.view.MoliveImageView;

public class HoneySendingDetailPopupWindow$ItemViewHolder$$ViewBinder<T extends HoneySendingDetailPopupWindow.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing, so every id below must exist in the row layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cover_squareBar, "field 'cover'");
    target.cover = finder.castView(view, R.id.cover_squareBar, "field 'cover'");
    view = finder.findRequiredView(source, R.id.done_img, "field 'done'");
    target.done = finder.castView(view, R.id.done_img, "field 'done'");
    view = finder.findRequiredView(source, R.id.first_title, "field 'firstTitle'");
    target.firstTitle = finder.castView(view, R.id.first_title, "field 'firstTitle'");
    view = finder.findRequiredView(source, R.id.second_title, "field 'secondTitle'");
    target.secondTitle = finder.castView(view, R.id.second_title, "field 'secondTitle'");
    // The delete button is routed to moreClick, while the more button further down goes to
    // moreBtnClick; keep the two pairings apart when changing either.
    view = finder.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'moreClick'");
    target.deleteBtn = finder.castView(view, R.id.delete_btn, "field 'deleteBtn'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moreClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_btn, "field 'rightBtn' and method 'rightClick'");
    target.rightBtn = finder.castView(view, R.id.right_btn, "field 'rightBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rightClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pauseBtn, "field 'pauseBtn' and method 'pauseClick'");
    target.pauseBtn = finder.castView(view, R.id.pauseBtn, "field 'pauseBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.pauseClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.more_btn, "field 'moreBtn' and method 'moreBtnClick'");
    target.moreBtn = finder.castView(view, R.id.more_btn, "field 'moreBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moreBtnClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.cover = null;
    target.done = null;
    target.firstTitle = null;
    target.secondTitle = null;
    target.deleteBtn = null;
    target.rightBtn = null;
    target.pauseBtn = null;
    target.moreBtn = null;
  }
}
