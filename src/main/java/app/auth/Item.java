/*
 * One entry of an ItemList. It carries no fields of its own, so it is written as an empty object.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class Item extends AbstractSafeParcelable {

    /**
     * Reading walks the object and skips every field it finds, so an Item written with fields
     * still reads as an empty one.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            while (in.dataPosition() < end) {
                SafeParcelReader.skipUnknownField(in, SafeParcelReader.readHeader(in));
            }
            // Checks that reading ended exactly at the object's end.
            SafeParcelReader.ensureAtEnd(in, end);
            return new Item();
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Opens the object header and closes it at once, so the parcel gets a header with zero
        // fields, which the reader above accepts.
        SafeParcelWriter.finishObjectHeader(out, SafeParcelWriter.beginObjectHeader(out));
    }
}
