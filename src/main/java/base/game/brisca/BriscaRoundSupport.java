/*
 * Runs a multi-player card game round by round on a hosted state machine, and leaves the per-round
 * rules to subclasses through abstract hooks. isPossibleAction checks each incoming action against
 * a shared state hash. doAction then folds the action into that hash and delegates to the round
 * logic. When a round closes, doAction records the round's points and assigns places. Between
 * rounds, players confirm with PLAYER_OK until every player still in play is ready, and then
 * newRound starts the next round. playerStates is the shared record of who is still playing, who
 * left and what place each player holds.
 */
package base.game.brisca;

import base.game.HostedStateMachine;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class BriscaRoundSupport extends HostedStateMachine<BriscaContract, BriscaAction> {
    /**
     * Compared with the hash that each action carries. doAction XORs in the hash code of each
     * counted move, so an action built on an older state is rejected.
     */
    public int stateHash;

    /**
     * Holds the value stateHash had at the start of the latest doAction call, even when that call
     * rejects the action.
     */
    protected transient int oldStateHash;

    /**
     * Holds one per-player points array per closed round; doAction appends them and getScoreSum
     * adds them up.
     */
    public List<int[]> scores = new ArrayList<>();
    public int movesNum;
    /**
     * A player's state is 0 while still in play, 100 after leaving until assignPlaces gives a
     * place, and 101 after aborting; any other value is an assigned place.
     */
    public int[] playerStates;

    /**
     * Set for a player by PLAYER_OK or REMOVE_PLAYER while a round is closed, and cleared for all
     * players each time a round closes.
     */
    public boolean[] readyTable;

    // current player to move;
    @StreamBindingAnnotation(streamType = TypeBinding.BYTE) public int turn;

    @Override public void init( BriscaContract contract, int playerNum){
        super.init(contract, playerNum);
        playerStates = new int[playerNum];
        for (int p=0; p<playerNum; p++)
            playerStates[p] = 0;

        readyTable = new boolean[playerNum];
    }

    protected abstract HostedStateMachine.Actions newRound(final BriscaAction action);
    protected abstract HostedStateMachine.Actions doRoundAction( final BriscaAction action );
    protected abstract boolean isRoundClosed();
    protected abstract boolean isValidRoundAction( final BriscaAction action );
    protected abstract int[] getRoundPoints();
    protected abstract BriscaAction generateRoundRandomAction();
    protected abstract Actions cancelSwap(BriscaAction action);

    @Override
    public Actions doAction( final BriscaAction action ){
        Actions actions;

        oldStateHash = stateHash;

        if(!isPossibleAction(action)){
            return null;
        }

        actions = new Actions(playerNum);

        // player left the game: 100 = left, 101 = aborted
        if(action.action == BriscaAction.REMOVE_PLAYER){
            if(!action.aborted)
                playerStates[action.player] = 100 ;
            else
                playerStates[action.player] = 101;
        }

        // While a round is closed, actions only manage readiness, card assignment or swap
        // cancellation, and the move counter and hash are left alone.
        if(isRoundClosed()){
            if((action.action == BriscaAction.PLAYER_OK || action.action == BriscaAction.REMOVE_PLAYER)){
                readyTable[action.player] = true;
                assignPlaces();
            } else if (action.action == BriscaAction.ASSIGN_CARDS){
                doRoundAction(action);
            } else if (action.action == BriscaAction.SWAP_CARDS){
                //in case of SwapCard cancellation
                actions.addActions(cancelSwap(action));
            }

            // The next round starts only once every player still at state 0 is ready; until then
            // the action is echoed to all players.
            if(!isGameOver() && isAllPlayersAreReady()) {
                actions.addActions( newRound( action ) );
            } else {
                actions.addActionForAll( action );
            }

            return actions;
        }

        // Swaps and card assignments leave stateHash unchanged, so actions that other players
        // built on the same state still pass the hash check.
        if(action.action != BriscaAction.SWAP_CARDS && action.action != BriscaAction.ASSIGN_CARDS) {
            stateHash ^= action.hashCode();
            ++movesNum;
        }

        actions.addActions( doRoundAction( action ) );

        // Closing the round clears the turn, stores the round's points, places players and resets
        // readiness, so each player must confirm again.
        if(isRoundClosed()){
            turn = -1;
            scores.add(getRoundPoints());
            assignPlaces();

            for (int i = 0; i < readyTable.length; i++)
                readyTable[i] = false;

        } else if( action.action == BriscaAction.REMOVE_PLAYER ) {
            // A player who leaves in mid-round is given a place at once.
            assignPlaces();
        }

        return actions;
    }

    public boolean isPossibleAction(final Object action ){
        final BriscaAction brisAct;

        if( !(action instanceof BriscaAction) )
            return false;

        brisAct = (BriscaAction) action;

        // action 0 is accepted regardless of the state hash
        if(brisAct.stateHash != stateHash && brisAct.action != BriscaAction.SWAP_CARDS)
            return false;

        // Between rounds, the only actions accepted are card assignment (checked by the round
        // logic), readiness from a player still at state 0, removal of an in-range player, and
        // swaps; once the game is over, only assignment is accepted.
        if(isRoundClosed() ){
            if( brisAct.action == BriscaAction.ASSIGN_CARDS) {
                return isValidRoundAction( brisAct );
            } else {
                if(isGameOver())
                    return false;

                if(brisAct.action == BriscaAction.PLAYER_OK) {
                    if (brisAct.player < 0 || brisAct.player >= playerNum || playerStates[brisAct.player] != 0)
                        return false;

                    return true;
                } else if(brisAct.action == BriscaAction.REMOVE_PLAYER) {
                    return brisAct.player >= 0 && brisAct.player < playerNum;
                } else if(brisAct.action == BriscaAction.SWAP_CARDS) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return isValidRoundAction( brisAct );
    }

    public boolean isAllPlayersAreReady(){
        boolean ready = true;

        for (int i = 0; i < playerStates.length; i++) {
            // Players who left, aborted or already hold a place are skipped.
            if( playerStates[i] == 0 && !readyTable[i]) {
                ready = false;
                break;
            }
        }

        return ready;
    }

    /**
     * Adds the round arrays column by column, so every total is 0 before any round closes; each
     * round array needs an entry for every player.
     */
    public int[] getScoreSum(){
        int[] scoresSum = new int[ playerStates.length ];

        if( scores.isEmpty() )
            return scoresSum;

        for (int[] rscores : scores) {
            for (int p = 0; p < scoresSum.length; p++) {
                scoresSum[p] += rscores[p];
            }
        }

        return scoresSum ;
    }

    public boolean isGameOver(){
        int activePlayers = 0;

        for(int pstate: playerStates)
            if(pstate == 0)
                ++activePlayers;

        // With two or more players at state 0, the closed-round scan below always finds one and
        // returns false, so the game is over exactly when fewer than two players remain in play.
        if(activePlayers < 2){
            return true;
        }

        if(isRoundClosed()) {
            for (int i = 0; i < playerStates.length; i++) {
                if (playerStates[i] != 0)
                    continue;

                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Does nothing once the game is over. The removal carries the current stateHash, so it passes
     * the hash check and runs through doAction like any other action.
     */
    public HostedStateMachine.Actions removePlayer(int player, boolean aborted){
        HostedStateMachine.Actions actions = new HostedStateMachine.Actions();

        if(isGameOver())
            return actions;

        BriscaAction action = new BriscaAction( stateHash );
        action.action = BriscaAction.REMOVE_PLAYER;
        action.player = player;
        action.aborted = aborted;
        actions.addActions( doAction(action) );

        return actions;
    }

    public BriscaAction generateRandomAction( int player ){
        // Between rounds, the only random move is a readiness confirmation for the given player.
        if(isRoundClosed()) {
            BriscaAction brisAct = new BriscaAction(stateHash);
            brisAct.player = player;
            brisAct.action = BriscaAction.PLAYER_OK;
            return brisAct;
        } else {
            return this.generateRoundRandomAction();
        }
    }

    /**
     * Gives places first to players who left, then, once anyone reaches the contract points, to
     * every player still in play, lowest total first.
     */
    private void assignPlaces() {
        int[] scoreSum = getScoreSum();
        int belowPointsCount = 0, lastPlace = 0, lastBelowPointsPlayer = -1;
        SortedMap<Integer, Integer> remainedPlayers = new TreeMap<>();
        boolean anyReachedPoints = false;
        int points = contract.getPoints();

        // If anyone has left or holds a place, the target drops to -1, so every remaining player
        // with a nonnegative total counts as having reached it.
        for(int p=0;p<scoreSum.length;p++)
            if(playerStates[p] != 0)
                points = -1;

        for(int p=0; p<scoreSum.length; p++) {
            if (playerStates[p] == 0) {
                if (scoreSum[p] < points) {
                    belowPointsCount ++;
                    lastBelowPointsPlayer = p;
                } else {
                    anyReachedPoints = true;
                }

                // The key sorts by total and then by index: totals 120, 80, 120 for players 0, 1,
                // 2 give keys 1200, 800, 1202, visited in the order 1, 0, 2.
                remainedPlayers.put(scoreSum[p] * 10 + p, p);
            } else {
                // lastPlace starts at the highest place already given; aborted players (101) don't
                // count.
                if (playerStates[p] < 100 && lastPlace < playerStates[p])
                    lastPlace = playerStates[p];
            }
        }

        // give places to players that have left
        for (int i = 0; i < playerStates.length; i++) {
            if(playerStates[ i ] == 100){
                ++lastPlace;
                playerStates[ i ] = lastPlace;
            }
        }

        int lastPoints = -1;

        // With a target of 100 and totals {120, 80, 120}, player 1 gets place 1 and players 0 and
        // 2 share place 2, because an equal total doesn't advance lastPlace.
        for(int p : remainedPlayers.values()) {
            if(anyReachedPoints) {
                if(scoreSum[p] > lastPoints){
                    lastPoints = scoreSum[p];
                    ++lastPlace;
                }

                playerStates[ p ] = lastPlace;
            }
        }

        // This only takes effect when the loop above placed nobody, which means no one reached the
        // target and this player is the only one still in play.
        if(belowPointsCount == 1 && playerStates[lastBelowPointsPlayer]==0)
            playerStates[lastBelowPointsPlayer] = lastPlace+1;
    }

    @Override public void restoreTransientState() {
    }
}
