/*
 * Wraps a CommentDialogFragment as a Runnable; each run() hands that fragment to
 * CommentDialogFragment.access$11400.
 */
package com.talvetra.honeyapp.gui.views.videolistviewnew;

final class CommentDialogRunnableB implements java.lang.Runnable {
  private final CommentDialogFragment fragment;

  private CommentDialogRunnableB(CommentDialogFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Returns a new instance per call, holding the given fragment as it is.
   */
  public static java.lang.Runnable create(CommentDialogFragment fragment) {
    return new CommentDialogRunnableB(fragment);
  }

  @Override public void run() {
    CommentDialogFragment.access$11400(fragment);
  }
}
