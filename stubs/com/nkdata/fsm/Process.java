/*
 * Stand-in for the platform maker's library (com.nkdata.fsm), which can't be had:
 * written from its callers, only the members the sources use.
 */
package com.nkdata.fsm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A process interpreter. The body given by {@link #define()} runs up to a Receive, which waits
 * for the input of the next {@link #exec(Object)}; each exec returns what the Outputs on the way sent.
 *
 * @param <I> type of the input
 * @param <O> type of the output
 */
public abstract class Process<I, O> implements Serializable {

    public enum State { created, running, complete, aborted }

    public State state = State.created;

    private Task body;

    private transient List<Object> outputs;

    private transient Object message;

    private transient boolean hasMessage;

    /**
     * @return the body of the process
     */
    protected abstract Task define();

    /**
     * The first call starts the process and hands its input to nothing; each later call hands
     * the input to the Receive the process waits at. Then the process runs on to the next
     * Receive or to its end.
     *
     * @param input the input
     * @return what the Outputs on the way sent, in order
     */
    @SuppressWarnings("unchecked")
    public List<O> exec(I input) {
        if (state == State.complete || state == State.aborted) {
            throw new IllegalStateException("Process is " + state);
        }
        outputs = new ArrayList<Object>();
        if (state == State.created) {
            body = define();
            state = State.running;
        } else {
            message = input;
            hasMessage = true;
        }
        try {
            if (body.run()) {
                state = State.complete;
            }
        } finally {
            hasMessage = false;
            message = null;
        }
        return (List<O>) outputs;
    }

    public void abort() {
        state = State.aborted;
    }

    protected Task Do(Task... tasks) {
        return new Sequence(tasks);
    }

    protected Loop While(Check check) {
        return new Loop(check);
    }

    protected Branch If(Check check) {
        return new Branch(check);
    }

    static class Sequence extends Task {
        private final Task[] tasks;
        private int index;

        Sequence(Task[] tasks) {
            this.tasks = tasks;
        }

        @Override
        boolean run() {
            for (; index < tasks.length; index++) {
                if (!tasks[index].run()) return false;
            }
            index = 0;
            return true;
        }
    }

    public static class Loop extends Task {
        private final Check check;
        private Task body;
        private boolean inBody;

        Loop(Check check) {
            this.check = check;
        }

        public Task Do(Task... tasks) {
            body = new Sequence(tasks);
            return this;
        }

        @Override
        boolean run() {
            while (inBody || check.eval()) {
                inBody = true;
                if (!body.run()) return false;
                inBody = false;
            }
            return true;
        }
    }

    public static class Branch extends Task {
        private final Check check;
        private Task then = new Sequence(new Task[0]);
        private Task otherwise = then;
        private Task chosen;

        Branch(Check check) {
            this.check = check;
        }

        public Branch Then(Task... tasks) {
            then = new Sequence(tasks);
            return this;
        }

        public Branch Else(Task... tasks) {
            otherwise = new Sequence(tasks);
            return this;
        }

        @Override
        boolean run() {
            if (chosen == null) chosen = check.eval() ? then : otherwise;
            if (!chosen.run()) return false;
            chosen = null;
            return true;
        }
    }

    public abstract static class Action extends Task {

        public abstract void Do();

        @Override
        boolean run() {
            Do();
            return true;
        }
    }

    public abstract static class Output extends Task {
        private final Process<?, ?> process;

        public Output(Process<?, ?> process) {
            this.process = process;
        }

        public abstract Object send();

        @Override
        boolean run() {
            process.outputs.add(send());
            return true;
        }
    }

    public abstract static class Receive extends Task {
        private final Process<?, ?> process;

        public Receive(Process<?, ?> process) {
            this.process = process;
        }

        public abstract void receive(Object message);

        @Override
        boolean run() {
            if (!process.hasMessage) return false;
            process.hasMessage = false;
            receive(process.message);
            return true;
        }
    }
}
