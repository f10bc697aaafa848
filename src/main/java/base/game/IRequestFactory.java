package base.game;

import base.IClient;

import java.rmi.Remote;
import java.util.Collection;
import java.util.Set;

/**
 * Фабрика по созданию заявок на игру.
 *
 * @param <R>  Тип заявки на игру
 * @param <C>  Тип контракта
 * @param <P>  Тип игрока
 */
public interface IRequestFactory<R extends Request<C, P>, C extends Contract, P extends Player> extends Remote {

    /**
     * Добавляет слушателя {@link Listener}
     *
     * <p>Пока<br>
     * {@link Listener#requestRemoved(int)}<br>
     * {@link Listener#requestAdded(base.game.Request)}<br>
     * обрабатываются индивидуально, используются для удобства поиска заявки
     * и обработки ее изменений.
     *
     * @param listener обработчик событий на стороне клиента
     */
    public void addListener(Listener<R, C, P> listener);

    /**
     * Удаляет регистрацию слушателя {@link Listener}
     *
     * @param listener слушатель событий
     */
    public void removeListener(Listener<R, C, P> listener);

    /**
     * Возвращает все заявки фабрики
     * @return коллекция установленных заявок на игру
     */
    public Collection<R> getGroupData();

    /**
     * Позволяет создать заявку на игру.
     * По нее клиентское приложение отправляет
     * серверу заявку на участие в игре данного типа.
     *
     * @param request данные заявки
     * @return id заявки (соответствует номеру стола)
     */
    public int createRequest(R request);

    /**
     * Удаляет заявку по ее номеру
     * @param id номер заявки
     */
    public void deleteRequest(int id);

    /**
     * Операция:<br>
     * 1. создает заявку на игру;<br>
     * 2. инициализирует стол;<br>
     * 3. подключает клиента к столу;<br>
     * 4. дальнейшие обновления получает только через стол<br>
     *
     * @param request заявка на игру
     * @param client  клиент
     * @return        true, если успешно, иначе false
     */
    public boolean createRequestAndSubscribeClient(R request, IClient client);

    /**
     * Операция:<br>
     * 1. создает заявку на игру;<br>
     * 2. инициализирует стол;<br>
     * 3. подключает клиента к столу;<br>
     * 4. отсылает всем приглашение на партию<br>
     *
     * @param request      заявка на игру
     * @param client       клиент
     * @param invitedUsers список логинов приглашаемых участников
     * @return             true, если успешно, иначе false
     */
    public boolean createRequestInviteAndSubscribeClient(R request, IClient client, Set<String> invitedUsers);

    /**
     * Клиент подписывается на заданную заявку (и соответствующий ей стол). <p>
     * Операция в том числе делает следующее:<br>
     * 1. подключает клиента к столу;<br>
     * 2. дальнейшие обновления получает только через стол<br>
     *
     * @param requestId номер заявки
     * @param client  подсоединяемый клиент
     * @return true, если успешно, иначе false
     */
    public boolean subscribeClient(int requestId, IClient client);

    /**
     * Клиент отписывается от всех заявок на игру и соответствующих
     * им столов.
     * @param client отсоединяемый клиент
     */
    public void unsubscribeClient(final IClient client);

    /**
     * Взаимодействие фабрики с клиентами
     *
     * <p>Подробное описание см. {@link base.game.IGameController.Listener},
     * в первую очередь {@link base.game.IGameController.Listener#newGameData(IGameController, base.game.StateMachine, base.game.Request, base.game.IGameController.State)}.
     */
    public interface Listener<R extends Request<C, P>, C extends Contract, P extends Player> extends Remote {
        /**
         * Передает клиенту все заявки фабрики
         * @param requests коллекция заявок
         */
        public void newRequestData(Collection<R> requests);

        /**
         * Уведомляет клиента о появлении новой заявки
         *
         * @param request заявка
         */
        public void requestAdded(R request);

        /**
         * Уведомляет клиента об удалении заявки
         * @param id id удаленной заявки 
         */
        public void requestRemoved(int id);

        /**
         * Уведомляет клиента об изменении каких-то данных заявки
         *
         * @param request заявка
         */
        public void requestUpdated(R request);
    }
}
