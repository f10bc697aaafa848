/*
 * Serializable tournament-list row with getter/setter pairs, sortable by four column indices that
 * chain into one another on ties. Column 0 orders by start date, column 1 by game type, name,
 * start date and uid, and columns 2 and 3 by subscriber count or state before falling back to
 * column 0. Equality and hashing depend only on uid, so compareTo can return non-zero for rows
 * that equals treats as equal.
 */
package base.ui.table;

import base.Const;
import base.ITournamentManager;
import base.ui.Sortable;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.io.Serializable;
import java.util.Date;

/**
 * Класс содержащий линию в таблице турниров
 *
 */
public class TournamentRow implements Sortable<TournamentRow>, Serializable {

    /**
     * Identity of the row: the sole input to equals and hashCode, and the last tie-breaker of
     * column 1.
     */
    public long uid;

    /** Тип игры по которой идёт турнир */
    public Const.GameId gameType;

    /** Имя турнира */
    public String name;

    /** Описание турнира */
    public String description;

    /** Турнирная система */
    public String system;

    /** Дата начала турнира */
    public Date startDate;

    /** Количество подписавшихся на турнир игроков */
    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int subscriberCount;

    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int maxSubscribers;

    @StreamBindingAnnotation(streamType = TypeBinding.USHORT)
    public int minSubscribers;

    /** Состояние турнира */
    public ITournamentManager.State state;

    public int gameFlags;

    public String medalName;

    public int clubis;

    /**
     * Leaves every field at its default, so startDate, gameType, name and state stay null until
     * set, and compareTo throws NullPointerException when it reaches a null one.
     */
    public TournamentRow() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Const.GameId getGameType() {
        return gameType;
    }

    public void setGameType(Const.GameId gameType) {
        this.gameType = gameType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public int getSubscriberCount() {
        return subscriberCount;
    }

    public void setSubscriberCount(int subscriberCount) {
        this.subscriberCount = subscriberCount;
    }

    public ITournamentManager.State getState() {
        return state;
    }

    public void setState(ITournamentManager.State state) {
        this.state = state;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMaxSubscribers() {
        return maxSubscribers;
    }

    public void setMaxSubscribers(int maxSubscribers) {
        this.maxSubscribers = maxSubscribers;
    }

    public int getMinSubscribers() {
        return minSubscribers;
    }

    public void setMinSubscribers(int minSubscribers) {
        this.minSubscribers = minSubscribers;
    }

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public int getGameFlags() {
        return gameFlags;
    }

    public void setGameFlags(int gameFlags) {
        this.gameFlags = gameFlags;
    }

    public int getClubis() { return clubis; }

    public void setClubis(int clubis) { this.clubis = clubis; }

    /**
     * Ties cascade: column 2 or 3 falls to column 0, which falls to column 1, ending at uid.
     * Example: two rows with 12 subscribers each and start dates one day apart, sorted on column
     * 2, are ordered by date, the earlier first. Indices outside 0..3 return 0.
     */
    public int compareTo(TournamentRow rhs, int fieldIdx) {
        int result = 0;

        switch (fieldIdx) {
            case 0: { // Дата
                // A date tie hands the whole decision to column 1, whose own date step ties again
                // and moves on to uid.
                if ((result = startDate.compareTo(rhs.startDate)) == 0) {
                    return compareTo(rhs, 1);
                }
                break;
            }
            case 1: { // Тип и наименование
                if ((result = gameType.compareTo(rhs.gameType)) == 0) {
                    result = name.compareTo(rhs.name);
                }
                if (result == 0) {
                    result = startDate.compareTo(rhs.startDate);
                }
                if (result == 0) {
                    result = new Long(uid).compareTo(rhs.uid);
                }
                break;
            }
            case 2: { // Количество участников
                if ((result = new Integer(subscriberCount).compareTo(rhs.subscriberCount)) == 0) {
                    return compareTo(rhs, 0);
                }
                break;
            }
            case 3: { //Состояние
                // Ordering follows State's own compareTo; on a tie the rows fall back to date
                // order.
                if ((result = state.compareTo(rhs.state)) == 0) {
                    return compareTo(rhs, 0);
                }
                break;
            }
        }

        return result;
    }

    /**
     * Reports 4, matching the column indices 0..3 handled by compareTo.
     */
    public int getRowCount() {
        return 4;
    }

    public int compareTo(TournamentRow rhs) {
        return compareTo(rhs, 0);
    }

    public int hashCode() {
        return new Long(uid).hashCode();
    }

    /**
     * Only uid is compared; name, date and every other field are ignored.
     */
    public boolean equals(Object obj) {
        if (obj instanceof TournamentRow) {
            return ((TournamentRow) obj).uid == uid;
        }
        return false;
    }

}
