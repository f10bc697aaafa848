/*
 * Plays Reversi on a square board stored row-major in one int array, where 0 is empty, BLACK is 1
 * and WHITE is 2. init sizes the board from the contract and seeds the centre. applyTransition
 * then takes a cell index, checks it with isPossibleMove, flips the cells listed by
 * getAffectedCells and hands over the turn, which stays with the mover when the opponent has no
 * reply. The turn field is shared state read by every move check, so each check answers for the
 * side to move. The score and the winner are found by scanning the cells.
 */
package base.game.reversi;

import base.game.StateMachine;

public class RevStateMachine
        extends StateMachine<RevContract>
{
    public static final int BLACK = 1;
    public static final int WHITE = 2;

    /**
     * Board side length, 8 or 10. init must run before any other method, since cells stays null
     * until then.
     */
    private transient int size;
    private transient boolean anti;
    /**
     * 0 when black is to move, 1 when white is. It is toggled with 1 - turn, and its value also
     * serves as the winner index.
     */
    private transient int turn;
    /**
     * Cell (x, y) is at index y * size + x, so on 8x8 the cell (3, 4) is index 35.
     */
    private transient int[] cells;

    @Override
    public void init(final RevContract contract, final int playersCount)
    {
        super.init(contract, playersCount);
        size = contract.isLarge() ? 10 : 8;
        anti = contract.isAnti();
        // Starts zeroed, so every cell is empty, then the four centre cells are seeded diagonally:
        // on 8x8, white goes to (3,3) and (4,4) and black to (4,3) and (3,4).
        cells = new int[size * size];
        set(size / 2 - 1, size / 2 - 1, WHITE);
        set(size / 2, size / 2 - 1, BLACK);
        set(size / 2 - 1, size / 2, BLACK);
        set(size / 2, size / 2, WHITE);
    }

    /**
     * Callers must keep x and y within 0..size-1, because the index is computed directly with no
     * range check.
     */
    public int get(int x, int y)
    {
        return cells[y * size + x];
    }

    public void set(int x, int y, int num)
    {
        cells[y * size + x] = num;
    }

    @Override
    public boolean applyTransition(Object transition)
    {
        // The transition must be an Integer cell index; on 8x8, for example, 19 decodes below to x
        // = 3 and y = 2.
        int num = (Integer) transition;
        int x, y;
        boolean res;
        // do-while(false) lets each rejection break to the single exit, which records only
        // accepted moves.
        do
        {
            if (num < 0 || num >= size * size)
            {
                res = false;
                break;
            }
            x = num % size;
            y = num / size;
            if (!isPossibleMove(x, y))
            {
                res = false;
                break;
            }
            // isPossibleMove has already accepted the cell, so null here would mean nothing flips,
            // and the move is refused.
            int[] nums = getAffectedCells(x, y);
            if (nums == null)
            {
                res = false;
                break;
            }
            // The placed counter and every flipped cell take the mover's colour.
            int v = turn == 0 ? BLACK : WHITE;
            set(x, y, v);
            for (int i = 0; i < nums.length; i++)
            {
                cells[nums[i]] = v;
            }
            // The toggle must happen before hasAnyMove, which tests moves for whoever turn names.
            turn = 1 - turn;
            // the opponent has no move, so the turn passes back
            if (!hasAnyMove())
            {
                turn = 1 - turn;
            }
            res = true;
        } while (false);
        // Only moves that changed the board join the history that getMoveNum counts.
        if (res)
        {
            addTransition(transition);
        }
        return res;
    }

    /**
     * Tests whether the side to move may play at (x, y). The cell must be empty, and at least one
     * of the eight rays from it must cross one or more opponent counters and end on the mover's
     * own counter. The method returns on the first ray that qualifies.
     */
    public boolean isPossibleMove(int x, int y)
    {
        // check if cell is occupied
        if (get(x, y) != 0) return false;
        // determine colors
        int v1, v2;
        if (turn == 0)
        {
            v1 = BLACK;
            v2 = WHITE;
        } else
        {
            v1 = WHITE;
            v2 = BLACK;
        }
        // determine if there are enemy counters into right direction
        int r = 0;
        // Each ray keeps a state: 0 means nothing seen yet, 1 means at least one opponent counter
        // seen, and 2 means those were closed by an own counter. An own counter right next to the
        // cell, an empty cell or the board edge ends the ray below 2. For example, black playing
        // (2,3) with white at (3,3) and black at (4,3) reaches 2 here.
        int tmp = x + 1;
        while (tmp < size)
        {
            int g = get(tmp, y);
            if (g == v1)
            {
                if (r != 0) r = 2;
                break;
            }
            if (g != v2) break;
            if (r == 0) r = 1;
            tmp++;
        }
        if (r == 2) return true;
        // determine if there are enemy counters into left direction
        int l = 0;
        tmp = x - 1;
        while (tmp >= 0)
        {
            int g = get(tmp, y);
            if (g == v1)
            {
                if (l != 0) l = 2;
                break;
            }
            if (g != v2) break;
            if (l == 0) l = 1;
            tmp--;
        }
        if (l == 2) return true;
        // determine if there are enemy counters into up direction
        int u = 0;
        tmp = y - 1;
        while (tmp >= 0)
        {
            int g = get(x, tmp);
            if (g == v1)
            {
                if (u != 0) u = 2;
                break;
            }
            if (g != v2) break;
            if (u == 0) u = 1;
            tmp--;
        }
        if (u == 2) return true;
        // determine if there are enemy counters into down direction
        int d = 0;
        tmp = y + 1;
        while (tmp < size)
        {
            int g = get(x, tmp);
            if (g == v1)
            {
                if (d != 0) d = 2;
                break;
            }
            if (g != v2) break;
            if (d == 0) d = 1;
            tmp++;
        }
        if (d == 2) return true;
        // determine if there are enemy counters into down-right direction
        int dr = 0;
        // Diagonal rays step the same offset tmp on both axes and stop as soon as either
        // coordinate leaves the board.
        tmp = 1;
        while (x + tmp < size && y + tmp < size)
        {
            int g = get(x + tmp, y + tmp);
            if (g == v1)
            {
                if (dr != 0) dr = 2;
                break;
            }
            if (g != v2) break;
            if (dr == 0) dr = 1;
            tmp++;
        }
        if (dr == 2) return true;
        // determine if there are enemy counters into up-right direction
        int ur = 0;
        tmp = 1;
        while (x + tmp < size && y - tmp >= 0)
        {
            int g = get(x + tmp, y - tmp);
            if (g == v1)
            {
                if (ur != 0) ur = 2;
                break;
            }
            if (g != v2) break;
            if (ur == 0) ur = 1;
            tmp++;
        }
        if (ur == 2) return true;
        // determine if there are enemy counters into down-left direction
        int dl = 0;
        tmp = 1;
        while (x - tmp >= 0 && y + tmp < size)
        {
            int g = get(x - tmp, y + tmp);
            if (g == v1)
            {
                if (dl != 0) dl = 2;
                break;
            }
            if (g != v2) break;
            if (dl == 0) dl = 1;
            tmp++;
        }
        if (dl == 2) return true;
        // determine if there are enemy counters into up-left direction
        int ul = 0;
        tmp = 1;
        while (x - tmp >= 0 && y - tmp >= 0)
        {
            int g = get(x - tmp, y - tmp);
            if (g == v1)
            {
                if (ul != 0) ul = 2;
                break;
            }
            if (g != v2) break;
            if (ul == 0) ul = 1;
            tmp++;
        }
        if (ul == 2) return true;
        // this is not valid move
        return false;
    }

    /**
     * Lists the indices of the cells that playing (x, y) would flip for the side to move, or
     * returns null when the cell is occupied or nothing flips. It walks the same eight rays as
     * isPossibleMove but never stops early, so flips from every closing ray are collected.
     */
    public int[] getAffectedCells(int x, int y)
    {
        // check if cell is occupied
        if (get(x, y) != 0) return null;
        // A ray passes at most size - 1 cells, so the per-ray buffer s of length size cannot
        // overflow. The main store res holds every board cell, which is more than any move can
        // flip.
        int cnt = 0;
        // temporary store for affected cells
        int[] s = new int[size];
        // main store for affected cells
        int[] res = new int[size * size];
        // determine colors
        int v1, v2;
        if (turn == 0)
        {
            v1 = BLACK;
            v2 = WHITE;
        } else
        {
            v1 = WHITE;
            v2 = BLACK;
        }
        int tmp, g, t;
        // determine if there are enemy counters into right direction
        int r = 0;
        t = 0;
        tmp = x + 1;
        while (tmp < size)
        {
            g = get(tmp, y);
            if (g == v1)
            {
                if (r != 0) r = 2;
                break;
            }
            if (g != v2) break;
            if (r == 0) r = 1;
            // Cells are buffered before it is known whether the ray closes. t is reset for each
            // ray, so the cells of a ray that never reaches state 2 are dropped.
            s[t++] = y * size + tmp;
            tmp++;
        }
        // Following the earlier example on 8x8, black playing (2,3) buffers index 27 for the white
        // counter at (3,3) and copies it into res.
        if (r == 2)
        {
            System.arraycopy(s, 0, res, cnt, t);
            cnt += t;
        }
        // determine if there are enemy counters into left direction
        int l = 0;
        t = 0;
        tmp = x - 1;
        while (tmp >= 0)
        {
            g = get(tmp, y);
            if (g == v1)
            {
                if (l != 0) l = 2;
                break;
            }
            if (g != v2) break;
            if (l == 0) l = 1;
            s[t++] = y * size + tmp;
            tmp--;
        }
        if (l == 2)
        {
            System.arraycopy(s, 0, res, cnt, t);
            cnt += t;
        }
        // determine if there are enemy counters into up direction
        int u = 0;
        t = 0;
        tmp = y - 1;
        while (tmp >= 0)
        {
            g = get(x, tmp);
            if (g == v1)
            {
                if (u != 0) u = 2;
                break;
            }
            if (g != v2) break;
            if (u == 0) u = 1;
            s[t++] = tmp * size + x;
            tmp--;
        }
        if (u == 2)
        {
            System.arraycopy(s, 0, res, cnt, t);
            cnt += t;
        }
        // determine if there are enemy counters into down direction
        int d = 0;
        t = 0;
        tmp = y + 1;
        while (tmp < size)
        {
            g = get(x, tmp);
            if (g == v1)
            {
                if (d != 0) d = 2;
                break;
            }
            if (g != v2) break;
            if (d == 0) d = 1;
            s[t++] = tmp * size + x;
            tmp++;
        }
        if (d == 2)
        {
            System.arraycopy(s, 0, res, cnt, t);
            cnt += t;
        }
        // determine if there are enemy counters into down-right direction
        int dr = 0;
        t = 0;
        tmp = 1;
        while (x + tmp < size && y + tmp < size)
        {
            g = get(x + tmp, y + tmp);
            if (g == v1)
            {
                if (dr != 0) dr = 2;
                break;
            }
            if (g != v2) break;
            if (dr == 0) dr = 1;
            // Diagonal indices use the same x + y * size layout as get and set.
            s[t++] = x + tmp + (y + tmp) * size;
            tmp++;
        }
        if (dr == 2)
        {
            System.arraycopy(s, 0, res, cnt, t);
            cnt += t;
        }
        // determine if there are enemy counters into up-right direction
        int ur = 0;
        t = 0;
        tmp = 1;
        while (x + tmp < size && y - tmp >= 0)
        {
            g = get(x + tmp, y - tmp);
            if (g == v1)
            {
                if (ur != 0) ur = 2;
                break;
            }
            if (g != v2) break;
            if (ur == 0) ur = 1;
            s[t++] = x + tmp + (y - tmp) * size;
            tmp++;
        }
        if (ur == 2)
        {
            System.arraycopy(s, 0, res, cnt, t);
            cnt += t;
        }
        // determine if there are enemy counters into down-left direction
        int dl = 0;
        t = 0;
        tmp = 1;
        while (x - tmp >= 0 && y + tmp < size)
        {
            g = get(x - tmp, y + tmp);
            if (g == v1)
            {
                if (dl != 0) dl = 2;
                break;
            }
            if (g != v2) break;
            if (dl == 0) dl = 1;
            s[t++] = x - tmp + (y + tmp) * size;
            tmp++;
        }
        if (dl == 2)
        {
            System.arraycopy(s, 0, res, cnt, t);
            cnt += t;
        }
        // determine if there are enemy counters into up-left direction
        int ul = 0;
        t = 0;
        tmp = 1;
        while (x - tmp >= 0 && y - tmp >= 0)
        {
            g = get(x - tmp, y - tmp);
            if (g == v1)
            {
                if (ul != 0) ul = 2;
                break;
            }
            if (g != v2) break;
            if (ul == 0) ul = 1;
            s[t++] = x - tmp + (y - tmp) * size;
            tmp++;
        }
        if (ul == 2)
        {
            System.arraycopy(s, 0, res, cnt, t);
            cnt += t;
        }
        // allocate array of affected cells
        if (cnt != 0)
        {
            // Trims res to the cnt entries actually filled, so callers can loop over the array's
            // full length.
            int[] r2 = new int[cnt];
            System.arraycopy(res, 0, r2, 0, cnt);
            return r2;
        } else
        {
            return null;
        }
    }

    /**
     * Scans cells in index order for the side named by turn and stops at the first legal one; a
     * full scan makes size * size calls to isPossibleMove.
     */
    private boolean hasAnyMove()
    {
        for (int i = 0; i < size * size; i++)
        {
            if (isPossibleMove(i % size, i / size)) return true;
        }
        return false;
    }

    public int getTurn()
    {
        return turn;
    }

    public boolean isGameOver()
    {
        // After applyTransition, true means both sides are stuck, since a stuck opponent has
        // already given the turn back.
        return !hasAnyMove();
    }

    public int getNumWhites()
    {
        int res = 0;
        for (int i = 0; i < size * size; i++)
        {
            // Counts white counters across the whole board; empty cells count for neither side.
            if (cells[i] == WHITE) res++;
        }
        return res;
    }

    public int getNumBlacks()
    {
        int res = 0;
        for (int i = 0; i < size * size; i++)
        {
            if (cells[i] == BLACK) res++;
        }
        return res;
    }

    public int getMoveNum()
    {
        // Rejected transitions are never added, so this counts accepted moves only.
        return transitions.size();
    }

    // -1 for a draw; in anti mode the player with fewer counters wins
    public int getWinner()
    {
        // Returns 0 for black and 1 for white, matching turn. For example, 40 black against 24
        // white gives 0 normally and 1 in anti mode.
        int numBlacks = getNumBlacks();
        int numWhites = getNumWhites();
        if (numBlacks == numWhites) return -1;
        if (!anti)
        {
            if (numBlacks > numWhites) return 0;
            else return 1;
        } else
        {
            if (numBlacks < numWhites) return 0;
            return 1;
        }
    }
}
