/*
 * Runs the rules of a parchís game for up to four seats. An initial round of rolls decides who
 * starts. After that, each turn alternates between a roll, which is applyTransition with a die
 * value while dice is 0, and a move, which is applyTransition with a piece index that must appear
 * in getPossibleMoves. Positions live in fichas[seat][piece]: 0 is home, 1-68 the shared ring, -1
 * to -7 the seat's own final lane and -8 the goal. getFieldData, isBlockade and
 * TransitionPathIterator give square contents, blockade checks and step-by-step paths to both move
 * listing and move execution.
 */
package base.game.parchis;

import base.game.StateMachine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParStateMachine extends StateMachine<ParContract> {

	/**
	 * Exit square of each seat, indexed by seat; kept ascending, so binarySearch on it returns the
	 * seat that owns an exit.
	 */
	public static final int[] SALIDAS = new int[] {
		5, 22, 39, 56
	};
	/**
	 * Safe squares where landing captures nothing; kept ascending because isBlockade and
	 * applyTransition use binarySearch on it.
	 */
	public static final int[] SEGUROS = new int[] {
		5, 12, 17, 22, 29, 34, 39, 46, 51, 56, 63, 68,
	};
	/**
	 * Each exit plus 12; a seat turns into its final lane after ENTRADAS[(seat+3)%4], e.g. 68 for
	 * seat 0 and 17 for seat 1.
	 */
	public static final int[] ENTRADAS = new int[] {
		5+12, 22+12, 39+12, 56+12
	};

	public int[][] fichas = new int[4][4];
	/**
	 * dice is 0 while a roll is awaited; otherwise it is the count to move, with 20 as a bonus
	 * after a capture and 10 after reaching the goal.
	 */
	public int turn, dice;
	/**
	 * Indexed by exit owner; holds the seat whose piece last landed on that exit, used to pick
	 * which of two foreign pieces is captured there.
	 */
	public int[] lastOnSalidas = new int[4];
	/**
	 * Seat and piece index of the last piece moved this turn, sent home on a third six.
	 */
	public int[] lastFicha = new int[2];
	/**
	 * 0 still playing, 1-4 finishing place, 100 removed, 101 abandoned, 255 unused seat; any
	 * nonzero value means out of play.
	 */
	public int[] winners = new int[4];
	/**
	 * Sixes moved this turn; a roll of 6 when this is already 2 ends the turn.
	 */
	public int sixCount;
	/**
	 * Non-null only during the initial round: each seat's roll, 0 while still to roll, negative
	 * once dropped from a tie-break.
	 */
	public int[] initialMove;
	/**
	 * Seat and piece captured by the last roll or move; seat -1 means none.
	 */
	public int[] fichaComida = new int[2];
	public int movesNum;
	/**
	 * Last value rolled by each seat, kept across turns.
	 */
	public int[] diceHist = new int[4];

	@Override
	public void init(ParContract contract, int playersNum) {
		super.init(contract, playersNum);
		this.initialMove = new int[4];
		// Seats are 0-3 with three or four players but 0 and 2 with two, and turns count downward,
		// so play starts at the highest seat in use.
		this.turn = playerNum != 2 ? playersNum -1 : 2;
		this.dice = 0;
		// Unless every piece starts at home, each active seat's first piece begins on its exit
		// square.
		if (!contract.hasOption(ParContract.OP_INIT_TODOS_EN_CASA)) {
			for (int n = 0; n < 4; n++) {
				if ((playersNum == 2 && (n == 0 || n == 2)) || (playersNum != 2 && n < playersNum)) {
					fichas[n][0] = SALIDAS[n];
				}
			}
		}
		// Unused seats get 255 so isGameOver counts them as out of play.
		if (playersNum == 2) {
			winners[1] = winners[3] = 255;
		} else if (playersNum == 3) {
			winners[3] = 255;
		}
	}

	/** @return 0-1 en caso 2 jug, 0-3 en el resto.
	 *  ATENCION: en caso de 2 jug, el número no coindice con el número de turno. */
	public int getPlayerIndex() {
		if (playerNum == 4) {
			return turn;
		}
		if (playerNum == 3) {
			return turn;
		}
		return turn == 2 ? 1 : 0;
	}

	/** Devuelve el turno en función del índice, según el número de jugadores de la partida
	 *  @see #getPlayerIndex() */
	public int getPlayerTurn(int ind) {
		if (playerNum == 4 || playerNum == 3) {
			return ind;
		}
		return ind == 0 ? 0 : 2;
	}

	public void nextTurn() {
		// fin ronda inicial
		if (this.initialMove != null && this.initialMove[this.turn] == 0) {
			applyTransition(-1);
			return;
		}
		// asignar puesto?
		if (this.winners[this.turn] == 0) {
			// A seat whose four pieces all sit at -8 gets the next place, one above the highest
			// place 1-4 already given, e.g. winners {1,0,0,255} give 2.
			boolean fin = true;
			for (int n = 0; n < 4; n++) {
				if (this.fichas[this.turn][n] != -8) {
					fin = false;
					break;
				}
			}
			if (fin) {
				int puesto = 1;
				for (int n = 0; n < 4; n++) {
					if (this.winners[n] >= puesto && this.winners[n] <= 4) {
						puesto = this.winners[n] +1;
					}
				}
				this.winners[this.turn] = puesto;
			}
		}
		// siguiente jugador
		if (playerNum == 2) {
			// With two players seats 0 and 2 swap; otherwise the turn counts down and wraps to
			// playerNum-1.
			this.turn = 2 - this.turn;
		} else {
			this.turn--;
			if (this.turn < 0) {
				this.turn = playerNum -1;
			}
		}
		// Returns before the per-turn resets below once three seats are out of play.
		if (isGameOver()) {
			return;
		}
		// Skips seats that are finished, removed or unused; the bound of 10 stops the loop if
		// every seat is out.
		for (int n = 0; n < 10 && this.winners[this.turn] != 0; n++) {
			if (playerNum == 2) {
				this.turn = 2 - this.turn;
			} else {
				this.turn--;
				if (this.turn < 0) {
					this.turn = playerNum -1;
				}
			}
		}
		// saltar ya sacados en tirada inicial
		if (this.initialMove != null) {
			// In the initial round this also skips seats holding a roll (positive) or dropped from
			// a tie-break (negative).
			for (int n = 0; n < 10 && (this.winners[this.turn] != 0 || this.initialMove[this.turn] != 0); n++) {
				if (playerNum == 2) {
					this.turn = 2 - this.turn;
				} else {
					this.turn--;
					if (this.turn < 0) {
						this.turn = playerNum -1;
					}
				}
			}
		}
		this.dice = 0;
		this.lastFicha[0] = 0;
		this.lastFicha[1] = 0;
		this.sixCount = 0;
		this.movesNum++;
	}

	public boolean removePlayer(int pl, boolean abandoned) {
		// Refuses seats that already finished or were removed.
		if (this.winners[pl] != 0) {
			return false;
		}
		for (int n = 0; n < 4; n++) {
			this.fichas[pl][n] = 0;
		}
		this.winners[pl] = abandoned ? 101 : 100;
		// If it was this seat's turn, play moves on: in the initial round -1 is recorded as its
		// roll, otherwise nextTurn picks the next seat.
		if (pl == this.turn) {
			if (this.initialMove != null) {
				applyTransition(-1);
			} else {
				nextTurn();
			}
		}
		return true;
	}

	public boolean isGameOver() {
		int qFin = 0;
		for (int n = 0; n < 4; n++) {
			if (this.winners[n] != 0) {
				qFin++;
			}
		}
		// Side effect: with exactly three seats out, the last one gets the next place, e.g. with
		// two players one winner plus two unused seats ends the game.
		if (qFin == 3) {
			// asignar al superviviente
			int icup;
			for (icup = 0; icup < 4; icup++) {
				if (this.winners[icup] == 0) {
					break;
				}
			}
			int puesto = 1;
			for (int n = 0; n < 4; n++) {
				if (this.winners[n] >= puesto && this.winners[n] <= 4) {
					puesto = this.winners[n] +1;
				}
			}
			this.winners[icup] = puesto;
		}
		if (qFin >= 3) {
			return true;
		}
		return false;
	}

	@Override
	public boolean applyTransition(Object param) {
		// tiradas iniciales
		if (this.initialMove != null) {
			// Initial round: param is the current seat's roll.
			this.dice = (int) param;
			this.initialMove[this.turn] = this.dice;
			this.diceHist[this.turn] = this.dice;
			boolean rondaFin = true;
			if (isGameOver()) {
				return true;
			}
			// The round is complete when every seat still in play has a nonzero roll.
			for (int n = 0; n < 4; n++) {
				if (this.initialMove[n] == 0 && this.winners[n] == 0) {
					rondaFin = false;
					break;
				}
			}
			if (rondaFin) {
				int max = -1, qMax = 0;
				int iQMax = 0;
				if (playerNum == 2) {
					if (initialMove[0] > initialMove[2]) {
						max = initialMove[0];
						qMax = 1;
						iQMax = 0;
					} else if (initialMove[0] < initialMove[2]) {
						max = initialMove[2];
						qMax = 1;
						iQMax = 2;
					} else {
						max = initialMove[0];
						qMax = 2;
					}
				} else {
					// qMax counts seats sharing the top roll; a removed seat holding -1 loses to
					// any roll.
					for (int n = 0; n < playerNum; n++) {
						if (this.initialMove[n] > max) {
							max = this.initialMove[n];
							qMax = 1;
							iQMax = n;
						} else if (initialMove[n] == max) {
							qMax++;
						}
					}
				}
				// A single top roll hands the first turn to that seat and ends the initial round
				// by nulling initialMove.
				if (qMax == 1) {
					this.turn = iQMax;
					this.dice = 0;
					this.initialMove = null;
					return true;
				}
				// desempate: solo vuelven a tirar los que empataron con el máximo
				for (int n = 0; n < 4; n++) {
					// E.g. rolls 3,5,5,2 become -3,0,0,-2: losers turn negative so the skip loops
					// pass them, and tied seats reset to 0 to roll again.
					if (this.initialMove[n] < max) {
						if (this.initialMove[n] > 0) {
							this.initialMove[n] = -this.initialMove[n];
						}
					} else {
						this.initialMove[n] = 0;
					}
				}
				// Restarts from the round's first seat and moves down to the first tied seat; in
				// that example seat 3 holds -2, so seat 2 rolls next.
				this.turn = playerNum != 2 ? playerNum -1 : 2;
				this.dice = 0;
				for (int n = 0; n < 10 && (this.winners[this.turn] != 0 || this.initialMove[this.turn] != 0); n++) {
					if (playerNum == 2) {
						this.turn = 2 - this.turn;
					} else {
						this.turn--;
						if (this.turn < 0) {
							this.turn = playerNum -1;
						}
					}
				}
			} else {
				// Not everyone has rolled yet, so the roll passes to the next seat.
				nextTurn();
			}
			return true;
		}

		// mover fichas
		if (this.dice == 0) {
			// Move phase, first call: param is the roll.
			this.dice = (int) param;
			this.diceHist[this.turn] = this.dice;
			// Third six in a row: the piece moved last goes home if it is on the ring, and the
			// turn passes without a move.
			if (this.dice == 6 && sixCount == 2) {
				if (this.fichas[this.lastFicha[0]][this.lastFicha[1]] > 0) {
					this.fichaComida[0] = this.lastFicha[0];
					this.fichaComida[1] = this.lastFicha[1];
					this.fichas[this.lastFicha[0]][this.lastFicha[1]] = 0;
				}
				nextTurn();
				return true;
			}
			// Clears any capture from the previous move; a roll with no legal move passes the
			// turn.
			this.fichaComida[0] = -1;
			if (getPossibleMoves().isEmpty()) {
				nextTurn();
			}
			return true;
		}
		// Second call: param is a piece index, accepted only if getPossibleMoves lists it.
		int ficha = (int) param;
		Map<Integer, Integer> posibles;
		if (!(posibles = getPossibleMoves()).containsKey(ficha)) {
			return false;
		}
		int lastDice = this.dice;
		int fAct = this.fichas[this.turn][ficha];
		this.fichaComida[0] = -1;
		boolean comida = false;
		// A 6 counts as 7 when no piece is at home, and it counts toward the three-sixes rule.
		if (this.dice == 6) {
			if (getFieldData(this.turn, 0).size() == 0) {
				lastDice = 7;
			}
			this.sixCount++;
		} else if (this.dice == 5 && fAct == 0) {
			List<int[]> lstOrigen;
			lastDice = 1;
			if ((lstOrigen = getFieldData(this.turn, 0)).size() > 0) {
				int destino = SALIDAS[this.turn];
				List<int[]> lstDestino;
				if ((lstDestino = getFieldData(this.turn, destino)).size() == 2 && !contract.hasOption(ParContract.OP_NO_COMER_ON_SACAR_DE_CASA)) {
					if (lstDestino.get(0)[0] != this.turn && lstDestino.get(1)[0] != this.turn) {
						// Both pieces are foreign: capture the one owned by the seat that last
						// landed on this exit, otherwise the other.
						if (lstDestino.get(0)[0] == this.lastOnSalidas[this.turn]) {
							this.fichaComida[0] = lstDestino.get(0)[0];
							this.fichaComida[1] = lstDestino.get(0)[1];
							this.fichas[this.fichaComida[0]][this.fichaComida[1]] = 0;
							comida = true;
						} else {
							this.fichaComida[0] = lstDestino.get(1)[0];
							this.fichaComida[1] = lstDestino.get(1)[1];
							this.fichas[this.fichaComida[0]][this.fichaComida[1]] = 0;
							comida = true;
						}
					} else if (lstDestino.get(0)[0] != this.turn || lstDestino.get(1)[0] != this.turn) {
						// se come la ajena
						if (lstDestino.get(0)[0] != this.turn) {
							this.fichaComida[0] = lstDestino.get(0)[0];
							this.fichaComida[1] = lstDestino.get(0)[1];
							this.fichas[this.fichaComida[0]][this.fichaComida[1]] = 0;
							comida = true;
						} else { // lstDestino.get(1)[0] != pl
							this.fichaComida[0] = lstDestino.get(1)[0];
							this.fichaComida[1] = lstDestino.get(1)[1];
							this.fichas[this.fichaComida[0]][this.fichaComida[1]] = 0;
							comida = true;
						}
					}
				}
			}
		}
		// Walks the path only to find the final square; blockades and overshoot were already
		// checked by getPossibleMoves.
		TransitionPathIterator iter = new TransitionPathIterator(this.turn, fAct, lastDice);
		int destino = fAct;
		while (iter.hasNext()) {
			destino = iter.next();
		}
		List<int[]> lstDestino = getFieldData(this.turn, destino);
		// Landing on an unsafe ring square that holds another seat's piece captures the first
		// piece found there.
		if ((destino > 0 && Arrays.binarySearch(SEGUROS, destino) < 0) && getFieldData(this.turn, destino).size() > 0 &&
				lstDestino.get(0)[0] != this.turn) {
			this.fichaComida[0] = lstDestino.get(0)[0];
			this.fichaComida[1] = lstDestino.get(0)[1];
			this.fichas[this.fichaComida[0]][this.fichaComida[1]] = 0;
			comida = true;
		}
		this.fichas[this.turn][ficha] = destino;
		int puesto;
		// An exit square reached records the mover as last to land on it, indexed by the exit's
		// owner.
		if ((puesto = Arrays.binarySearch(SALIDAS, destino)) >= 0) {
			this.lastOnSalidas[puesto] = this.turn;
		}
		this.lastFicha[0] = this.turn;
		this.lastFicha[1] = ficha;
		boolean pasarTurno = false;
		// A capture sets a 20-square bonus and reaching the goal a 10-square bonus, both played
		// before the turn ends; a plain 6 rolls again; anything else ends the turn.
		if (comida) {
			this.dice = 20;
		} else if (destino == -8) {
			this.dice = 10;
		} else if (this.dice == 6) {
			this.dice = 0;
		} else {
			pasarTurno = true;
		}
		if (pasarTurno) {
			nextTurn();
		} else if (this.dice != 0) {
			posibles = getPossibleMoves();
			if (posibles.isEmpty()) {
				nextTurn();
			}
		}
		return true;
	}

	/**
	 * Maps piece index to destination square for the current seat and dice value.
	 */
	public Map<Integer, Integer> getPossibleMoves() {
		Map<Integer, Integer> result = new HashMap<>(4);
		List<Integer> sixMovs = null;
		int lastDice = this.dice;
		// Counts of 1-4, 10 and 20 need no special handling before the path walk.
		if ((this.dice > 0 && this.dice <= 4) || this.dice == 10 || this.dice == 20) {
		} else if (this.dice == 6) {
			if (getFieldData(this.turn, 0).size() == 0) {
				lastDice = 7;
			}
			// fichas que forman barrera: con 6 hay que abrirla
			for (int f = 0; f < 4; f++) {
				int origen = this.fichas[this.turn][f];
				List<int[]> lstDestino = getFieldData(this.turn, origen);
				if (isBlockade(lstDestino, origen)) {
					if (sixMovs == null) {
						sixMovs = new ArrayList<>(4);
					}
					sixMovs.add(f);
				}
			}
		} else if (this.dice == 5) {
			List<int[]> lstOrigen;
			if ((lstOrigen = getFieldData(this.turn, 0)).size() > 0) {
				int destino = SALIDAS[this.turn];
				List<int[]> lstDestino;
				boolean salidaLibre = false;
				if ((lstDestino = getFieldData(this.turn, destino)).size() == 2) {
					if (!contract.hasOption(ParContract.OP_NO_COMER_ON_SACAR_DE_CASA)) {
						if (lstDestino.get(0)[0] != this.turn && lstDestino.get(1)[0] != this.turn) {
							// se comerá una de las dos ajenas
							salidaLibre = true;
						} else if (lstDestino.get(0)[0] != this.turn || lstDestino.get(1)[0] != this.turn) {
							// se comerá la ajena
							salidaLibre = true;
						}
					}
				} else {
					salidaLibre = true;
				}
				if (salidaLibre) {
					for (int n = 0; n < lstOrigen.size(); n++) {
						result.put(lstOrigen.get(n)[1], destino);
					}
					return result;
				}
			}
		}
		for (int n = 0; n < 4; n++) {
			int origen;
			// Pieces at home or at the goal are not moved by this walk.
			if ((origen = this.fichas[this.turn][n]) != 0 && origen != -8) {
				int destino = origen;
				List<int[]> lstDestino = null;
				TransitionPathIterator iter = new TransitionPathIterator(this.turn, origen, lastDice);
				boolean bloqueada = false;
				while (iter.hasNext()) {
					destino = iter.next();
					lstDestino = getFieldData(this.turn, destino);
					// A blockade anywhere on the path, destination included, stops the piece.
					if (bloqueada = isBlockade(lstDestino, destino)) {
						break;
					}
					// no puede pasarse de la meta, salvo al contar 10 o 20 sin OP_NO_ENTRAR_META_ON_BONUS
					if (destino == -8 && iter.getCount() > 0 && (lastDice < 10 || contract.hasOption(ParContract.OP_NO_ENTRAR_META_ON_BONUS))) {
						bloqueada = true; // bloqueada=inválida
						break;
					}
				}
				// lstDestino stays null when the count is 0 or less; a square already holding two
				// pieces is allowed only if it is the goal.
				if (!bloqueada && lstDestino != null && (lstDestino.size() != 2 || destino == -8)) {
					result.put(n, destino);
				}
			}
		}
		// With a 6, once any blockade piece can move, only blockade pieces may move.
		if (this.dice == 6 && sixMovs != null) {
			// descartar fichas de barrera que no se pueden mover
			Iterator<Integer> iter = sixMovs.iterator();
			while (iter.hasNext()) {
				if (!result.containsKey(iter.next())) {
					iter.remove();
				}
			}
			// eliminar movimientos de fichas que no están en sixMovs (si sixMovs no queda vacío)
			if (!sixMovs.isEmpty()) {
				Iterator<Map.Entry<Integer, Integer>> iter2 = result.entrySet().iterator();
				while (iter2.hasNext()) {
					if (!sixMovs.contains(iter2.next().getKey())) {
						iter2.remove();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Two pieces on a ring square form a blockade; the contract can limit this to safe squares
	 * and, unless any colours may combine, requires both to belong to one seat.
	 */
	private boolean isBlockade(List<int[]> lstOO, int origen) {
		if (origen <= 0) {
			return false;
		}
		boolean res;
		if ((res = lstOO.size() == 2) && contract.hasOption(ParContract.OP_BLOQUES_SOLO_EN_SEGUROS)) {
			res &= Arrays.binarySearch(SEGUROS, origen) >= 0;
		}
		if (res && !contract.hasOption(ParContract.OP_BLOQUES_CUALQUIER_COLOR)) {
			res &= lstOO.get(0)[0] == lstOO.get(1)[0];
		}
		return res;
	}

	/**
	 * Returns {seat, piece} pairs found on the square; unused seats are skipped on the ring.
	 */
	public List<int[]> getFieldData(int pl, int origen) {
		// origen <= 0: solo fichas propias (casa o pasillo final);
		// 1-68: tablero principal, fichas de todos los jugadores
		List<int[]> lst = new ArrayList<>(4);
		if (origen <= 0) {
			for (int n = 0; n < 4; n++) {
				if (this.fichas[pl][n] == origen) {
					lst.add(new int[] { pl, n });
				}
			}
		} else {
			for (int n = 0; n < 4; n++) {
				if (playerNum == 2 && (n == 1 || n == 3)) {
					continue;
				} else if (playerNum == 3 && n == 3) {
					break;
				}
				for (int j = 0; j < 4; j++) {
					if (this.fichas[n][j] == origen) {
						lst.add(new int[] { n, j });
					}
				}
			}
		}
		return lst;
	}

	/**
	 * True when the roll is 5 and a listed move leaves home, which getPossibleMoves offers only
	 * when leaving is forced.
	 */
	public boolean mustExitHome() {
		if (this.dice == 5) {
			for (int ficha : getPossibleMoves().keySet()) {
				if (this.fichas[this.turn][ficha] == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the roll is 6 and a listed move starts from a blockade; getPossibleMoves then
	 * lists only such moves.
	 */
	public boolean mustBreakBridge() {
		if (this.dice == 6) {
			for (int ficha : getPossibleMoves().keySet()) {
				if (isBlockade(getFieldData(this.turn, this.fichas[this.turn][ficha]), this.fichas[this.turn][ficha])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Yields each square a seat's piece passes, one per next(), until the count runs out or -8 is
	 * reached. From home one step reaches the exit, the ring wraps from 68 to 1, and after the
	 * entry square the piece goes to -1 and down; e.g. seat 0 at 66 with 5 yields 67, 68, -1, -2,
	 * -3.
	 */
	public static class TransitionPathIterator {
		private int player;
		private int position;
		private int steps;
		public TransitionPathIterator(int player, int position, int steps) {
			this.player = player;
			this.position = position;
			this.steps = steps;
		}
		public boolean hasNext() {
			if (this.position == -8 || this.steps <= 0) {
				return false;
			}
			return true;
		}
		/**
		 * Steps still left; a positive value after reaching the goal means the count overshot it.
		 */
		public int getCount() {
			return this.steps;
		}
		public int next() {
			if (this.position < 0) {
				// verificar estado inválido desde fuera
				this.position--;
			} else if (this.position == 0) {
				this.position = SALIDAS[this.player];
			} else if (this.position == ENTRADAS[(this.player +3) % 4]) {
				this.position = -1;
			} else {
				this.position++;
				if (this.position > 68) {
					this.position = 1;
				}
			}
			this.steps--;
			return this.position;
		}
	}

	/**
	 * Empty; this machine rebuilds nothing here.
	 */
	@Override
	public void restoreTransientState() {
	}
}
