package com.talvetra.honeyapp.gui.views.newtoolbar;

/**
 * Deferred task that calls initCurrentItemView on the given HoneyMiddlePageSubView with the
 * position captured at creation. Instances come only from create, because the constructor is
 * private.
 */
final class MiddlePageRunnable implements Runnable {
  private final HoneyMiddlePageSubView view;
  private final int position;

  private MiddlePageRunnable(HoneyMiddlePageSubView view, int position) {
    this.view = view;
    this.position = position;
  }

  public static Runnable create(HoneyMiddlePageSubView view, int position) {
    return new MiddlePageRunnable(view, position);
  }

  @Override
  public void run() {
    view.initCurrentItemView(position);
  }
}
