/*
 * Serializable game-list row with getter/setter pairs, sortable by three column indices: 0 by id,
 * 1 by estimateTime, 2 by avgRating, with the last two falling back to id on ties. Equality,
 * hashing and natural ordering all rest on id alone, so rows with the same id count as the same
 * game whatever their other fields hold.
 */
package base.ui.table;

import base.Const;
import base.game.IGameController;
import base.ui.Sortable;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.io.Serializable;

/**
 * Игровая таблица, содержит в себе игровые данные. 
 *
 */
public class GameRow implements Sortable<GameRow>, Serializable {

    /**
     * Single-bit value, 1 << 7, so it can be combined with other flags by bitwise OR.
     */
    public static final int FLAG_CLUBIS = 128;

    public int id;
    public Const.GameId type;
    public IGameController.State state;
    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    public int playerCount;
    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int avgRating;
    /** Предпологаемое время игры */
    public int estimateTime;
    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int flagMask;

    public String players;

    public boolean allowNewPlayers;

    /**
     * Holds any object; Java serialization of the row only succeeds if this value is itself
     * serializable or null.
     */
    public Object data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlayers() {
        return players;
    }

    public void setPlayers(String players) {
        this.players = players;
    }

    public Const.GameId getType() {
        return type;
    }

    public void setType(Const.GameId type) {
        this.type = type;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    public int getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(int avgRating) {
        this.avgRating = avgRating;
    }

    public int getEstimateTime() {
        return estimateTime;
    }

    public void setEstimateTime(int estimateTime) {
        this.estimateTime = estimateTime;
    }

    public int getFlagMask() {
        return flagMask;
    }

    public void setFlagMask(int flagMask) {
        this.flagMask = flagMask;
    }

    public IGameController.State getState() {
        return state;
    }

    public void setState(IGameController.State state) {
        this.state = state;
    }

    /**
     * Delegates to compareTo with column 0, which compares id without a tie-break, so two rows are
     * equal exactly when their ids match, in step with hashCode.
     */
    public boolean equals(Object obj) {
        if (obj instanceof GameRow) {
            if (compareTo((GameRow) obj) == 0) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        return new Integer(id).hashCode();
    }

    /**
     * Indices 0..2 pick id, estimateTime or avgRating; an index above 2 skips the switch and is
     * ordered by id through the fallback, while a negative index returns 0.
     */
    public int compareTo(GameRow rhs, int fieldIdx) {
        int result = 0;
        switch (fieldIdx) {
            case 0: {
                result = new Integer(id).compareTo(rhs.id);
                break;
            }
            case 1: {
                result = new Integer(estimateTime).compareTo(rhs.estimateTime);
                break;
            }
            case 2: {
                result = new Integer(avgRating).compareTo(rhs.avgRating);
                break;
            }
            default:
                break;
        }
        // Columns above 0 fall back to id on ties, so rows with estimateTime 30 and ids 5 and 9
        // compare negative under column 1.
        if (result == 0 && fieldIdx > 0) {
            result = new Integer(id).compareTo(rhs.id);
        }
        return result;
    }

    public int compareTo(GameRow rhs) {
        return compareTo(rhs, 0);
    }

    public boolean isAllowNewPlayers() {
        return allowNewPlayers;
    }

    public void setAllowNewPlayers(boolean allowNewPlayers) {
        this.allowNewPlayers = allowNewPlayers;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Reports 3, the number of column indices compareTo distinguishes.
     */
    public int getRowCount() {
        return 3;
    }

}
