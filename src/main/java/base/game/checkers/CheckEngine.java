/*
 * Generates and applies checkers moves on a square board stored as one byte per cell, with the
 * contract's option bits choosing board size, layout, king range, capture directions and crowning.
 * generateAllMoves scans the player's pieces, collecting single steps and, through a depth-first
 * search on copied positions, full capture paths; when any capture exists only the paths are
 * returned, so the result is either a list of Move or a list of Move lists. Captured pieces are
 * only flagged during a path and stay on the board as blockers until clearCaptured removes them.
 * Color 0 starts on the low rows and advances to higher rows; color 1 does the opposite.
 */
package base.game.checkers;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckEngine {
  private CheckContract contract;

  public CheckEngine(CheckContract contract) {
    this.contract = contract;
  }

  /**
   * Places 12 pieces per side on 8x8, or 20 on 10x10: color 0 fills cell indexes from the start,
   * color 1 takes the mirrored index from the end, so the two sides are point-symmetric.
   */
  public Position getInitPosition() {
    boolean largeBoard = contract.hasOption(CheckContract.OP_LARGE_BOARD);
    boolean spanishBoard = contract.hasOption(CheckContract.OP_SPANISH_BOARD);
    Position position = new Position(largeBoard?10:8);
    int step;
    int rowNumber;
    int rowNumberNew;
    // sum walks the playable cells; the Spanish layout starts on column 1 instead of column 0.
    int sum = spanishBoard?1:0;
    for (step=0;step<(largeBoard?20:12);step++) {
      position.setValue(sum, Position.PIECE);
      position.setValue(position.size*position.size-sum-1, (byte) (Position.PIECE | Position.COLOR));
      rowNumber = sum/position.size;
      sum += 2;
      rowNumberNew = sum/position.size;
      // Crossing into a new row flips the parity. Example, 8x8 standard: sum goes 0, 2, 4, 6, then
      // 8 lands in row 1, so it becomes 9 and row 1 uses 9, 11, 13, 15; then 17 lands in row 2 and
      // becomes 16.
      if (rowNumber!=rowNumberNew) {
        // If we moved to the next row
        if (!spanishBoard) {
          if (rowNumberNew%2==1) {
            sum += 1;
          } else {
            sum -= 1;
          }
        } else {
          // The Spanish layout shifts the opposite way: 1, 3, 5, 7, then 9 becomes 8 for row 1,
          // and 16 becomes 17 for row 2.
          if (rowNumberNew%2==1) {
            sum -= 1;
          } else {
            sum += 1;
          }
        }
      }
    }
    return position;
  }

  public void applyMove(Position position, Position.Move move) {
    // Crowning during the move is on unless OP_DONT_CROWN_ON_CAPTURE is set; since collectCaptures
    // also uses this, without that option a man reaching the far row mid-path goes on capturing as
    // a king.
    position.applyMove(move, !contract.hasOption(CheckContract.OP_DONT_CROWN_ON_CAPTURE));
  }

  public void crownKings(Position position) {
    position.crownKings();
  }

  public void clearCaptured(Position position) {
    position.clearCaptured();
  }

  /** Generates a movement list of a particular piece defined by its initial location on the board. */
  public List<?> generateMovesForPiece(Position position, int cellNumber) {
    // An empty cell yields an empty list; otherwise all moves of the piece's color are generated
    // first, so a mandatory capture by another piece leaves this piece with no moves.
    byte bits = position.getValue(cellNumber);
    if (bits == 0) return new ArrayList<Object>();
    List<?> moves = generateAllMoves(position, Position.getPieceColor(bits));
    filterMovesForPiece(moves, cellNumber);
    return moves;
  }

  /**
   * Removes in place every entry not starting at cellNumber; a capture path is judged by its first
   * hop, a plain Move by itself.
   */
  public void filterMovesForPiece(List<?> moves, int cellNumber) {
    Iterator<?> it =  moves.iterator();
    while (it.hasNext()) {
      Object move = it.next();
      if (move instanceof List<?>) {
        move = ((List<?>)move).get(0);
      }

      if (((Position.Move)move).from != cellNumber) {
        it.remove();
      }
    }
  }

  /** Generates all moves for a given player (color) */
  public List<?> generateAllMoves(Position position, int color) {
    // Raw List so it can be returned through the List<?> result; each element is a path, itself a
    // list of hops.
    List<?> captureMoves = new ArrayList<List<Position.Move>>();
    List<Position.Move> moves = new ArrayList<Position.Move>();

    // Cells are scanned in index order, so moves and paths come out ordered by the position of
    // their piece.
    for (int k=0;k<position.size*position.size;k++) {
      byte bits = position.getValue(k);
      if (bits!=0 && Position.getPieceColor(bits)==color) {
        // Step moves are only collected while no capture has been found
        if (captureMoves.isEmpty()) {
          // This list is returned only when no capture exists, so collecting it after a capture is
          // found would be wasted work.
          addPieceStepOnlyMoves(moves, position, k);
        }

        List<Position.Move> moves1 = new ArrayList<Position.Move>();
        // addPieceMoves yields only capture hops; the search starts only if this piece can capture
        // at all.
        addPieceMoves(moves1, position, k);
        if (!moves1.isEmpty()) {
          collectCaptures(position, moves1, new ArrayList<Position.Move>(), (List<List<Position.Move>>) captureMoves);
        }
      }
    }
    // Captures are mandatory: once any path exists, the plain step list is discarded.
    if (captureMoves.isEmpty()) {
      return moves;
    }
    // With OP_MAX_CAPTURE, keep only the paths capturing the most pieces
    if (contract.hasOption(CheckContract.OP_MAX_CAPTURE)) {
      // Path length counts hops, one captured piece each. Example: lengths 1, 3 and 3 give max 3,
      // leaving the two three-hop paths.
      int max = 0;
      for (List<?> moves1 : (List<List<?>>) captureMoves) {
        if (moves1.size()>max) max = moves1.size();
      }
      for (Iterator<?> it = captureMoves.iterator();it.hasNext();) {
        List<?> moves1 = (List<?>)it.next();
        if (moves1.size()<max) it.remove();
      }
    }
    return captureMoves;
  }

  /**
   * Depth-first search over capture chains: each hop is applied to a fresh copy, so sibling
   * branches never see each other's changes. A path is recorded only when its landing cell offers
   * no further capture, so every stored path is maximal; the captured piece stays flagged on the
   * copy, which stops it from being jumped twice.
   */
  private void collectCaptures(Position position, List<Position.Move> moves,
                               List<Position.Move> path, List<List<Position.Move>> results) {
    for (Position.Move move : moves) {
      if (!move.isCapture) continue;
      Position position1 = new Position(position);
      applyMove(position1, move);
      // The same piece continues from its landing cell.
      int newFrom = move.to;
      List<Position.Move> path1 = new ArrayList<Position.Move>(path);
      path1.add(move);
      List<Position.Move> moves1 = new ArrayList<Position.Move>();
      addPieceMoves(moves1, position1, newFrom);
      if (!moves1.isEmpty()) {
        collectCaptures(position1, moves1, path1, results);
      } else {
        results.add(path1);
        // Now crown kings
        crownKings(position1);
      }
    }
  }

  /**
   * A man steps only forward, row +1 for color 0 and -1 for color 1; a king tries all four
   * diagonals.
   */
  private void addPieceStepOnlyMoves(List<Position.Move> moves, Position position, int from) {
    byte bits = position.getValue(from);
    if (bits==0) {
      return;
    }
    boolean isKing = Position.isKing(bits);
    if (!isKing) {
      int direction = Position.getPieceColor(bits)==0?1:-1;
      addFieldStepMoves(moves, position, from, bits, 1, direction);
      addFieldStepMoves(moves, position, from, bits, -1, direction);
    } else {
      addFieldStepMoves(moves, position, from, bits, -1, -1);
      addFieldStepMoves(moves, position, from, bits, -1, 1);
      addFieldStepMoves(moves, position, from, bits, 1, -1);
      addFieldStepMoves(moves, position, from, bits, 1, 1);
    }
  }

  private void addFieldStepMoves(List<Position.Move> moves, Position position, int from,
                                 byte bits, int dirX, int dirY) {
    // Column and row are bounds-checked separately below, so a diagonal never wraps into the next
    // row of the flat array.
    int fromColumn = position.getX(from);
    int fromRow = position.getY(from);
    boolean isKing = Position.isKing(bits);
    int col = fromColumn+dirX;
    int row = fromRow+dirY;
    // Without OP_ENGLISH_KING a king flies: every empty cell along the diagonal up to the first
    // piece or the edge is a move. Example on 8x8: a king at column 2, row 2 with direction (1,1)
    // and an empty diagonal adds (3,3) through (7,7), five moves.
    if (isKing && !contract.hasOption(CheckContract.OP_ENGLISH_KING)) {
      while (row>=0 && row<position.size && col>=0 && col<position.size && position.getValue(col, row)==0) {
        moves.add(new Position.Move(from, position.getCell(col, row), false));
        col += dirX; row += dirY;
      }
    } else {
      // Men and English kings move exactly one cell, and only onto an empty one.
      if  (!(row>=0 && row<position.size && col>=0 && col<position.size && position.getValue(col, row)==0)) {
        return;
      }
      moves.add(new Position.Move(from, position.getCell(col,row), false));
    }
  }

  /**
   * Adds only capture hops, never plain steps.
   */
  private void addPieceMoves(List<Position.Move> moves, Position position, int from) {
    byte bits = position.getValue(from);
    if (bits==0) {
    return;
    }
    boolean isKing = Position.isKing(bits);
    if (!isKing) {
      // Forward direction
      int direction = Position.getPieceColor(bits)==0?1:-1;
      addPieceCaptureMoves(moves, position, from, bits, -1, direction);
      addPieceCaptureMoves(moves, position, from, bits, 1, direction);
      // If no backward captures - stop here
      if (contract.hasOption(CheckContract.OP_CAPTURE_FORWARD_ONLY)) return;
      addPieceCaptureMoves(moves, position, from, bits, -1, -direction);
      addPieceCaptureMoves(moves, position, from, bits, 1, -direction);
    } else {
      // Kings capture in all four directions regardless of OP_CAPTURE_FORWARD_ONLY.
      addPieceCaptureMoves(moves, position, from, bits, -1, -1);
      addPieceCaptureMoves(moves, position, from, bits, -1, 1);
      addPieceCaptureMoves(moves, position, from, bits, 1, -1);
      addPieceCaptureMoves(moves, position, from, bits, 1, 1);
    }
  }

  private void addPieceCaptureMoves(List<Position.Move> moves, Position position, int from,
                                    byte bits, int dirX, int dirY) {
    // Finds at most one capturable piece in one diagonal direction and adds each legal landing
    // cell beyond it.
    int fromColumn = position.getX(from);
    int fromRow = position.getY(from);
    int fromColor = Position.getPieceColor(bits);
    boolean isKing = Position.isKing(bits);
    int col = fromColumn+dirX;
    int row = fromRow+dirY;
    byte bits1;

    if (isKing && !contract.hasOption(CheckContract.OP_ENGLISH_KING)) {
      // A flying king skips empty cells up to the first piece
      while (row>=0 && row<position.size && col>=0 && col<position.size && position.getValue(col, row)==0) {
        col += dirX; row += dirY;
      }
    }
    // Running off the board before meeting a piece means there is nothing to capture this way.
    if  (!(row>=0 && row<position.size && col>=0 && col<position.size)) {
      return;
    }

    // The first piece met must be an opponent not already flagged in this path; a flagged piece
    // also blocks the line, so a king cannot jump over it to reach a farther piece.
    if  ((bits1=position.getValue(col, row))==0 || fromColor==Position.getPieceColor(bits1) ||
        Position.isCaptured(bits1)) {
      return;
    }
    // Landing starts on the cell just beyond the captured piece.
    col += dirX;
    row += dirY;
    // A flying king may land on any empty cell beyond until blocked, each added as a separate
    // capture move.
    if (isKing && !contract.hasOption(CheckContract.OP_ENGLISH_KING)) {
      while (row>=0 && row<position.size && col>=0 && col<position.size && position.getValue(col, row)==0) {
        moves.add(new Position.Move(from, position.getCell(col,row), true));
        col += dirX;
        row += dirY;
      }
    } else {
      // Example: a man at (2,2) with an opponent at (3,3) captures in direction (1,1) only if
      // (4,4) is on the board and empty.
      if  (!(row>=0 && row<position.size && col>=0 && col<position.size && position.getValue(col, row)==0)) {
        return;
      }
      moves.add(new Position.Move(from, position.getCell(col,row), true));
    }
  }

  /**
   * Row-major board of size*size cells, where cell index = row*size + col; each byte combines the
   * flag bits below, and zero means empty.
   */
  public static class Position implements Serializable {
    public static final byte PIECE = 1;
    public static final byte COLOR = 2;
    public static final byte KING = 4;
    public static final byte CAPTURED = 8;

    public byte[] cells;
    /**
     * Marked to be streamed as an unsigned byte.
     */
    @StreamBindingAnnotation(streamType= TypeBinding.UBYTE)
    public int size;

    /**
     * Leaves cells null and size zero; both must be filled before any other method is called.
     */
    public Position() {
    }

    public Position(int size) {
      this.size = size;
      cells = new byte[size*size];
    }

    /**
     * Cloning a byte array copies every element, so changes to the copy leave the source board
     * unchanged.
     */
    public Position(Position position) {
      this.size = position.size;
      cells = position.cells.clone();
    }

    /**
     * Has no bounds check: a col outside 0..size-1 addresses a neighboring row, so callers check
     * col and row first.
     */
    public byte getValue(int col, int row) {
      return cells[row*size+col];
    }
    public byte getValue(int cellNumber) {
      return cells[cellNumber];
    }
    public void setValue(int cellNumber, byte value) {
      cells[cellNumber] = value;
    }

    /**
     * Example on 8x8: cell 19 is column 3, row 2.
     */
    public int getX(int cellNumber) {
      return cellNumber%size;
    }
    public int getY(int cellNumber) {
      return cellNumber/size;
    }
    public int getCell(int col, int row) {
      return row*size + col;
    }

    /**
     * Tests only the PIECE bit.
     */
    public static boolean isEmptyField(byte bits) {
      if ((bits & PIECE)==0) return true; else return false;
    }
    /**
     * Returns the COLOR bit as 0 or 1.
     */
    public static int getPieceColor(byte bits) {
      return (bits>>1) & 1;
    }
    public static boolean isKing(byte bits) {
      if ((bits & KING)!=0) return true; else return false;
    }
    public static boolean isCaptured(byte bits) {
      if ((bits & CAPTURED)!=0) return true; else return false;
    }

    /**
     * For a capture, walks the diagonal from the cell after from towards to, flags the first
     * occupied cell CAPTURED instead of clearing it, and returns its index; non-captures return
     * -1. Example on 8x8: from 10 (2,1) to 28 (4,3) checks only cell 19 (3,2).
     */
    public int applyMove(Move move, boolean doCrown) {
      int captureCell = -1;
      if (move.isCapture) {
        int fromCol = move.from%size;
        int fromRow = move.from/size;
        int toCol = move.to%size;
        int toRow = move.to/size;
        int panX = fromCol>toCol?-1:1;
        int panY = fromRow>toRow?-1:1;
        fromCol += panX;
        fromRow += panY;
        // Only the column is compared; the row advances in step because moves are diagonal.
        while (fromCol != toCol) {
          captureCell = fromRow*size+fromCol;
          if (cells[captureCell]!=0) {
            // This piece is captured
            cells[captureCell] |= CAPTURED;
            break;
          }
          fromCol += panX;
          fromRow += panY;
        }
      }
      // Now move the piece
      cells[move.to] = cells[move.from];
      cells[move.from] = 0;
      byte bits = cells[move.to];
      // Color 0 is crowned on the last row and color 1 on row 0.
      if (doCrown && !isKing(bits)) {
        int row = move.to/size;
        if ((getPieceColor(bits)==0 && row == size-1) || (getPieceColor(bits)==1) && row==0) {
          // We crowned the king
          cells[move.to] = (byte) (bits | KING);
        }
      }
      return captureCell;
    }


    /**
     * Removes every flagged piece; used once a capture path is finished.
     */
    public void clearCaptured() {
      for (int k=0;k<cells.length;k++) {
        byte bits = cells[k];
        if (Position.isCaptured(bits)) {
          cells[k] = 0;
        }
      }
    }

    /**
     * Crowns any man standing on its far row, which covers pieces that reached it while crowning
     * was off.
     */
    public void crownKings() {
      for (int k=0;k<cells.length;k++) {
        byte bits = cells[k];
        int row = k/size;
        if (bits!=0 && !Position.isKing(bits) && ((getPieceColor(bits)==0 && row == size-1) ||
            (getPieceColor(bits)==1) && row==0)) {
          cells[k] = (byte) (bits | Position.KING);
        }
      }
    }

    /**
     * One character per cell, with '/' after each row: '.' empty, '*' flagged as captured, K or k
     * for kings and O or o for men of color 0 or 1. The string serves as the board key in
     * repetition checks.
     */
    public String toString() {
      StringBuffer sb = new StringBuffer();
      for (int k=0;k<cells.length;k++) {
        byte bits = cells[k];
        if (isEmptyField(bits)) {
          sb.append('.');
        } else if (isCaptured(bits)) {
          sb.append('*');
        } else if (isKing(bits)) {
          if (getPieceColor(bits)==0)  sb.append('K');
          else sb.append('k');
        } else {
          if (getPieceColor(bits)==0)  sb.append('O');
          else sb.append('o');
        }
        if ((k+1)%size==0) {
          sb.append('/');
        }
      }
      return sb.toString();
    }

    /**
     * One hop between two cell indexes; isCapture tells applyMove to look for a piece between
     * them.
     */
    public static class Move implements Serializable {
      public int from;
      public int to;
      public boolean isCapture;

      public Move() {
      }

      public Move(int from, int to, boolean isCapture) {
        this.from = from;
        this.to = to;
        this.isCapture = isCapture;
      }

      /**
       * Equal moves get equal hashes; different moves may share one, for example from 1 to 2 and
       * from 2 to 1 both give 3.
       */
      public int hashCode() {
        return new Integer(from | to).hashCode();
      }

      public boolean equals(Object object) {
        if (!(object instanceof Move)) return false;
        Move move = (Move) object;
        if (move.from==from && move.to==to && move.isCapture == isCapture) {
          return true;
        } else {
          return false;
        }
      }
    }
  }
}
