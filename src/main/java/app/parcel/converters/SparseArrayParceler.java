/*
 * Stores a SparseArray as its size, then each key int and item in index order, with -1 standing
 * for null, and rebuilds it with append. For example, keys 3 and 7 are written as 2, 3, item, 7,
 * item.
 */
package app.parcel.converters;

import android.os.Parcel;
import android.util.SparseArray;

import org.parceler.TypeRangeParcelConverter;

public abstract class SparseArrayParceler<T> implements TypeRangeParcelConverter<SparseArray<T>, SparseArray<T>> {
    public abstract T readItem(Parcel parcel);

    public abstract void writeItem(T t, Parcel parcel);

    @Override
    public SparseArray<T> fromParcel(Parcel parcel) {
        int readInt = parcel.readInt();
        // Any negative count reads as null, not just -1.
        if (readInt < 0) {
            return null;
        }
        SparseArray<T> sparseArray = new SparseArray<T>(readInt);
        for (int i2 = 0; i2 < readInt; i2++) {
            // The key must be read before its item to match writeSparseArray. Because keyAt yields
            // keys in ascending order, the keys arrive sorted and append places each one at the
            // end.
            sparseArray.append(parcel.readInt(), readItem(parcel));
        }
        return sparseArray;
    }

    public void writeSparseArray(SparseArray<T> sparseArray, Parcel parcel) {
        if (sparseArray == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(sparseArray.size());
        for (int i2 = 0; i2 < sparseArray.size(); i2++) {
            parcel.writeInt(sparseArray.keyAt(i2));
            writeItem(sparseArray.valueAt(i2), parcel);
        }
    }

    @Override
    public void toParcel(SparseArray<T> sparseArray, Parcel parcel) {
        writeSparseArray(sparseArray, parcel);
    }
}
