/*
 * A trivia game request with player-count bounds, checking fill levels against its player list and
 * estimating duration from its contract's timing.
 */
package base.game.trivia;

import base.game.Request;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class TrRequest extends Request<TrContract, TrPlayer> {

	/**
	 * Both bounds go out as unsigned shorts; nothing here checks that minPlayers does not exceed
	 * maxPlayers.
	 */
	@StreamBindingAnnotation(streamType = TypeBinding.USHORT)
	public int maxPlayers;

	@StreamBindingAnnotation(streamType = TypeBinding.USHORT)
	public int minPlayers;
	
	/**
	 * Total time is questions times the sum of question and rest time, minus one trailing rest,
	 * scaled by 1.5 and truncated. For example, times 10 and 5 with 3 questions give (15*3-5)*1.5
	 * = 60.
	 */
	@Override
    public int getEstimatedTime() {
        return (int) ((((contract.getQuestionTime()  + contract.getRestTime()) * contract.getQuestionCount()) - contract.getRestTime())
                * 1.5);
    }
	
	/**
	 * Reached at equality, so a request with maxPlayers 4 counts as full with 4 players.
	 */
	@Override
	public boolean isMaxPlayersReached() {
		return players.size() >= maxPlayers;
	}

	@Override
	public boolean isMinPlayersReached() {
		return players.size() >= minPlayers;
	}

	public int getMaxPlayers() {
		return maxPlayers;
	}

	public void setMaxPlayers(int maxPlayers) {
		this.maxPlayers = maxPlayers;
	}

	public int getMinPlayers() {
		return minPlayers;
	}

	public void setMinPlayers(int minPlayers) {
		this.minPlayers = minPlayers;
	}
	
}
