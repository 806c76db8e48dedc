/*
 * Groups an optional button style with a visibility flag and an optional message, and makes the
 * group parcelable. The nested style is parceled through writeParcelable, which hands off to its
 * own writeToParcel. The Parcel constructor reads the fields back in the same order: style, flag,
 * message.
 */
package com.calvafen.mobile.consumer.views.form.button;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class SuccessStyleConfigModel implements Parcelable {

    @Nullable
    private final StyleConfigModel style;

    private final boolean visible;

    @Nullable
    private final String message;

    public SuccessStyleConfigModel(@Nullable StyleConfigModel style, boolean visible, @Nullable String message) {
        this.style = style;
        this.visible = visible;
        this.message = message;
    }

    public boolean isVisible() {
        return visible;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public StyleConfigModel getStyle() {
        return style;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.style, flags);
        dest.writeByte((byte) (this.visible ? 1 : 0));
        dest.writeString(this.message);
    }

    protected SuccessStyleConfigModel(Parcel in) {
        // Passing the style class's loader lets the Parcel resolve the nested StyleConfigModel. A
        // style that was null when written comes back as null.
        this.style = in.readParcelable(StyleConfigModel.class.getClassLoader());
        this.visible = in.readByte() != 0;
        this.message = in.readString();
    }

    public static final Creator<SuccessStyleConfigModel> CREATOR = new Creator<SuccessStyleConfigModel>() {
        @Override
        public SuccessStyleConfigModel createFromParcel(Parcel source) {
            return new SuccessStyleConfigModel(source);
        }

        @Override
        public SuccessStyleConfigModel[] newArray(int size) {
            return new SuccessStyleConfigModel[size];
        }
    };
}
