package base.game;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;
import com.nkdata.util.Serializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Конечный автомат
 *
 * Состояние автомата определяется контрактом и историей переходов. При восстановлении
 * производится перепроигрывание переходов и вычисление соответствующего состояния.
 */
public abstract class StateMachine<C extends Contract> implements Serializable {

    /**
     * Неизменяемый контракт, определяющий состояние
     */
    public C contract;

    @StreamBindingAnnotation(streamType=TypeBinding.UBYTE)
    public int playerNum;

    /**
     * История ходов и операций
     */
    public List<Object> transitions;

    /**
     * Инициализация экземпляра машины для применения к нему истории изменений
     * @param contract требования
     * @param transitions история изменений
     */
    public void init(C contract, int playerNum, List<Object> transitions) {
        // This resets transitions to a new empty list before replaying. The loop reads the list
        // passed in, so it still has the old entries. The new list fills up only if
        // applyTransition calls addTransition.
        init(contract, playerNum);
        for (Object t : transitions) {
            applyTransition(t);
        }
    }

    public void init(C contract, int playerNum) {
        this.contract = contract;
        this.playerNum = playerNum;
        this.transitions = new ArrayList<Object>();
    }

    /**
     * Применяет переход. Конкретное состояние системы определяется
     * трансформациами для каждого из данных переходов. При восстановлении, состояние
     * проигрыванием всех транзакций заново восстанавливается в {@link #restoreTransientState()}.
     *
     * @param t переход
     * @return  был ли переход применен к состоянию
     */
    public abstract boolean applyTransition(Object t);

    /**
     * Возвращает список переходов машины
     * @return коллекция помещенных в машину переходов
     */
    public List<Object> getTransitions() {
        return transitions;
    }

    /**
     * Добавляет переход в текущий список 
     * @param t переход
     */
    protected void addTransition(Object t) {
        // Requires init to run first, because transitions stays null until then.
        transitions.add(t);
    }  

    /**
     * Возвращает контракт для данной машины
     * @return контракт машины
     */
    public C getContract() {
        return contract;
    }

    public int getPlayerNum() {
        return playerNum;
    }

    /**
     * Перепроигрывание транзакций, вызывается при десериализации
     */
    public void restoreTransientState() {
        // Rebuilds state by replaying the current transitions. Only contract, playerNum and that
        // list need to survive a copy.
        init(contract, playerNum, transitions);
    }

    @Override
    public StateMachine<C> clone() {
        // The deep copy carries the fields. Replaying then rebuilds the state derived from them.
        StateMachine<C> clone = Serializer.deepCopy(this);
        clone.restoreTransientState();
        return clone;
    }
    
}
