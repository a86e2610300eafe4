/*
 * Fixes the collection parceler's result type to ArrayList, leaving element reading and writing
 * abstract.
 */
package app.parcel.converters;

import java.util.ArrayList;

public abstract class ArrayListParceler<T> extends CollectionParceler<T, ArrayList<T>> {
    @Override
    public ArrayList<T> createCollection() {
        return new ArrayList<T>();
    }
}
