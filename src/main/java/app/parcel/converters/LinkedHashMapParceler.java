package app.parcel.converters;

import java.util.LinkedHashMap;

/**
 * Rebuilds maps as a LinkedHashMap, so entries keep the order in which they were written.
 */
public abstract class LinkedHashMapParceler<K, V> extends MapParceler<K, V, LinkedHashMap<K, V>> {
    @Override
    public LinkedHashMap<K, V> createMap() {
        return new LinkedHashMap<K, V>();
    }
}
