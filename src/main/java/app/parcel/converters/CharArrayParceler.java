/*
 * Writes a char array to a Parcel as its length followed by the characters, with length -1
 * standing for null, and reads it back the same way.
 */
package app.parcel.converters;

import android.os.Parcel;

import org.parceler.TypeRangeParcelConverter;

public class CharArrayParceler implements TypeRangeParcelConverter<char[], char[]> {
    @Override
    public char[] fromParcel(Parcel parcel) {
        int readInt = parcel.readInt();
        if (readInt == -1) {
            return null;
        }
        // The array is sized from the length written first, so readCharArray fills exactly that
        // many characters; an empty array round-trips as empty, not null.
        char[] cArr = new char[readInt];
        parcel.readCharArray(cArr);
        return cArr;
    }

    public void writeArray(char[] cArr, Parcel parcel) {
        if (cArr == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(cArr.length);
        parcel.writeCharArray(cArr);
    }

    @Override
    public void toParcel(char[] cArr, Parcel parcel) {
        writeArray(cArr, parcel);
    }
}
