package com.talvetra.framework.state;

import java.util.Stack;

/**
 * Holds the states a screen went through, the current one on top. A new state is entered only
 * when canTransition accepts it; a refused one goes to onTransitionRejected. The machine starts in
 * getDefaultState().
 */
public abstract class StateMachine<S extends State> {

    private final Stack<S> stateStack = new Stack<>();

    public abstract S getDefaultState();

    /** Decides, from the states so far (current on top), whether newState may be entered. */
    public abstract boolean canTransition(Stack<S> stateStack, S newState);

    public abstract void onTransitionRejected(Stack<S> stateStack, S rejectedState);

    private Stack<S> states() {
        if (stateStack.isEmpty()) {
            stateStack.push(getDefaultState());
        }
        return stateStack;
    }

    public synchronized S getState() {
        return states().peek();
    }

    /** Enters newState if canTransition allows it; returns whether it did. */
    public synchronized boolean setState(S newState) {
        Stack<S> current = states();
        if (canTransition(current, newState)) {
            current.push(newState);
            return true;
        }
        onTransitionRejected(current, newState);
        return false;
    }

    /** Runs the task only while the machine is in one of the given states. */
    @SafeVarargs
    public final void runIfState(Runnable task, S... candidates) {
        S state = getState();
        for (S candidate : candidates) {
            if (candidate == state) {
                task.run();
                return;
            }
        }
    }
}
