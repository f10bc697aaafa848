package base.game;

import base.Const;
import base.IChatRoom;
import base.IClient;

import java.io.Serializable;
import java.rmi.Remote;
import java.util.List;

/**
 * Контроллер игрового стола
 * Пользователи, распределеные по местам,
 * подключаются к игре на заданном столе
 *
 * @param <P>   тин игрока для данной заявки
 */
public interface IGameController<M extends StateMachine<C>, R extends Request<C, P>, C extends Contract, P extends Player> extends Remote {
    /**
     * Событие: прерывание игры
     */
    public static final String EVENT_ABORT = "AB";
    /**
     * Event codes are short strings compared as whole values. RES and RESET share a prefix, and
     * NAW contains AW, so prefix or substring matching would confuse them.
     */
    public static final String EVENT_TIMEOUT = "TO";
    public static final String EVENT_RESIGN = "RES";
    public static final String EVENT_AWAY = "AW";
    public static final String EVENT_PRESENT = "NAW";
    /**
     * A new code must differ from every existing one.
     */
    public static final String EVENT_RESET = "RESET";

    /**
     * Регистрирует слушателя событий стола
     *
     * @param listener слушатель 
     */
    public void addListener(Listener<M, R, C, P> listener);

    /**
     * Убирает слушателя событий стола
     *
     * @param listener слушатель
     */
    public void removeListener(Listener<M, R, C, P> listener);

    /**
     * Возвращает уникальный идентификатор стола
     */
    public int getId();

    /**
     * The game type of this table, the same kind of id GamePackage.getInstance resolves into a
     * package class.
     */
    public Const.GameId getGameId();
    
    /**
     * Возвращает заявку на игру
     * @return заявка на игру
     */
    public R getRequest();

    /**
     * Возвращает количество подключенных пользователей
     */
    public int getNumClients();

    /**
     * {@link base.IClient} Возвращает, является ли пользователь игроком данного стола
     */
    public boolean isActivePlayer(int playerNum);

    /**
     * Позволяет ли контроллер пользователю подключиться как игроку
     * @return признак возможности подсоединиться к игровому столу
     */
    public boolean isAllowNewPlayers();

    /**
     * Возвращает данные состояния игры.
     * Состояние соответвует текущей реализации игровой машины.
     * Данные, необходимые для воссоздания состояния игры,
     * хранятся в стеке транзакций машины (результаты ходов).
     */
    public M getCurrentGameState();
    

    /**
     * Возвращает чат, связанный с игровым столом
     */
    public IChatRoom getChatRoom();

    /**
     * Возвращает состояние контроллера (инициализация, игра, остановка)
     */
    public State getState();

    /**
     * Возвращает массив актуальных результатов игроков на текущий момент
     * @return актуальные результаты игроков
     */
    public double[] getPlayersScores();

    /**
     * Возвращает ошибки игроков на текущий момент
     * @return ошибки игроков
     */
    public int[] getPlayersResults();

    /**
     * Возвращает времена, затраченые на обдумывание, на текущий момент
     * @return затраченные времена на обдумывание игроков
     */
    public int[] getPlayersTimes();

    /**
     * Обрабатывает произвольные события на стороне сервера
     * @param playerNum номер игрока
     * @param event     событие (сообщение игрока)
     */
    public void doGameEvent(int playerNum, Object event);

    /**
     * Является ли ход игрока запросом на реванш
     * @param playerNum номер игрока
     * @return true, если ход является запросом на реванш
     */
    public boolean rematchRequest(int playerNum);

    /**
     * Позволяет игроку ответить на запрос о реванше (согласен/не согласен)
     * @param playerNum номер игрока, который отвечает на запрос реванша
     * @param accept    признак - согласен (true) или нет (false)
     */
    public void rematchResponse(int playerNum, boolean accept);

    /**
     * Позволяет клиенту войти в каждую игру - по сути, это "подписка" на
     * игру с предоставленим клиентом интерфейса для колбэков.
     * Пользователь помещается в список смотрящих до тех пол, пока
     * не сядет за стол. Сесть на любое свободное место можно только по приглашению.
     *
     * @param client подсоединяемый клиент
     */
    public void enterGame(IClient client);

    /**
     * "Опускаем" пользователя под стул
     * @param client покидающий стол клиент
     */
    public void exitGame(IClient client);

    /**
     * Позволяет слушателю подписаться на обновление данных игрового стола для соответствующего игрового типа
     */
    public interface Listener<M extends StateMachine<C>, R extends Request<C, P>,
            C extends Contract, P extends Player> extends Remote {
        /**
         * Данные нового стола {@link M} 
         */
        public void newGameData(final IGameController<M, R, C, P> gameController, M machine,
                R request, State state);

        /**
         * Пользователь вошел в игровой стол
         * @param userName имя пользователя
         */
        public void userEntered(final IGameController<M, R, C, P> gameController, int playerNum, String userName);

        /**
         * Пользователь вышел из игрового стола
         * @param userName имя пользователя
         */
        public void userExited(final IGameController<M, R, C, P> gameController, int playerNum, String userName);

        /**
         * Обновлены данные игрока для соответствующего места
         */
        public void playerUpdated(final IGameController<M, R, C, P> gameController, int playerNum, P player);

        /**
         * Поменялось состояние игрока
         * @param playerNum номер игрока
         * @param oldState  старое состояние
         * @param newState  новое состояние
         */
        public void playerStateChanged(final IGameController<M, R, C, P> gameController, int playerNum, Player.State oldState, Player.State newState);

        /**
         * Поменялось на чей подарок существует ссылка у игрока
         * @param playerNum номер игрока
         * @param oldGiftId  старое значение
         * @param newGiftId  новое значение
         */
        public void playerGiftChanged(final IGameController<M, R, C, P> gameController, int playerNum, String oldGiftId, String newGiftId);

        /**
         * Игрок получил новые результаты и время обдумывания
         * @param playerNum    номер игрока
         * @param result       новый итоговый результат
         * @param score        новый дополнительный результат
         * @param time         время обдумывания (мс)
         * @param isWinner     признак победителя
         * @param isRated      признак рейтингующей партии
         */
        public void playerResult(final IGameController<M, R, C, P> gameController, int playerNum, int result, double score, int time, boolean isWinner, boolean isRated);

        /**
         * Расширяемое игровое событие
         * @param event событие
         */
        public void onGameEvent(final IGameController<M, R, C, P> gameController, int playerNum, Object event);

        /**
         * Изменилось состояние игры.
         * @param oldState прежнее состояние
         * @param newState новое состояние
         */
        public void stateChanged(final IGameController<M, R, C, P> gameController, State oldState, State newState);

        /**
         * Игрок запросил реванш
         * @param playerNum номер игрока
         */
        public void rematchRequested(final IGameController<M, R, C, P> gameController, int playerNum);

        /**
         * Игрок ответил на запрос о ревнаше (согласен принять участие или нет)
         * @param playerNum number игрока, который отвечает на запрос
         * @param accept  признак ответа - согласен (true) или нет (false)
         */
        public void rematchResponsed(final IGameController<M, R, C, P> gameController, int playerNum, boolean accept);

        /**
         * Игровой результат
         * @param result игровой результат (набор флагов-счетчиков)
         */
        public void onGameResult(final IGameController<M, R, C, P> gameController, final Object result);

        /**
         * Санкции за выход из игры (таймаут)
         * @param playerNum номер игрока
         */
        public void onAwaySanction(final IGameController<M, R, C, P> gameController, int playerNum);

        /**
         * Событие, зависящее от игры, подарок
         */
        public void onGiftSentEvent(final IGameController<M, R, C, P> gameController, final String from, final int senderPlayerNum, final int toPlayerNum, final String giftId, final String description, boolean isGift, boolean isCod);
        
        /**
         * Событие, зависящее от игры, подарок - всем
         */
        public void onGiftSentToAllEvent(final IGameController<M, R, C, P> gameController, final String from, final List<Integer> toPlayerNum, final int count, final String giftId, final String description, boolean isCod);
    }

    /**
     * Состояние игрового стола.
     */
    enum State {
        /**
         * Listed in lifecycle order, so ordinal comparisons follow that order. Java serialization
         * writes enum constants by name, so renaming one breaks reading older serialized streams.
         */
        none,
        initialized,
        started,
        stopped
    }

    /**
     * As a class nested in an interface it is implicitly public and static. Being final, with
     * final equals and hashCode, the comparison rule below cannot be changed by a subclass.
     */
    public final class Timeout implements Serializable {
        
        /**
         * Leaves stateHash at 0, so it equals every other Timeout whose stateHash is 0.
         */
        public Timeout() {
        }

        /**
         * Equality depends only on this value, not on when or where the object was created.
         */
        public Timeout(int stateHash) {
            this.stateHash = stateHash;
        }

        /**
         * Public and mutable. Changing it after the object is placed in a hash collection makes
         * the object unreachable there.
         */
        public int stateHash;

        @Override
        public final boolean equals(Object obj) {
            // Only another Timeout can be equal. Null and other types give false.
            if ((obj instanceof Timeout) && ((Timeout)obj).stateHash == stateHash) return true;
            return false;
        }

        @Override
        public final int hashCode() {
            // Returns the hash itself, which keeps it consistent with equals.
            return stateHash;
        }
    }
}
