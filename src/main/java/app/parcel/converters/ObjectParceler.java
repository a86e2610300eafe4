/*
 * Wraps one nullable object in a Parcel behind a marker int, -1 for null and 1 otherwise, and
 * leaves the body to the subclass element methods.
 */
package app.parcel.converters;

import android.os.Parcel;

import org.parceler.TypeRangeParcelConverter;

public abstract class ObjectParceler<T> implements TypeRangeParcelConverter<T, T> {
    public abstract T readElement(Parcel parcel);

    public abstract void writeElement(T t, Parcel parcel);

    @Override
    public T fromParcel(Parcel parcel) {
        // Any marker other than -1 counts as present, so only -1 yields null.
        if (parcel.readInt() == -1) {
            return null;
        }
        return readElement(parcel);
    }

    @Override
    public void toParcel(T t, Parcel parcel) {
        if (t == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(1);
        writeElement(t, parcel);
    }
}
