/*
 * The Parcelable.Creator for ScreenInsets. Reading is left to ScreenInsets' Parcel constructor,
 * and newArray gives an array of nulls for the platform to fill.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a ScreenInsets (kind 17) from a Parcel. */
public final class ParcelCreatorFactory implements Parcelable.Creator<ScreenInsets> {
    public final int kind;

    public ParcelCreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final ScreenInsets createFromParcel(Parcel parcel) {
        return new ScreenInsets(parcel);
    }

    @Override
    public final ScreenInsets[] newArray(int size) {
        return new ScreenInsets[size];
    }
}
