/*
 * This ButterKnife binder serves BaseStickerChooseView. bind finds the view with id
 * sticker_recycler_view in the source, casts it to RecyclerView and stores it in mRecyclerView.
 * unbind sets that field back to null.
 */
package com.talvetra.honeyapp.gui.views.edit.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.talvetra.honeyapp.R;

public class BaseStickerChooseView$$ViewBinder<T extends com.talvetra.honeyapp.gui.views.edit.sticker.BaseStickerChooseView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted field description if the id is absent from the inflated
    // layout.
    view = finder.findRequiredView(source, R.id.sticker_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.sticker_recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
