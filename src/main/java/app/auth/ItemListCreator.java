/*
 * Reads an ItemList from a parcel using the numbers ItemList.writeToParcel writes: 1 version and
 * 2 the typed list of Item.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

public final class ItemListCreator implements Parcelable.Creator<ItemList> {

    @Override
    public ItemList createFromParcel(Parcel in) {
        // The loop below reads fields up to this end position, in whatever order they were
        // written.
        int end = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        // Stays null when field 2 is absent, so the ItemList is then built with a null list rather
        // than an empty one.
        List<Item> items = null;

        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    // Reads each element with Item.CREATOR, which yields one empty Item per entry.
                    items = SafeParcelReader.createTypedList(in, header, Item.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped by their size, so extra fields from another writer
                    // do not stop the read.
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new ItemList(version, items);
    }

    @Override
    public ItemList[] newArray(int size) {
        return new ItemList[size];
    }
}
