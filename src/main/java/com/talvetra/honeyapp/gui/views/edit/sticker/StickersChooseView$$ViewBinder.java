/*
 * This ButterKnife binder serves StickersChooseView. bind looks up three required views by id
 * (close, viewpager and tabs_view), casts each to its field type and assigns closeView, viewPager
 * and stickerTabsView. unbind sets all three fields back to null.
 */
package com.talvetra.honeyapp.gui.views.edit.sticker;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.talvetra.honeyapp.R;

public class StickersChooseView$$ViewBinder<T extends com.talvetra.honeyapp.gui.views.edit.sticker.StickersChooseView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.close, "field 'closeView'");
    target.closeView = (ImageView) finder.castView(view, R.id.close, "field 'closeView'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = (ViewPager) finder.castView(view, R.id.viewpager, "field 'viewPager'");
    // The tabs_view element in the layout must be a StickerTabsView for this cast to succeed.
    view = finder.findRequiredView(source, R.id.tabs_view, "field 'stickerTabsView'");
    target.stickerTabsView = (StickerTabsView) finder.castView(view, R.id.tabs_view, "field 'stickerTabsView'");
  }

  @Override public void unbind(T target) {
    target.closeView = null;
    target.viewPager = null;
    target.stickerTabsView = null;
  }
}
