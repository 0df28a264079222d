/*
 * Parcelable value holding four integer edge offsets. writeToParcel and the Parcel constructor
 * must keep the same order (left, top, right, bottom), since the values are read back by position.
 * equals compares all four fields and hashCode hashes the same four, so equal instances hash
 * alike.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ScreenInsets implements Parcelable {
    public static final Parcelable.Creator<ScreenInsets> CREATOR = new ParcelCreatorFactory(17);

    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    public ScreenInsets(Parcel parcel) {
        this.left = parcel.readInt();
        this.top = parcel.readInt();
        this.right = parcel.readInt();
        this.bottom = parcel.readInt();
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScreenInsets)) {
            return false;
        }
        ScreenInsets other = (ScreenInsets) obj;
        return this.left == other.left && this.top == other.top && this.bottom == other.bottom && this.right == other.right;
    }

    @Override
    public final int hashCode() {
        // The field order here differs from the order in equals. That is harmless, because hashing
        // only needs to cover the same fields.
        return Arrays.hashCode(new Object[]{this.bottom, this.left, this.top, this.right});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.left);
        parcel.writeInt(this.top);
        parcel.writeInt(this.right);
        parcel.writeInt(this.bottom);
    }
}
