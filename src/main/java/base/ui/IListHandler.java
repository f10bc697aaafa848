/*
 * Remote list that returns its rows in full and reports later changes to registered listeners as
 * index-based inserts, updates and deletes.
 */
package base.ui;

import java.rmi.Remote;
import java.util.List;

public interface IListHandler<T> extends Remote {

    public void addListener(Listener<T> listener);

    public void removeListener(Listener<T> listener);

    public List<T> getListData();

    public static interface Listener<E> extends Remote {

        public void rowInserted(int index, E row);

        public void rowUpdated(int index, E row);

        public void rowDeleted(int index);

        public void rowsInserted(int index, List<E> rows);

        public void rowsUpdated(int index, List<E> rows);

        /**
         * Deletions carry positions only: count rows starting from index.
         */
        public void rowsDeleted(int index, int count);

    }

}
