/*
 * Row types that compare themselves by a numbered column, for table sorting.
 */
package base.ui;

public interface Sortable<T> extends Comparable<T> {

    public int compareTo(T row, int idx);

    public int getRowCount();

}
