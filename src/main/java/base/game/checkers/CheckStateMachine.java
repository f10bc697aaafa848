/*
 * Tracks one checkers game for two players on top of CheckEngine: it holds the board, whose turn
 * it is and, during a multi-hop capture, the remaining candidate paths. applyTransition accepts
 * one hop at a time; a capture keeps the turn until every matching path is used up, then removes
 * captured pieces, crowns and passes the turn. Game end is judged by the 25 king-move rule,
 * threefold repetition, two lone kings, or the player to move having no moves. engine and
 * moveCache are transient, so restoreTransientState must run after deserialization before any
 * moves are generated.
 */
package base.game.checkers;

import base.game.StateMachine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheckStateMachine extends StateMachine<CheckContract> {
  public int turn;
  public CheckEngine.Position position;
  /**
   * Non-null only inside a capture chain: the remaining hops of every path still consistent with
   * the hops played so far.
   */
  public List<List<CheckEngine.Position.Move>> capturePaths;
  /**
   * Board as it was before the first hop of the current capture chain; null otherwise.
   */
  public CheckEngine.Position captureInitPosition;
  /**
   * Consecutive plain king moves; any man move or any capture resets it.
   */
  public int kingOnlyMovesCount;
  private transient CheckEngine engine;
  /**
   * Lazily filled result of generateAllMoves for the current position, cleared after each applied
   * move.
   */
  private transient List<?> moveCache;

  public void init(CheckContract contract, int playersNum) {
    assert(playersNum==2);
    super.init(contract, playersNum);
    engine = new CheckEngine(contract);
    position = engine.getInitPosition();
    // Color 1 moves first with OP_BLACK_FIRST, otherwise color 0.
    turn = contract.hasOption(CheckContract.OP_BLACK_FIRST)? 1:0;
    capturePaths = null;
    captureInitPosition = null;
    kingOnlyMovesCount = 0;
    moveCache = null;
  }

  public boolean applyTransition(Object transition) {
    if (!isValidTransition(transition)) {
      return false;
    }
    CheckEngine.Position.Move move = (CheckEngine.Position.Move) transition;
    if (!move.isCapture) {
      if (CheckEngine.Position.isKing(position.getValue(move.from))) {
        kingOnlyMovesCount += 1;
      } else {
        kingOnlyMovesCount = 0;
      }

      engine.applyMove(position, move);
      engine.crownKings(position);
      // switch turn
      turn = 1-turn;
    } else {
      // On the first hop the full path list becomes the chain's working set; its inner lists are
      // trimmed in place, and moveCache is cleared below so they are never reused as fresh moves.
      if (capturePaths==null) {
        // initialize capture paths
        capturePaths =
          (List<List<CheckEngine.Position.Move>>) getValidMovesAndPaths();
        // keep a copy of the position as it was before the capture
        captureInitPosition = new CheckEngine.Position(position);
      }
      // Now remove  paths not matching this move
      for(Iterator<List<CheckEngine.Position.Move>> it = capturePaths.iterator();it.hasNext();) {
        List<CheckEngine.Position.Move> path = it.next();
        // Each surviving path loses its first hop. Example: paths [a,b], [a,c] and [d] after hop a
        // leave [b] and [c]; after hop b only [b] matched, it becomes empty and is dropped too,
        // which ends the chain.
        CheckEngine.Position.Move move1 = path.remove(0);
        if (!move1.equals(move) || path.isEmpty()) {
          it.remove();
        }
      }
      engine.applyMove(position, move);
      // No path left means the chain is complete; otherwise the same player must play the next hop
      // taken from capturePaths.
      if (capturePaths.isEmpty()) {
        capturePaths = null;
        captureInitPosition = null;
        // switch turn
        turn = 1 - turn;
        engine.clearCaptured(position);
        engine.crownKings(position);
      }
      kingOnlyMovesCount = 0;
    }
    addTransition(transition);
    moveCache = null;
    return true;
  }

  public int getTurn() {
    return turn;
  }

  public boolean isGameOver() {
    // Check if 25 moves rule applied
    if (isCheck25MovesRule()) return true;
    // Check for 3 equal positions
    if (isCheck3EqualsPositions()) return true;
    // Check only kings
    if (isCheck2OnlyKings() && !contract.hasOption(CheckContract.OP_LOOSER)) return true;
    // Check if the current turn player does not have moves
    Collection<CheckEngine.Position.Move> transitions =  getValidTransitions();
    if (transitions.isEmpty()) return true;
    return false;
  }

  public boolean isCheck25MovesRule() {
    return kingOnlyMovesCount>=25;
  }

  /**
   * Replays every recorded transition on a fresh machine and counts each board string paired with
   * the color to move; any key reaching three, the current one included, means repetition. The
   * replay runs on every call, so its cost grows with game length.
   */
  public boolean isCheck3EqualsPositions() {
    CheckStateMachine replay = new CheckStateMachine();
    replay.init(contract, playerNum);
    // This local is the replay's board, changed in place by each replayed move.
    CheckEngine.Position position = replay.position;
    Map<String, Integer> positions = new HashMap<String, Integer>();
    for (Object transition : transitions) {
      CheckEngine.Position.Move move = (CheckEngine.Position.Move) transition;
      // The mover is read from the piece on the source cell before the move is applied.
      int pieceColor = CheckEngine.Position.getPieceColor(position.getValue(move.from));
      // Now let's get this state positions
      String stateKey = position.toString() + "-" + pieceColor;
      Integer count = positions.get(stateKey);
      if (count==null) {
        count = 1;
      } else {
        count = count+1;
      }
      positions.put(stateKey, count);
      if (count>=3) return true;
      replay.applyTransition(move);
    }

    // Check to the current position
    String stateKey = position.toString() + "-" + turn;
    Integer count = positions.get(stateKey);
    if (count==null) {
      count = 1;
    } else {
      count = count+1;
    }
    positions.put(stateKey, count);
    if (count>=3) return true;

    return false;
  }

  /**
   * True only when the board holds exactly one king of each color and no other piece, and the
   * player to move has no capture. Example: kings K, k, k set the second k's flag back to false,
   * so it returns false.
   */
  public boolean isCheck2OnlyKings() {
    boolean whiteKingFound = false;
    boolean blackKingFound = false;
    for (int k=0;k<position.size*position.size;k++) {
      byte bits = position.getValue(k);
      if(bits!=0) {
        if (!CheckEngine.Position.isKing(bits)) {
          whiteKingFound = false;
          blackKingFound = false;
          break;
        }
        if (CheckEngine.Position.getPieceColor(bits)==0) {
          if (whiteKingFound) {
            whiteKingFound = false;
            break;
          } else whiteKingFound = true;
          } else {
          if (blackKingFound) {
            blackKingFound = false;
            break;
          } else blackKingFound = true;
          }
      }
    }
    if (!whiteKingFound || !blackKingFound) return false;
    // Now check if there is a capture move
    boolean hasCapture = false;
    List<?> moves = getValidMovesAndPaths();
    Iterator<?> it = moves.iterator();
    // A capture exists exactly when the first entry is a path list, since generateAllMoves never
    // mixes paths and plain moves.
    if (it.hasNext()) {
      Object o = it.next();
      if (o instanceof List<?>) {
        hasCapture = true;
      }
    }
    return !hasCapture;
  }

  public int getWinner() {
    // -1 marks a draw. Otherwise the game ended with the player to move stuck, who loses; with
    // OP_LOOSER that player wins instead. Meaningful only once isGameOver is true.
    if (isCheck25MovesRule() || isCheck2OnlyKings() || isCheck3EqualsPositions()) return -1;
    if (!contract.hasOption(CheckContract.OP_LOOSER)) {
      return 1-turn;
    } else {
      return turn;
    }
  }

  public boolean isValidTransition(Object transition) {
    // A non-Move argument throws ClassCastException; otherwise membership uses Move.equals against
    // the first hops.
    CheckEngine.Position.Move move = (CheckEngine.Position.Move) transition;
    Collection<?> transitions = getValidTransitions();
    return transitions.contains(move);
  }

  /** Returns all valid moves for current player */
  public List<?> getValidMovesAndPaths() {
    // During a chain the live path list is returned, not a copy; otherwise a fresh outer list over
    // the cache is returned, whose inner paths are still shared.
    if (capturePaths!=null) {
      return capturePaths;
    } else {
      if (moveCache==null) {
        moveCache = engine.generateAllMoves(position, turn);
      }
      return new ArrayList<Object>(moveCache);
    }
  }

  public Collection<CheckEngine.Position.Move> getValidTransitions() {
    // A set, so paths that share a first hop yield one transition.
    Collection<CheckEngine.Position.Move> transitions = new HashSet<CheckEngine.Position.Move>();
    List<?> moves = getValidMovesAndPaths();
    for (Object o : moves) {
      CheckEngine.Position.Move move;
      if (o instanceof List<?>) {
        move = (CheckEngine.Position.Move) ((List<?>) o).get(0);
      } else {
        move = (CheckEngine.Position.Move) o;
      }
      transitions.add(move);
    }
    return transitions;
  }

  public int getCapturedPiecesNum(int color) {
    // Starting count of 12 or 20 minus the pieces of that color still on the board; pieces flagged
    // mid-chain still count as present. Example: 9 left on 8x8 gives 3.
    int total = contract.hasOption(CheckContract.OP_LARGE_BOARD)?20:12;
    for (int k=0;k<position.size*position.size;k++) {
      byte bits = position.getValue(k);
      if (bits!=0 && CheckEngine.Position.getPieceColor(bits)==color) {
        total -= 1;
      }
    }
    return total;
  }

  public int getKingPiecesNum(int color) {
    int total = 0;
    for (int k=0;k<position.size*position.size;k++) {
      byte bits = position.getValue(k);
      if (bits!=0 && CheckEngine.Position.getPieceColor(bits)==color
        && CheckEngine.Position.isKing(bits)) {
        total += 1;
      }
    }
    return total;
  }

  public int getMoveNum() {
    // Counts recorded transitions, so each hop of a capture chain counts separately.
    return transitions.size();
  }

  public CheckEngine.Position getPosition() {
    return position;
  }

  public CheckEngine.Position getCaptureInitPosition() {
    return captureInitPosition;
  }

  public void restoreTransientState() {
    // Recreates the transient engine; moveCache is rebuilt lazily on the next move query.
    engine = new CheckEngine(contract);
  }

}
