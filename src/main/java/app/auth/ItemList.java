/*
 * Parcelable list of Item with a version, written as field 1 (version) and field 2 (typed list).
 * The list may start as null; addItem creates an ArrayList on first use.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class ItemList extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ItemList> CREATOR = new ItemListCreator();
    private final int version;
    private List<Item> items;

    public ItemList(int version, List<Item> items) {
        this.version = version;
        this.items = items;
    }

    /**
     * When the constructor received a list, items are appended to that same list object, so the
     * caller's reference sees them too.
     */
    public final void addItem(Item item) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.add(item);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int position = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, getVersion());
        SafeParcelWriter.writeTypedList(out, 2, this.items, false);
        SafeParcelWriter.finishObjectHeader(out, position);
    }

    public final int getVersion() {
        return this.version;
    }

    /**
     * Returns the live list, not a copy. It is null if none was passed in and nothing has been
     * added.
     */
    public final List<Item> getItems() {
        return this.items;
    }
}
