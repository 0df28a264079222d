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

    /**
     * Reads left, top, right, bottom in that order. This must match writeToParcel exactly, or the
     * fields are swapped.
     */
    public ScreenInsets(Parcel parcel) {
        int readInt = parcel.readInt();
        int readInt2 = parcel.readInt();
        int readInt3 = parcel.readInt();
        int readInt4 = parcel.readInt();
        this.left = readInt;
        this.top = readInt2;
        this.right = readInt3;
        this.bottom = readInt4;
    }

    @Override
    public final int describeContents() {
        // The parcel holds only ints and no file descriptors.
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
        ScreenInsets screenInsets = (ScreenInsets) obj;
        return this.left == screenInsets.left && this.top == screenInsets.top && this.bottom == screenInsets.bottom && this.right == screenInsets.right;
    }

    @Override
    public final int hashCode() {
        // The field order differs from equals, but it uses the same four fields, so equal insets
        // still hash the same.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.bottom), Integer.valueOf(this.left), Integer.valueOf(this.top), Integer.valueOf(this.right)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.left);
        parcel.writeInt(this.top);
        parcel.writeInt(this.right);
        parcel.writeInt(this.bottom);
    }
}
