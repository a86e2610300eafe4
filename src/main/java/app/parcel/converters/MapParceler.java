/*
 * Stores a map in a Parcel as an entry count, then each key followed by its value, with -1
 * standing for null. It rebuilds the map in the type that the subclass's createMap returns.
 * Subclasses define how keys and values are read and written; both directions must use the same
 * per-entry order.
 */
package app.parcel.converters;

import android.os.Parcel;

import org.parceler.TypeRangeParcelConverter;

import java.util.Map;

public abstract class MapParceler<K, V, M extends Map<K, V>> implements TypeRangeParcelConverter<Map<K, V>, M> {
    public abstract K readKey(Parcel parcel);

    public abstract void writeKey(K key, Parcel parcel);

    public abstract V readValue(Parcel parcel);

    public abstract void writeValue(V value, Parcel parcel);

    public abstract M createMap();

    @Override
    public M fromParcel(Parcel parcel) {
        int readInt = parcel.readInt();
        if (readInt == -1) {
            return null;
        }
        M createMap = createMap();
        for (int i2 = 0; i2 < readInt; i2++) {
            // The key is read before its value to mirror toParcel. Swapping the two would misread
            // this entry and every entry after it.
            K readKey = readKey(parcel);
            V readValue = readValue(parcel);
            // If the target map treats two written keys as equal, for example a TreeMap with a
            // different ordering than the source, the later value replaces the earlier one.
            createMap.put(readKey, readValue);
        }
        return createMap;
    }

    @Override
    public void toParcel(Map<K, V> map, Parcel parcel) {
        if (map == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(map.size());
        for (Map.Entry<K, V> entry : map.entrySet()) {
            writeKey(entry.getKey(), parcel);
            writeValue(entry.getValue(), parcel);
        }
    }
}
