/*
 * Binds the popup's two views from its inflated layout: bind looks up the image and list views by
 * id, requires each to exist, and casts each into its field's type. unbind clears both fields so
 * the popup no longer references those views.
 */
package com.talvetra.honeyapp.gui.views.newtoolbar;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.R;

public class HoneySendingDetailPopupWindow$$ViewBinder<T extends HoneySendingDetailPopupWindow> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.flag_img, "field 'flagView'");
    target.flagView = finder.castView(view, R.id.flag_img, "field 'flagView'");
    view = finder.findRequiredView(source, R.id.list_mrl, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_mrl, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.flagView = null;
    target.listView = null;
  }
}
