/*
 * Runs a card game table across rounds as a state machine, with subclasses supplying the per-round
 * rules through the abstract hooks. doAction validates each action, then sends it either to the
 * round in progress or, between rounds, to readiness, card-assignment and swap handling. Accepted
 * in-round moves other than swaps and card assignments fold their hash into stateHash, and later
 * actions must carry that hash to be accepted. When a round closes, its points are appended to
 * scores, readyTable is cleared and resolveStates turns the cumulative sums into positions in
 * playerStates. A new round starts only when the game is not over and every player still at state
 * 0 has sent PLAYER_OK.
 */
package base.game.chinchon;

import base.game.HostedStateMachine;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

abstract public class ChiRoundSupport extends HostedStateMachine<ChiContract, ChiAction>
{
	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int turn;
	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int playerStartsIdx;

	/**
	 * XOR of the hash codes of in-round moves applied so far, excluding SWAP_CARDS and
	 * ASSIGN_CARDS; isPossibleAction rejects any other action whose own stateHash differs.
	 */
	public int stateHash;
	/**
	 * Value of stateHash captured at the start of the latest doAction call, before any move
	 * changes it.
	 */
	protected transient int oldStateHash;

	public int movesNum;
	public int[] playerStates;  // 0 = playing
	// 100 = left, 101 = aborted, otherwise final position.
	public List<int[]> scores = new ArrayList<>();

	// Table para determinar qué usuarios están listos para iniciar una nueva partida.
	public boolean[] readyTable;

	@Override
	public void init(ChiContract contract, int playersNum)
	{
		super.init(contract, playersNum);

		playerStartsIdx = -1;
		playerStates = new int[playersNum];

		for (int i = 0; i < playersNum; i++)
			playerStates[i] = 0;

		// inicializar tabla de disponibilidad.
		readyTable = new boolean[playersNum];
	}

	abstract protected Actions newRound(ChiAction action);
	abstract protected Actions doRoundAction(ChiAction action);
	abstract protected boolean isRoundClosed();
	abstract protected boolean isValidRoundAction(ChiAction action);
	abstract protected int[] getRoundPoints();
	abstract protected ChiAction generateRoundRandomAction();
	abstract protected Actions cancelSwap(ChiAction action);

	@Override
	public Actions doAction(ChiAction action)
	{
		oldStateHash = stateHash;
		if (!isPossibleAction(action))
			return null;

		Actions actions = new Actions(playerNum);

		// Detectar si el jugador dejó la partida.
		if (action.action == ChiAction.REMOVE_PLAYER)
		{
			// The state is set before the round checks, so isGameOver, isAllPlayersAreReady and
			// resolveStates below already treat the player as gone.
			if (!action.aborted)
				playerStates[action.player] = 100;  // Dejó la partida.
			else
				playerStates[action.player] = 101;  // Abandonó la partida.
		}

		if (isRoundClosed())
		{
			if ((action.action == ChiAction.PLAYER_OK) || (action.action == ChiAction.REMOVE_PLAYER))
			{
				// Between rounds, a departing player is also marked ready, so the others are not
				// left waiting for them.
				readyTable[action.player] = true;
				resolveStates();
			}
			else if (action.action == ChiAction.ASSIGN_CARDS)
			{
				doRoundAction(action);
			}
			else if (action.action == ChiAction.SWAP_CARDS)
				actions.addActions(cancelSwap(action));

			// When no new round starts, the action itself is sent to every player.
			if ((isGameOver()) || (!isAllPlayersAreReady()))
			{
				actions.addActionForAll(action);
			}
			else
			{
				actions.addActions(newRound(action));
			}
		}
		else
		{
			if ((action.action != ChiAction.SWAP_CARDS) && (action.action != ChiAction.ASSIGN_CARDS))
			{
				// Swaps and assignments leave stateHash unchanged, which is why isPossibleAction
				// lets SWAP_CARDS through with an older hash.
				stateHash ^= action.hashCode();
				movesNum++;
			}

			actions.addActions(doRoundAction(action));

			if (!isRoundClosed())
			{
				if (action.action == ChiAction.REMOVE_PLAYER)
					resolveStates();
			}
			else
			{
				// readyTable is cleared after scoring, so every remaining player must confirm
				// again before newRound can run.
				turn = -1;
				scores.add(getRoundPoints());
				resolveStates();
				for (int i = 0; i < readyTable.length; i++)
					readyTable[i] = false;
			}
		}

		return actions;
	}

	@Override
	public void restoreTransientState()
	{
	}

	public boolean isPossibleAction(Object actionObject)
	{
		if (!(actionObject instanceof ChiAction))
			return false;

		ChiAction action = (ChiAction)actionObject;
		if ((action.stateHash != stateHash) && (action.action != ChiAction.SWAP_CARDS))
			return false;

		if (isRoundClosed())
		{
			if (action.action == ChiAction.ASSIGN_CARDS)
				return isValidRoundAction(action);

			if (isGameOver())
				return false;

			if (action.action == ChiAction.PLAYER_OK)
			{
				// Verificar si aun no está listo.
				if ((action.player >= 0) && (action.player < playerNum) && (playerStates[action.player] == 0))
					return true;
				return false;
			}
			else if (action.action == ChiAction.REMOVE_PLAYER)
			{
				return true;
			}
			else if (action.action == ChiAction.SWAP_CARDS)
			{
				return true;
			}
			return false;
		}

		return isValidRoundAction(action);
	}

	public boolean isAllPlayersAreReady()
	{
		boolean allReady = true;
		for (int j = 0; j < playerStates.length; j++)
		{
			if ((playerStates[j] == 0) && (!readyTable[j]))
			{
				allReady = false;
				break;
			}
		}
		return allReady;
	}

	public int[] getScoreSum()
	{
		int[] sum = new int[playerStates.length];

		if (scores.isEmpty())
			return sum;

		for (int[] round : scores)
			for (int i = 0; i < sum.length; i++)
				sum[i] += round[i];

		return sum;
	}

	// Verifica si quedan dos o más jugadores con vida.
	public boolean isGameOver()
	{
		int alivePlayers = 0;
		for (int val : playerStates)
			if (val == 0)
				alivePlayers++;

		// With fewer than two players still at state 0 the game ends, whether or not a round is
		// open.
		if (alivePlayers < 2)
			return true;

		if (!isRoundClosed())
			return false;

		for (int i = 0; i < playerStates.length; i++)
			if (playerStates[i] == 0)
				return false;

		return true;
	}

	public Actions removePlayer(int playerIdx, boolean hard)
	{
		Actions actions = new Actions();

		// Si es el turno del jugador, jugar por él.
		while ((turn == playerIdx) && (!isGameOver()))
			actions.addActions(doAction(generateRandomAction(playerIdx)));

		if (!isGameOver())
		{
			// The action is built with stateHash as it stands after the forced moves, so
			// isPossibleAction accepts it.
			ChiAction action = new ChiAction(stateHash);
			action.action = ChiAction.REMOVE_PLAYER;
			action.player = playerIdx;
			action.aborted = hard;
			actions.addActions(doAction(action));
		}

		return actions;
	}

	public ChiAction generateRandomAction(int player)
	{
		// Si la ronda está cerrada, generar acción de listo.
		if (isRoundClosed())
		{
			ChiAction action = new ChiAction(stateHash);
			action.player = player;
			action.action = ChiAction.PLAYER_OK;
			return action;
		}

		if (turn != player)
			return null;

		return generateRoundRandomAction();
	}

	// Resuelve las posiciones de los jugadores...
	private void resolveStates()
	{
		int nextState = 0;
		int alive = 0, lastAlive = -1;
		boolean someoneIsDead = false;

		int[] sum = getScoreSum();

		SortedMap<Integer, Integer> sorted = new TreeMap<>(Collections.reverseOrder());

		int limitValue = contract.getLimitValue();

		// With a zero limit and no rounds played, a sum of 0 would satisfy sum <= -0 and mark
		// everyone dead; a limit of 1 prevents that.
		if ((limitValue == 0) && (scores.size() == 0))
			limitValue = 1;

		for (int i = 0; i < sum.length; i++)
		{
			if (playerStates[i] == 0)
			{
				if (sum[i] <= -limitValue)
				{
					someoneIsDead = true;
				}
				else if (sum[i] < limitValue)
				{
					alive++;
					lastAlive = i;
				}
				// The key sum*10+i orders by descending score and keeps equal sums apart; for
				// example, sums of 120 for players 0 and 1 give keys 1200 and 1201, so player 1 is
				// listed first.
				sorted.put((sum[i] * 10) + i, i);
			}
			else if (playerStates[i] < 100)
			{
				// nextState ends up as the highest position already given out, and new positions
				// continue after it.
				if (nextState < playerStates[i])
					nextState = playerStates[i];
			}
		}

		// Aplicar posiciones para quienes hayan dejado la partida.
		for (int i = 0; i < playerStates.length; i++)
		{
			if (playerStates[i] == 100)
			{
				nextState++;
				playerStates[i] = nextState;
			}
		}

		if (someoneIsDead)
		{
			nextState++;

			// Once anyone reaches -limitValue, every still-playing player is ranked at once in
			// descending score order.
			for (Integer playerIdx : sorted.values())
			{
				playerStates[playerIdx] = nextState;
				nextState++;
			}
			return;
		}

		int lastScore = Integer.MAX_VALUE;

		for (Integer playerIdx : sorted.values())
		{
			if (sum[playerIdx] >= limitValue)
			{
				// Equal sums share a position; for example, with limit 100 and sums 120, 120 and
				// 50, players 1 and 0 both get 1 and player 2, the only one left alive, then gets
				// 2.
				if (sum[playerIdx] < lastScore)
				{
					lastScore = sum[playerIdx];
					nextState++;
				}
				playerStates[playerIdx] = nextState;
			}
		}

		// Si solo queda un jugador vivo... aplicar el siguiente state para ese.
		if ((alive == 1) && (playerStates[lastAlive] == 0))
		{
			nextState++;
			playerStates[lastAlive] = nextState;
		}
	}
}
