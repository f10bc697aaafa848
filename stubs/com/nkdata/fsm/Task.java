/*
 * Stand-in for the platform maker's library (com.nkdata.fsm), which can't be had:
 * written from its callers, only the members the sources use.
 */
package com.nkdata.fsm;

import java.io.Serializable;

/**
 * A step of a {@link Process}. A task keeps the point it has reached, so that a process
 * waiting for input goes on from there (also in a serialized copy).
 */
public abstract class Task implements Serializable {

    /**
     * Runs the task on from the point it has reached.
     * @return true when the task has ended, false when it waits at a Receive for input
     */
    abstract boolean run();
}
