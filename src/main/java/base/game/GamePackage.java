package base.game;

import base.Const;
import base.ui.table.GameRow;

import java.io.Serializable;

/**
 * Упаковка данных для работы с игрой на сервере и на клиенте
 *
 * @param <M>  Тип игровой машины
 * @param <R>  Тип заявки на игру
 * @param <C>  Тип контракта
 * @param <P>  Тип игрока
 */

public class GamePackage<G extends GameRow, M extends StateMachine<C>, R extends Request<C, P>, C extends Contract, P extends Player> implements Serializable {

    /**
     * The field is public as well as having accessors, so reflective or streamed copies can set it
     * directly.
     */
    public IRequestFactory<R, C, P> requestFactory;

    /**
     * Возвращает фабрику по созданию заявок
     *
     * @return фабрика
     */
    public IRequestFactory<R, C, P> getRequestFactory() {
        return requestFactory;
    }

    /**
     * Устанавливает фабрику заявок
     *
     * @param requestFactory фабрика запросов
     */
    public void setRequestFactory(IRequestFactory<R, C, P> requestFactory) {
        this.requestFactory = requestFactory;
    }

    /**
     * Создает экземпляр упаковки для игры с указанным именем типа.
     * Тип упаковки вычисляется по следующему шаблону:
     *    base.game.<id>.<capitalized id>Package
     *    где  [id]  - [capitalized id]
     *         poker - Poker
     *      backgammon - Backgammon
     *
     * @param id имя типа игры
     * @return игровую упаковку, либо null, если класс упаковки не найден
     */
    public static GamePackage<?, ?, ?, ?, ?> getInstance(Const.GameId id) {
        // Every failure returns null instead of throwing: an empty id, a missing class, no public
        // no-arg constructor, or a class that is not a GamePackage.
        try {
            String className = id.toString();
            className = Character.toUpperCase(className.charAt(0)) + className.substring(1);
            // The package part uses the id as given and only the class part is capitalized, e.g.
            // poker becomes base.game.poker.PokerPackage.
            Class<?> packageClass = Class.forName("base.game." + id + "." + className + "Package");
            return (GamePackage<?, ?, ?, ?, ?>) packageClass.newInstance();
        } catch (Exception e) {
            new IllegalArgumentException("Unknown gameType: " + id);
            return null;
        }
    }
}
