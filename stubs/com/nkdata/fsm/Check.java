/*
 * Stand-in for the platform maker's library (com.nkdata.fsm), which can't be had:
 * written from its callers, only the members the sources use.
 */
package com.nkdata.fsm;

import java.io.Serializable;

/**
 * A condition of a {@link Process}: While evaluates it before each pass, If when it is reached.
 */
public abstract class Check implements Serializable {

    public abstract boolean eval();

    public Check not() {
        final Check check = this;
        return new Check() {
            @Override
            public boolean eval() {
                return !check.eval();
            }
        };
    }

    public Check and(final Check other) {
        final Check check = this;
        return new Check() {
            @Override
            public boolean eval() {
                return check.eval() && other.eval();
            }
        };
    }
}
