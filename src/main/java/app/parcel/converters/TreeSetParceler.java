package app.parcel.converters;

import java.util.TreeSet;

/**
 * Rebuilds collections as a TreeSet with natural ordering, so elements must be mutually
 * Comparable.
 */
public abstract class TreeSetParceler<T> extends CollectionParceler<T, TreeSet<T>> {
    @Override
    public TreeSet<T> createCollection() {
        return new TreeSet<T>();
    }
}
