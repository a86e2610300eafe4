/*
 * Writes a boolean array to a Parcel as its length followed by the values, with length -1 standing
 * for null, and reads it back the same way.
 */
package app.parcel.converters;

import android.os.Parcel;

import org.parceler.TypeRangeParcelConverter;

public class BooleanArrayParceler implements TypeRangeParcelConverter<boolean[], boolean[]> {
    @Override
    public boolean[] fromParcel(Parcel parcel) {
        int readInt = parcel.readInt();
        if (readInt == -1) {
            return null;
        }
        // The array is sized from the length written first, so readBooleanArray fills exactly that
        // many values; an empty array writes 0 and reads back empty, not null.
        boolean[] zArr = new boolean[readInt];
        parcel.readBooleanArray(zArr);
        return zArr;
    }

    public void writeArray(boolean[] zArr, Parcel parcel) {
        if (zArr == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(zArr.length);
        parcel.writeBooleanArray(zArr);
    }

    @Override
    public void toParcel(boolean[] zArr, Parcel parcel) {
        writeArray(zArr, parcel);
    }
}
