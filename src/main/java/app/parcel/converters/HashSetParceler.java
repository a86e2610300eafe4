package app.parcel.converters;

import java.util.HashSet;

/**
 * Rebuilds collections read from a Parcel as a HashSet; element handling stays abstract.
 */
public abstract class HashSetParceler<T> extends CollectionParceler<T, HashSet<T>> {
    @Override
    public HashSet<T> createCollection() {
        return new HashSet<T>();
    }
}
