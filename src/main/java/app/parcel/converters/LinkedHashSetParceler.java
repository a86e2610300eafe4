package app.parcel.converters;

import java.util.LinkedHashSet;

/**
 * Rebuilds collections as a LinkedHashSet, so elements keep the order in which they were written.
 */
public abstract class LinkedHashSetParceler<T> extends CollectionParceler<T, LinkedHashSet<T>> {
    @Override
    public LinkedHashSet<T> createCollection() {
        return new LinkedHashSet<T>();
    }
}
