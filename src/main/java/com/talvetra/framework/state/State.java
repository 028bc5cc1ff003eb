package com.talvetra.framework.state;

/**
 * A state that a StateMachine can be in (usually an enum constant).
 */
public interface State {
}
