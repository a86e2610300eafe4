package app.parcel.converters;

import java.util.TreeMap;

/**
 * Rebuilds maps as a TreeMap with natural ordering, so keys must be mutually Comparable.
 */
public abstract class TreeMapParceler<K, V> extends MapParceler<K, V, TreeMap<K, V>> {
    @Override
    public TreeMap<K, V> createMap() {
        return new TreeMap<K, V>();
    }
}
