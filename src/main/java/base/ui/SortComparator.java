/*
 * Comparator that orders Sortable rows by delegating to their column-indexed compareTo, using the
 * index fixed at construction.
 */
package base.ui;

import java.util.Comparator;

public class SortComparator<T extends Sortable<T>> implements Comparator<T> {

    public int fieldIdx;

    public SortComparator(int fieldIdx) {
        this.fieldIdx = fieldIdx;
    }

    public int getFieldIdx() {
        return fieldIdx;
    }

    @Override
    public int compare(T o1, T o2) {
        return o1.compareTo(o2, fieldIdx);
    }

}
