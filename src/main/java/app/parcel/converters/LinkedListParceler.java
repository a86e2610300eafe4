package app.parcel.converters;

import java.util.LinkedList;

/**
 * Rebuilds collections as a LinkedList, keeping the written element order.
 */
public abstract class LinkedListParceler<T> extends CollectionParceler<T, LinkedList<T>> {
    @Override
    public LinkedList<T> createCollection() {
        return new LinkedList<T>();
    }
}
