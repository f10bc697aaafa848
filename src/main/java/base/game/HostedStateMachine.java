package base.game;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Класс для расширения стандартных возможностей машин, в тех случаях, когда нужен доступ к состоянию
 * машины для вычисления функции.
 * Например, может использоваться для получения видимых каждым игроком представлений игрового состояния,
 * и частных представлений для наблюдателя.
 * В результате действия игрокам рассылаются аннотации.
 *
 * @param <C> Тип контракта
 * @param <A> Тип данных входного действия
 */
public abstract class HostedStateMachine<C extends Contract, A> extends StateMachine<C> {

    /**
     * Собственно разыгрывание действия, вычисление аннотаций.
     *
     * @param action действие
     * @return аннотации ходов игроков
     */
    public abstract Actions<A> doAction(A action);

    /**
     * Возвращает представление состояния для игрока с этим номером.
     *
     * @param uid уникальный идентификатор пользователя
     * @return машина, преставляющая частное состояние
     */
    public abstract StateMachine<C> getPlayerStateView(int uid);

    /**
     * The machine counts a transition as applied whenever doAction returns any Actions, even an
     * empty one.
     */
    @Override
    public boolean applyTransition(Object transition) {
        // The cast is unchecked. A transition of the wrong type fails only inside the subclass's
        // doAction.
        return this.doAction((A) transition) != null;
    }

    /**
     * Per-player lists of annotations keyed by player number, with OBSERVER as an extra key. A
     * player's list keeps insertion order.
     */
    public static class Actions<A> implements Serializable {

        public final static int OBSERVER = -1;
        private Map<Integer, List<A>> actions;

        /**
         * Leaves the map null. Readers then see no players, and addAction creates the map on first
         * use.
         */
        public Actions() {
        }

        /**
         * Creates empty lists for -1 through numPlayers-1, so numPlayers 2 gives keys -1, 0 and 1
         * and the observer is always included.
         */
        public Actions(int numPlayers) {
            actions = new HashMap<Integer, List<A>>();
            for (int i = -1; i < numPlayers; ++i) {
                ArrayList<A> list = new ArrayList<A>();
                actions.put(i, list);
            }
        }

        /**
         * Добавляет действие для игрока с указанным номером
         * @param playerNum номер игрока
         * @param action действие
         */
        public void addAction(int playerNum, A action) {
            if (actions == null) {
                actions = new HashMap<Integer, List<A>>();
            }
            List<A> list = actions.get(playerNum);
            if (list == null) {
                list = new ArrayList<A>();
                actions.put(playerNum, list);
            }
            list.add(action);
        }

        /**
         * Добавляет действие для всех игроков
         * @param action действие
         */
        public void addActionForAll(A action) {
            // Reaches only players that already have a key. After the no-arg constructor with no
            // adds, nothing is added. Adding to existing keys leaves the map unchanged in
            // structure, so iterating its key view here is allowed.
            for (Integer playerNum : getPlayers()) {
                addAction(playerNum, action);
            }
        }

        /**
         * Добавляет действие для всех, кроме заданного пользователя
         * @param playerNum номер пользователя
         * @param action    действие
         */
        public void addActionForAllExcept(int playerNum, A action) {
            for (Integer num : getPlayers()) {
                // The Integer key is unboxed, so the numbers are compared by value.
                if (num == playerNum) {
                    continue;
                }
                addAction(num, action);
            }
        }

        /**
         * Возвращает все ходы для игрока
         * @param playerNum номер игрока
         * @return неизменяемый список действий
         */
        public List<A> getPlayerActions(int playerNum) {
            if (actions == null) return Collections.emptyList();

            List<A> list = actions.get(playerNum);
            if (list == null) {
                return Collections.emptyList();
            }
            // The view is read-only but live: later adds for this player show up in it.
            return Collections.unmodifiableList(list);
        }

        /**
         * Возвращает список игроков, которым установлены ходы
         * @return неизменяемый список
         */
        public Set<Integer> getPlayers() {
            if (actions == null) return Collections.emptySet();
            // A live read-only view of the keys, including players whose lists are empty.
            return Collections.unmodifiableSet(actions.keySet());
        }

        public void addActions(int playerNum, List<A> list) {
            for (A action : list) {
                addAction(playerNum, action);
            }
        }

        /**
         * Добавляет все действия из аннотаций
         * @param actions аннотации действий
         */
        public void addActions(Actions<A> actions) {
            Set<Integer> players = actions.getPlayers();
            for (int playerNum : players) {
                addActions(playerNum, actions.getPlayerActions(playerNum));
            }
        }

        /**
         * Removes the key too, so the player no longer appears in getPlayers.
         */
        public void removePlayerActions(int playerNum) {
            if (actions != null) {
                actions.remove(playerNum);
            }
        }

        /**
         * Удаляет все аннотации кроме тех, что заданы для указанного игрока
         * @param playerNum номер игрока
         */
        public void removeAllPlayersActionsExcept(int playerNum) {
            if (actions == null) return;

            for (Iterator<Map.Entry<Integer, List<A>>> it = actions.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, List<A>> next = it.next();
                // The key is unboxed and compared numerically. The observer entry is removed as
                // well unless playerNum is OBSERVER.
                if (next.getKey() != playerNum) {
                    it.remove();
                }

            }
        }
    }
}
