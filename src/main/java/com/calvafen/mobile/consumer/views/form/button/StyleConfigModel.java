/*
 * Holds an immutable set of button styling values (a type string, filled and outlined flags, a
 * scale and three optional colors) and carries them across Android parcels. Values come from the
 * public constructor or from the nested Builder, whose build() fills in a default type. After that
 * they are only read back through getters. writeToParcel writes fields in a fixed order and the
 * Parcel constructor reads them back in that same order, so the two must always be changed
 * together.
 */
package com.calvafen.mobile.consumer.views.form.button;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class StyleConfigModel implements Parcelable {

    @Nullable
    private final String type;

    private final boolean filled;

    private final boolean outlined;

    private final double scale;

    /**
     * Colors are boxed so that null can mean no color was given, which stays distinct from every
     * int value, including 0.
     */
    @Nullable
    private final Integer textColor;

    @Nullable
    private final Integer backgroundColor;

    @Nullable
    private final Integer borderColor;

    /**
     * Stores the arguments as given. Unlike Builder.build(), this constructor keeps a null type as
     * null.
     */
    public StyleConfigModel(@Nullable String type, boolean filled, boolean outlined, double scale,
                            @Nullable Integer textColor, @Nullable Integer backgroundColor, @Nullable Integer borderColor) {
        this.type = type;
        this.filled = filled;
        this.outlined = outlined;
        this.scale = scale;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
    }

    /**
     * Fluent builder in which every setter returns the same instance so calls can be chained.
     * Unset fields keep Java defaults: false for the flags, 0.0 for scale, and null for type and
     * colors.
     */
    public static class Builder {

        @Nullable
        private String type;

        private boolean filled;

        private boolean outlined;

        private double scale;

        @Nullable
        private Integer textColor;

        @Nullable
        private Integer backgroundColor;

        @Nullable
        private Integer borderColor;

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setFilled(boolean filled) {
            this.filled = filled;
            return this;
        }

        public Builder setOutlined(boolean outlined) {
            this.outlined = outlined;
            return this;
        }

        public Builder setScale(double scale) {
            this.scale = scale;
            return this;
        }

        public Builder setTextColor(Integer textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setBackgroundColor(Integer backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setBorderColor(Integer borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        /**
         * A null type becomes "primary". For example, new Builder().build() yields type "primary",
         * both flags false, scale 0.0 and no colors.
         */
        public StyleConfigModel build() {
            return new StyleConfigModel(type == null ? "primary" : type, filled, outlined, scale, textColor, backgroundColor, borderColor);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts a null type and readString returns it as null, so the type needs no
        // presence marker of its own.
        out.writeString(this.type);
        out.writeByte((byte) (this.filled ? 1 : 0));
        out.writeByte((byte) (this.outlined ? 1 : 0));
        out.writeDouble(this.scale);
        // Each nullable color is written as a marker byte, 0 for null and 1 for present, and the
        // int follows only when present. The reader relies on this marker to know whether an int
        // comes next.
        if (this.textColor == null) {
            out.writeByte((byte) 0);
        } else {
            out.writeByte((byte) 1);
            out.writeInt(this.textColor);
        }
        if (this.backgroundColor == null) {
            out.writeByte((byte) 0);
        } else {
            out.writeByte((byte) 1);
            out.writeInt(this.backgroundColor);
        }
        if (this.borderColor == null) {
            out.writeByte((byte) 0);
        } else {
            out.writeByte((byte) 1);
            out.writeInt(this.borderColor);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Any byte other than 0 counts
     * as true for the flags and as present for the colors.
     */
    protected StyleConfigModel(Parcel in) {
        this.type = in.readString();
        this.filled = in.readByte() != 0;
        this.outlined = in.readByte() != 0;
        this.scale = in.readDouble();
        if (in.readByte() == 0) {
            this.textColor = null;
        } else {
            this.textColor = in.readInt();
        }
        if (in.readByte() == 0) {
            this.backgroundColor = null;
        } else {
            this.backgroundColor = in.readInt();
        }
        if (in.readByte() == 0) {
            this.borderColor = null;
        } else {
            this.borderColor = in.readInt();
        }
    }

    /**
     * CREATOR is the static field the Android Parcelable contract looks up to rebuild instances.
     * It delegates to the Parcel constructor.
     */
    public static final Creator<StyleConfigModel> CREATOR = new Creator<StyleConfigModel>() {
        @Override
        public StyleConfigModel createFromParcel(Parcel source) {
            return new StyleConfigModel(source);
        }

        @Override
        public StyleConfigModel[] newArray(int size) {
            return new StyleConfigModel[size];
        }
    };

    @Nullable
    public String getType() {
        return type;
    }

    public boolean isFilled() {
        return filled;
    }

    public boolean isOutlined() {
        return outlined;
    }

    public double getScale() {
        return scale;
    }

    @Nullable
    public Integer getTextColor() {
        return textColor;
    }

    @Nullable
    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    @Nullable
    public Integer getBorderColor() {
        return borderColor;
    }
}
