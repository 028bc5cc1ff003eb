/*
 * Keeps an ordered singly linked list of XptrHandler objects and passes each onStateChanged and
 * onPositionChanged call to every handler in list order. createChain makes an empty head node.
 * addHandler fills the head first and then appends new nodes at the tail. removeHandler unlinks
 * nodes and returns the head that callers must keep from then on. Handlers are matched by
 * reference, so addHandler holds any one object at most once.
 */
package com.talvetra.framework.view.xptr;

/**
 * a chain to link the handler
 *
 */
class XptrHandlerChain implements XptrHandler {
  private XptrHandler handler;
  private XptrHandlerChain next;

  private boolean containsHandler(XptrHandler handler) {
    // Comparison is by reference, so two distinct handler objects that are equal by equals are
    // both added.
    return this.handler != null && this.handler == handler;
  }

  private XptrHandlerChain() {
  }

  public boolean hasHandler() {
    return handler != null;
  }

  private XptrHandler getHandler() {
    return this.handler;
  }

  public static void addHandler(XptrHandlerChain head, XptrHandler handler) {
    if (handler == null) {
      return;
    }

    if (head != null && head.handler != null) {
      XptrHandlerChain holder = head;
      // The walk stops as soon as a node already holds this handler, so adding it again does
      // nothing; otherwise the handler is appended after the last node. A null head is ignored
      // entirely.
      while (!holder.containsHandler(handler)) {
        if (holder.next == null) {
          XptrHandlerChain newHolder = new XptrHandlerChain();
          newHolder.handler = handler;
          holder.next = newHolder;
          break;
        }
        holder = holder.next;
      }
    } else if (head != null) {
      head.handler = handler;
    }
  }

  public static XptrHandlerChain createChain() {
    return new XptrHandlerChain();
  }


  public static XptrHandlerChain removeHandler(XptrHandlerChain head, XptrHandler handler) {
    if (head == null || handler == null || head.handler == null) {
      return head;
    }
    XptrHandlerChain current = head;
    XptrHandlerChain pre = null;
    // Every node holding the handler is unlinked. For example, removing A from A→B→A moves the
    // head to B, makes B the previous node, then cuts the last A, leaving only B.
    do {
      if (current.containsHandler(handler)) {
        if (pre == null) {
          //断开head
          head = current.next;
          current.next = null;
          current = head;
        } else {
          pre.next = current.next;
          current.next = null;
          current = pre.next;
        }
      } else {
        pre = current;
        current = current.next;
      }
    } while (current != null);
    // If every node was removed, a fresh empty chain is returned, so a non-null head never becomes
    // null.
    return head == null ? new XptrHandlerChain() : head;
  }

  @Override
  public void onStateChanged(XptrFrameLayout xptrFrameLayout, XptrFrameLayout.XptrState oldState,
                             XptrFrameLayout.XptrState newState) {
    XptrHandlerChain holder = this;
    do {
      XptrHandler handler = holder.getHandler();
      if (handler != null) {
        handler.onStateChanged(xptrFrameLayout, oldState, newState);
      }
    } while ((holder = holder.next) != null);
  }

  @Override
  public void onPositionChanged(XptrFrameLayout xptrFrameLayout, int deltaPos) {
    XptrHandlerChain holder = this;
    do {
      XptrHandler handler = holder.getHandler();
      if (handler != null) {
        handler.onPositionChanged(xptrFrameLayout, deltaPos);
      }
    } while ((holder = holder.next) != null);
  }
}
