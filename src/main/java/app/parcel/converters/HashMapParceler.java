package app.parcel.converters;

import java.util.HashMap;

/**
 * Rebuilds maps read from a Parcel as a HashMap; key and value handling stay abstract.
 */
public abstract class HashMapParceler<K, V> extends MapParceler<K, V, HashMap<K, V>> {
    @Override
    public HashMap<K, V> createMap() {
        return new HashMap<K, V>();
    }
}
