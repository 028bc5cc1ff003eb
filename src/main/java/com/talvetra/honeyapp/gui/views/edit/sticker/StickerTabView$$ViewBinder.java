/*
 * This ButterKnife binder serves StickerTabView. bind finds the icon_sticker_group view in the
 * source, casts it to ImageView and assigns it to mIconView. unbind clears that field again.
 */
package com.talvetra.honeyapp.gui.views.edit.sticker;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.talvetra.honeyapp.R;

public class StickerTabView$$ViewBinder<T extends com.talvetra.honeyapp.gui.views.edit.sticker.StickerTabView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_sticker_group, "field 'mIconView'");
    target.mIconView = (ImageView) finder.castView(view, R.id.icon_sticker_group, "field 'mIconView'");
  }

  @Override public void unbind(T target) {
    target.mIconView = null;
  }
}
