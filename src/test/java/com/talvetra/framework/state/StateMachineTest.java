/*
 * Exercises a StateMachine over Rec that starts in IDLE and refuses only the step from IDLE to
 * SAVING. It checks that setState then returns false, keeps the state and reports the refused
 * target. It also checks that runIfState runs its task only when the current state is one of those
 * passed.
 */
package com.talvetra.framework.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Stack;

/** A screen's state machine: refused transitions keep the state, tasks run only in their states. */
public class StateMachineTest {

    enum Rec implements State { IDLE, RECORDING, SAVING }

    @Test
    public void aRefusedTransitionKeepsTheStateAndIsReported() {
        final Rec[] rejected = new Rec[1];
        StateMachine<Rec> machine = new StateMachine<Rec>() {
            @Override
            public Rec getDefaultState() {
                return Rec.IDLE;
            }

            @Override
            public boolean canTransition(Stack<Rec> states, Rec next) {
                // states.peek() is the current state; every other pair of current and next state
                // is allowed.
                return !(states.peek() == Rec.IDLE && next == Rec.SAVING);
            }

            @Override
            public void onTransitionRejected(Stack<Rec> states, Rec next) {
                rejected[0] = next;
            }
        };
        assertEquals(Rec.IDLE, machine.getState());
        assertFalse(machine.setState(Rec.SAVING));
        assertEquals(Rec.IDLE, machine.getState());
        assertEquals(Rec.SAVING, rejected[0]);

        final int[] runs = new int[1];
        // The machine is still in IDLE, so this task must not run.
        machine.runIfState(() -> runs[0]++, Rec.RECORDING);
        assertEquals(0, runs[0]);
        assertTrue(machine.setState(Rec.RECORDING));
        // Several states may be given, and a match with any one of them is enough to run the task.
        machine.runIfState(() -> runs[0]++, Rec.IDLE, Rec.RECORDING);
        assertEquals(1, runs[0]);
    }
}
