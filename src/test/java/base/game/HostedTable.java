package base.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A host machine with the views of its players (-1 for the observer): each action the host takes
 * is fed, in order, to the views it is meant for.
 */
public class HostedTable<A> {

    public final HostedStateMachine<?, A> host;

    private final List<HostedStateMachine<?, A>> views = new ArrayList<HostedStateMachine<?, A>>();

    @SuppressWarnings("unchecked")
    public HostedTable(HostedStateMachine<?, A> host) {
        this.host = host;
        // Views are stored at player+1, so the observer (-1) is at index 0. Index playerNum is
        // never used.
        for (int player = -1; player < host.playerNum; player++) {
            views.add((HostedStateMachine<?, A>) host.getPlayerStateView(player));
        }
    }

    @SuppressWarnings("unchecked")
    public <V extends HostedStateMachine<?, A>> V view(int player) {
        // The cast is unchecked; a wrong V fails with ClassCastException at the caller.
        return (V) views.get(player + 1);
    }

    /** The host takes the action and each view takes what the host sends it. */
    public HostedStateMachine.Actions<A> play(A action) {
        // A null result means the host refused, so the test fails here rather than feeding
        // nothing.
        HostedStateMachine.Actions<A> actions = host.doAction(action);
        assertNotNull("the host refused " + action, actions);
        return feed(actions);
    }

    /** Each view takes, in order, the actions meant for it. */
    public HostedStateMachine.Actions<A> feed(HostedStateMachine.Actions<A> actions) {
        // The observer is fed first, then the players in order. Each view gets its actions in the
        // order the host sent them.
        for (int player = -1; player < host.playerNum; player++) {
            for (A sent : actions.getPlayerActions(player)) {
                assertNotNull("view " + player + " refused " + sent, view(player).doAction(sent));
            }
        }
        return actions;
    }

    /**
     * Each view holds, in the named public fields, what a new view of the host would hold
     * (e.g. stateHash, turn, and cardsStocks with -1 for each card its player may not see).
     */
    public void assertInStep(String... fields) {
        try {
            for (int player = -1; player < host.playerNum; player++) {
                // A view built now from the host is the expected state.
                Object fresh = host.getPlayerStateView(player);
                for (String field : fields) {
                    Object expected = fresh.getClass().getField(field).get(fresh);
                    Object actual = view(player).getClass().getField(field).get(view(player));
                    // Wrapping in an array and using deepToString compares arrays and nested lists
                    // by content; equals on arrays would compare identity.
                    assertEquals("view " + player + ": " + field, Arrays.deepToString(new Object[]{expected}),
                            Arrays.deepToString(new Object[]{actual}));
                }
            }
        } catch (ReflectiveOperationException e) {
            // getField finds only public fields, so a missing or non-public name ends as an
            // assertion error.
            throw new AssertionError(e);
        }
    }
}
