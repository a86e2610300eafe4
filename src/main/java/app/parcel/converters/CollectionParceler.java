/*
 * Stores any collection in a Parcel as a size count followed by each element, with -1 standing for
 * null. Subclasses choose the concrete collection to rebuild and define how a single element is
 * read and written.
 */
package app.parcel.converters;

import android.os.Parcel;

import org.parceler.TypeRangeParcelConverter;

import java.util.Collection;

public abstract class CollectionParceler<T, C extends Collection<T>> implements TypeRangeParcelConverter<Collection<T>, C> {
    public abstract T readElement(Parcel parcel);

    public abstract void writeElement(T t, Parcel parcel);

    public abstract C createCollection();

    @Override
    public C fromParcel(Parcel parcel) {
        int readInt = parcel.readInt();
        if (readInt == -1) {
            return null;
        }
        C createCollection = createCollection();
        // Elements are read in the order toParcel wrote them. A count of 0 gives an empty,
        // non-null collection. If a list with repeated items is read into a set subclass, the
        // repeats collapse.
        for (int i2 = 0; i2 < readInt; i2++) {
            createCollection.add(readElement(parcel));
        }
        return createCollection;
    }

    @Override
    public void toParcel(Collection<T> collection, Parcel parcel) {
        if (collection == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(collection.size());
        for (T t : collection) {
            writeElement(t, parcel);
        }
    }
}
