/*
 * Runs a poker game as a hosted state machine. Each action goes through doAction, which checks it
 * against stateHash, mixes an accepted move into that hash and hands it to the Process holding the
 * game rules, then merges the outgoing actions per recipient. Per-seat PlayerRecords hold chips,
 * cards, betting state and a status: 0 while seated, 100 after leaving, 101 after aborting, and
 * lower numbers for places given by updateGameResults. getPlayerStateView hands each seat or
 * observer a clone in which other seats' cards are masked. init must run first, and process must
 * be set before start or isStarted read its state.
 */
package base.game.poker;

import base.game.HostedStateMachine;
import base.game.StateMachine;

import com.nkdata.fsm.Process;
import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *         poker state machine, driven by a Process of player actions
 */
public class PokerSMSupport extends HostedStateMachine<PokerContract, PokerAction> {

    /**
     * -1 is also the first recipient id produced by toAllPlayers; 127 equals Byte.MAX_VALUE,
     * within the BYTE binding of mode.
     */
    public static final int
            MODE_OBSERVER = -1,
            MODE_HOST = 127;

    /**
     * current state {hash}
     */
    public int stateHash;
    /**
     * Incremented after each action passed to the process; removals and rejected actions are not
     * counted.
     */
    public int movesNum;
    public int roundNum;
    /**
     * identify the player which controls this instance ot MODE_HOST
     */
    @StreamBindingAnnotation(streamType = TypeBinding.BYTE)
    public int mode = MODE_HOST;
    /**
     * One record per seat, indexed by seat id and created in init.
     */
    public PlayerRecord[] players;
    public int minimalBet;
    public transient int newMinimalBet;
    /**
     * dealer id
     */
    @StreamBindingAnnotation(streamType = TypeBinding.BYTE)
    public int dealer;
    /**
     * current player id, (-1) means the round is closed
     */
    @StreamBindingAnnotation(streamType = TypeBinding.BYTE)
    public int player = -1;
    public PokerBanks banks;
    /**
     * Set to null in every view except the host's.
     */
    public List<Integer> deck;
    public List<Integer> table = new ArrayList<Integer>(5);
    public Process<PokerAction, Actions<PokerAction>> process;
    public boolean breakRoundLoop;

    /**
     * Creates the banks and records, so it must precede the other calls. It seats the last player
     * as dealer, gives each record contract.initAccount chips and state call, and sets the minimal
     * bet to 20.
     */
    @Override
    public void init(PokerContract contract, int playerNum) {
        super.init(contract, playerNum);
        banks = new PokerBanks(playerNum);
        dealer = playerNum - 1;
        players = new PlayerRecord[playerNum];

        for (int i = 0; i < players.length; i++) {
            PlayerRecord p = new PlayerRecord();
            p.account = contract.initAccount;
            p.state = PlayerRecord.State.call;
            players[i] = p;
        }
        minimalBet = 20;
        newMinimalBet = minimalBet;
    }

    /**
     * The clone's mode records whom it is for. For any mode other than MODE_HOST the deck is
     * dropped and every other seat's cards become -1; an observer (-1) matches no seat, so all
     * hands are masked. The clone is started if its process is still in the created state. The
     * cast requires this object to be a PokerStateMachine at runtime.
     */
    @Override
    public StateMachine<PokerContract> getPlayerStateView(int playerNum) {
        PokerStateMachine cloneObject = (PokerStateMachine) clone();
        cloneObject.mode = playerNum;
        if (playerNum != MODE_HOST) {
            cloneObject.deck = null;
            for (int p = 0; p < players.length; p++)
                if (p != playerNum) {
                    for (int s = 0; s < cloneObject.players[p].cards.size(); s++)
                        cloneObject.players[p].cards.set(s, -1);
                }
        }
        if (!cloneObject.isStarted()) {
            cloneObject.start();
        }
        return cloneObject;
    }

    /**
     * Sends an action that carries only the current hash into doAction to start the process.
     */
    public Actions<PokerAction> start() {
        PokerAction action = new PokerAction(stateHash);
        return doAction(action);
    }

    public boolean isStarted() {
        if (!Process.State.created.equals(process.state))
            return true;
        return false;
    }

    /**
     * Returns null for any action whose stateHash is not current, so each sender must echo the
     * hash it last saw. The hash changes after every accepted move with code 1..21.
     */
    @Override
    public Actions<PokerAction> doAction(PokerAction action) {
        if (action.stateHash != stateHash) return null;
        if (action.action == PokerAction.REMOVE_PLAYER && (action.player < 0 || action.player >= players.length)) return null;
        // Saved so that a move the process rejects with IllegalStateException leaves the hash as
        // it was.
        int pStateHash = stateHash;
        try {
            if (action.action > 0 && action.action < 22) {
                stateHash ^= action.hashCode();
            }
            // A removal bypasses the process: it marks status 101 if aborted, else 100. Results
            // are settled when at most one seat still has status 0 or the round is closed, and the
            // process is aborted if at most one seat remains. Every recipient, observer included,
            // gets the action.
            if (action.action == PokerAction.REMOVE_PLAYER) {
                players[action.player].status = action.aborted ? 101 : 100;
                int pl = 0;
                for (int i = 0; i < players.length; i++)
                    if (players[i].status == 0) pl++;
                if (pl <= 1 || isRoundClosed()) {
                    updateGameResults();
                    if (pl <= 1)
                        process.abort();
                }
                return sendAction(action, toAllPlayers());
            }
            // The process may return several Actions batches; they are merged into one.
            List<Actions<PokerAction>> actlst = process.exec(action);
            Actions<PokerAction> actions = new Actions<PokerAction>();
            for (Actions<PokerAction> a : actlst)
                actions.addActions(a);
            // On the host, if the seat to move has already left, a fold is issued for it at once
            // with the updated hash. This recurses until a seated player is to move or the round
            // closes.
            if (mode == MODE_HOST && !isRoundClosed() && players[player].status != 0) {
                PokerAction pa = new PokerAction(stateHash);
                pa.action = PokerAction.FOLD;
                pa.player = player;
                actions.addActions(doAction(pa));
            }
            movesNum += 1;
            return actions;
        } catch (IllegalStateException ex) {
            stateHash = pStateHash;
            return null;
        }
    }

    /**
     * A null process counts as not over.
     */
    public boolean isGameOver() {
        if (process != null && (Process.State.complete.equals(process.state)
                || Process.State.aborted.equals(process.state)))
            return true;
        return false;
    }

    public boolean isRoundClosed() {
        return (player == -1);
    }

    /**
     * First folds for the leaver while it is their turn, then records the removal. If the round is
     * now closed and the seat had not confirmed, a PLAYER_OK is sent on its behalf.
     */
    public Actions<PokerAction> removePlayer(int num, boolean aborted) {
        Actions<PokerAction> actions = new Actions<PokerAction>();
        while (player == num && isStarted() && !this.isGameOver()) {
            actions.addActions(doAction(generateRandomAction(num, true)));
        }
        if (!this.isGameOver()) {
            PokerAction action = new PokerAction(stateHash);
            action.action = PokerAction.REMOVE_PLAYER;
            action.player = num;
            action.aborted = aborted;
            actions.addActions(doAction(action));
            if (!isGameOver() && isRoundClosed() && !players[num].ready) {
                action = new PokerAction(stateHash);
                action.action = PokerAction.PLAYER_OK;
                action.player = num;
                actions.addActions(doAction(action));
            }
        }
        return actions;
    }

    /**
     * Chooses from state alone. It gives PLAYER_OK while the round is closed, null if it is not
     * this seat's turn, BET when nothing is owed and ignoreAll is false, and otherwise FOLD.
     * removePlayer passes ignoreAll true, so it gets a fold.
     */
    public PokerAction generateRandomAction(int player, boolean ignoreAll) {
        if (isRoundClosed()) {
            PokerAction pa = new PokerAction(stateHash);
            pa.player = player;
            pa.action = PokerAction.PLAYER_OK;
            return pa;
        }
        if (this.player != player) return null;
        PokerAction action = new PokerAction(stateHash);
        if (banks.getAmountToCall(player) <= 0 && !ignoreAll)
            action.action = PokerAction.BET;
        else
            action.action = PokerAction.FOLD;
        action.player = player;
        return action;
    }

    /**
     * The array length comes from playerNum rather than players.length.
     */
    public int[] getPlayerStates() {
        int ret[] = new int[playerNum];
        for (int i = 0; i < ret.length; i++)
            ret[i] = players[i].status;
        return ret;
    }

    public int getActivePlayersNum() {
        int i = 0;
        for (int p = 0; p < players.length; p++) {
            if (players[p].state != PlayerRecord.State.out)
                i++;
        }
        return i;
    }


    /**
     * Places count upward: status is one past the highest place already given. Seats that busted
     * while seated (status 0, state out) or left normally (100) share that place, lose their chips
     * and go out. Aborted seats keep 101 but also go out. A single remaining active seat gets the
     * next place, so on a first settlement two busted seats get 1 and the last one standing gets
     * 2. With no active seat, max stays 0 and seat 0 receives the value.
     */
    protected void updateGameResults() {
        int status = 0;
        for (PlayerRecord rec : players)
            if (status < rec.status && rec.status < 100) status = rec.status;
        status++;

        for (PlayerRecord rec : players) {

            if (rec.status == 0 && rec.state == PlayerRecord.State.out
                    || rec.status == 100) {
                rec.status = status;
                rec.state = PlayerRecord.State.out;
                rec.account = 0;
            }

            if (rec.status >= 100 && rec.state != PlayerRecord.State.out) {
                rec.account = 0;
                rec.state = PlayerRecord.State.out;
            }
        }

        int active = 0;
        int max = 0;
        for (int p = 0; p < players.length; p++) {
            PlayerRecord rec = players[p];
            if (rec.state != PlayerRecord.State.out) {
                active++;
                max = p;
            }
        }
        if (active <= 1) {
            players[max].status = status + 1;
        }
    }

    protected Actions<PokerAction> sendAction(PokerAction a, int... players) {
        Actions<PokerAction> actions = new Actions<PokerAction>();
        for (int i = 0; i < players.length; i++)
            actions.addAction(players[i], a);
        return actions;
    }

    protected PokerAction newAction() {
        return new PokerAction(stateHash);
    }

    /**
     * Recipient ids run from -1 to n-1, with -1 the observer; n = 3 gives [-1, 0, 1, 2].
     */
    protected int[] toAllPlayers() {
        int p[] = new int[players.length + 1];
        for (int i = 0; i < p.length; i++)
            p[i] = i - 1;
        return p;
    }

    /**
     * player must lie in -1..n-1 so that exactly one id is dropped to fill the n slots; n = 3 with
     * player 1 gives [-1, 0, 2].
     */
    protected int[] toAllPlayersExcept(int player) {
        int p[] = new int[players.length];
        int j = 0;
        for (int i = -1; i < players.length; i++) {
            if (i != player)
                p[j++] = i;
        }
        return p;
    }

    public static class PlayerRecord implements Serializable {
        public enum State {fold, call, bet, out}

        public State state;
        /**
         * bank account
         */
        public int account;
        public List<Integer> cards = new ArrayList<Integer>(2);
        /**
         * 0 while seated, 100 after leaving, 101 after aborting, otherwise a finishing place set
         * by updateGameResults.
         */
        public int status;

        /**
         * removePlayer checks this to decide whether to confirm a closed round for a leaving seat.
         */
        public boolean ready;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("account:").append(account)
                    .append(", state:").append(state)
                    .append(", status:").append(status)
                    .append(", ready:").append(ready)
                    .append(", cards:").append(cards != null ? Arrays.deepToString(cards.toArray()) : "null");
            return builder.toString();
        }
    }

    @Override
    public void restoreTransientState() {
    }
}
