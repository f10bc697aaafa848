package base.game;

import base.Const;

import java.io.Serializable;

/**
 * Игрок заявки: его id, рейтинг, штрафные очки и роль
 */
public abstract class Player implements Serializable {

    /**
     * Состояние игрока за столом
     */
    public enum State {
    }

    /**
     * Уникальный id игрока
     */
    public int id;

    public int penaltyPoints;

    public Const.Role role;

    public int getId() {
        return id;
    }

    /**
     * Subclasses supply the rating and best rating; this class holds no rating field.
     */
    public abstract int getRating();

    public abstract int getBestRating();

    public int getPenaltyPoints() {
        return penaltyPoints;
    }

    public Const.Role getRole() {
        return role;
    }
}
