/*
 * Holds a game request: its id, a bitmask of flags, a description, a contract, the seated players,
 * and the rank, confidence and role filters that decide whether another player may join.
 * readProperties fills public fields from a Properties source, and isAllowPlayer checks capacity
 * first, then the rank bit, the confidence bit and the role ordinal. Player lookups scan the list
 * for a matching player id. Equality and hash code use the id alone.
 */
package base.game;

import base.Const;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Заявка на игру.
 *
 * @param <C>  Тип контракта
 * @param <P>  Тип игрока
 */
public abstract class Request<C extends Contract, P extends Player> implements Serializable {
    /**
     * Признак турнирной партии
     */
    public static final int TOURNAMENT = 0x01;
    /**
     * Признак приватной партии
     */
    public static final int PRIVATE = 0x02;
    /**
     * Признак невидимости заявки
     */
    public static final int HIDDEN = 0x04;
    /**
     * Признак рейтинговой партии
     */
    public static final int RATED = 0x08;
    /**
     * Признак разрешения Away
     */
    public static final int ALLOW_AWAY = 0x10;

    public static final int SHUFFLE_PLAYERS = 0x20;

    /**
     * Признак возможности переподключения
     */
    public static final int ALLOW_RECONNECT = 0x40;    



    /**
     * Номер заявки
     */
    public int id;
    /**
     * Маска с флажками рейтинговая, приватная, для турнира и т.д.
     */
    public int flagMask;

    /**
     * Заголовок заявки
     */
    public String description;

    /**
     * Контракт, задающий игру
     * @see Contract
     */
    public C contract;    

    /**
     * Игроки данной заявки
     */
    public List<P> players = new ArrayList<P>();

    /**
     * Маска для рангов игроков
     */
    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    public int rankMask;

    /**
     * Bit i allows players whose confidence rank has ordinal i. It is streamed as an unsigned
     * byte, like rankMask and roleFilter.
     */
    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    public int confidenceMask;

    /**
     * Минимальная роль игрока (порядковый номер роли)
     */
    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    public int roleFilter;

    public int initialTime;

    public boolean gameStarted;

    /**
     * Per-player stake that getBank multiplies by the number of seated players.
     */
    public int clubis;

    public Const.GameId gameId;

    /**
     * Walks every public field, including inherited ones, and looks up the key "Request." plus the
     * field name. For example, "Request.initialTime=300" sets initialTime to 300. Any exception
     * while parsing or setting skips only that field, so "Request.initialTime=abc" leaves the
     * field unchanged.
     */
    public void readProperties(Properties properties) {
        try {
            for (Field field : getClass().getFields()) {
                Object value = properties.getProperty("Request." + field.getName());
                try {
                    if (value != null) {
                        if (int.class.equals(field.getType()) ||
                            long.class.equals(field.getType()) ||
                            byte.class.equals(field.getType()) ||
                            short.class.equals(field.getType()) ||
                            Number.class.isAssignableFrom(field.getType())) {

                            // Numeric fields get an Integer parsed from the property text. Other
                            // fields receive the raw String, and the set succeeds only if the
                            // field can hold it.
                            value = Integer.parseInt((String)value);
                        }
                        field.set(this, value);
                    }
                }
                catch (Exception nf) {
                    continue;
                }
            }
        }
        catch (Exception ex) {
            return;
        }
    }

    public C getContract() {
        return contract;
    }

    /**
     * Достигнуто ли максимальное число игроков
     * @return признак достижения максимального числа игроков
     */
    public abstract boolean isMaxPlayersReached();

    /**
     * By default the minimum equals the maximum, so the request counts as ready only when full
     * unless a subclass overrides this.
     */
    public boolean isMinPlayersReached() {
        return isMaxPlayersReached();
    }

    public boolean isGameStarted() {
        return gameStarted;
    }

    public void setGameStarted(boolean gameStarted) {
        this.gameStarted = gameStarted;
    }

    /**
     * Можно ли подключить игрока к столу
     * @param player игрок
     * @return признак возможности подключения игрока
     */
    public boolean isAllowPlayer(P player) {

        // A full request rejects everyone before any filter is consulted.
        if (isMaxPlayersReached()) return false;

        Const.PlayerRank pr = Const.PlayerRank.playerRank(player.getRating());
        // Turns the rank into a single bit. For example, ordinal 2 gives v = 4, which passes when
        // rankMask is 0b0110 (ordinals 1 and 2 allowed).
        int v = 1 << pr.ordinal();

        // A rankMask of 0 rejects every player.
        if ((v & rankMask) == 0)  return false;

        // Penalty points go through the same bit test against confidenceMask.
        Const.ConfidenceRank cr = Const.ConfidenceRank.confidenceRank(player.getPenaltyPoints());
        v = 1 << cr.ordinal();

        if ((v & confidenceMask) == 0) {
            return false;
        }    		    		
        // The role's ordinal must be at least roleFilter, so a roleFilter of 0 admits every role.
        return player.getRole().ordinal() >= roleFilter;
    }

    /**
     * Returns the highest penalty count among the players, starting from 0. For penalties 3, 7 and
     * 5 it returns 7; an empty list gives 0.
     */
    public int getMinPenaltyPoints() {
        int pp = 0;
        for (P player : players) {
            if (player.getPenaltyPoints() > pp) {
                pp = player.getPenaltyPoints();
            }
        }
        return pp;
    }

    public void setContract(C contract) {
        this.contract = contract;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }    

    public int getFlagMask() {
        return flagMask;
    }

    public void setFlagMask(int flagMask) {
        this.flagMask = flagMask;
    }

    public int getRoleFilter() {
        return roleFilter;
    }

    public void setRoleFilter(int roleFilter) {
        this.roleFilter = roleFilter;
    }

    /**
     * Tests bit 0x08. For a flagMask of RATED | PRIVATE = 0x0A, this returns true.
     */
    public boolean isRated() {
        return (flagMask & RATED) != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the live list, so callers that add or remove entries change this request directly.
     */
    public List<P> getPlayers() {
        return players;
    }

    public void setPlayers(List<P> players) {
        this.players = players;
    }

    /**
     * Содержится ли игрок с таким id в списке игроков
     * @param id уникальный id игрока
     * @return   содержится ли
     */
    public boolean containsPlayer(int id) {
        for (P player : players) {
            if (player.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Возвращает индекс игрока в заявке по его id
     * @param id   уникальный id игрока
     * @return индекс (0..N-1), либо -1 если игрок не содержится в списке
     */
    public int getPlayerIndex(int id) {
        // Returns the position of the first entry with this id.
        for (int i = 0; i < players.size(); ++i) {
            P p = players.get(i);
            if (p.id == id) {
                return i;
            }
        }
        return -1;
    }   

    public int getAveragePlayerRating() {
        int sum = 0;
        for (P p : players) {
            sum += p.getRating();
        }
        // Checked after the loop so that an empty list returns 0 instead of dividing by zero. For
        // ratings 1500 and 1601 the result is 3101 / 2 = 1550, with the remainder dropped.
        if (players.size() == 0) {
            return 0;
        }
        return sum / players.size();
    }

    /**
     * Примерное время партии
     * @return оценка длины партии
     */
    public abstract int getEstimatedTime();

    public P getPlayer(int id) {
        for (P p : players) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }
    
    /**
     * Appends as is; capacity and duplicate-id checks live in isAllowPlayer and containsPlayer,
     * not here.
     */
    public void addPlayer(P p) {
        players.add(p);
    }
    
    public void removePlayer(int id) {
        // Removes every entry with this id through the iterator, which lets the list change during
        // the scan.
        for (Iterator<P> it = players.iterator(); it.hasNext();) {
            P p = it.next();
            if (p.id == id) {
                it.remove();
            }
        }
    }    

    public int getRankMask() {
        return rankMask;
    }

    public void setRankMask(int rankMask) {
        this.rankMask = rankMask;
    }

    public int getInitialTime() {
        return initialTime;
    }

    public void setInitialTime(int initialTime) {
        this.initialTime = initialTime;
    }

    public int getConfidenceMask() {
        return confidenceMask;
    }

    public void setConfidenceMask(int confidenceMask) {
        this.confidenceMask = confidenceMask;
    }

    public int getClubis() {
        return clubis;
    }

    public void setClubis(int clubis) {
        this.clubis = clubis;
    }

    public Const.GameId getGameId() {
        return gameId;
    }

    public void setGameId(Const.GameId gameId) {
        this.gameId = gameId;
    }

    /**
     * For example, clubis 50 with 3 players gives 150.
     */
    public int getBank() {
        return clubis * players.size();
    }

    @Override
    public boolean equals(Object obj) {
        // Any Request with the same id is equal, whatever its players, contract or subclass.
        if (obj instanceof Request) {
            return ((Request)obj).id == id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the result is the id's Integer hash, which is the id itself.
        return (new Integer(id)).hashCode();
    }
}
