/*
 * Carries the profile image display style between components as a Parcelable. The outer config
 * writes its style as a nested Parcelable, and the enum writes its style name as a string that its
 * CREATOR turns back into a constant with valueOf.
 */
package com.calvafen.mobile.consumer.views.profileimage;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileImageConfig implements Parcelable {
    private DisplayStyle displayStyle;

    public ProfileImageConfig(DisplayStyle displayStyle) {
        this.displayStyle = displayStyle;
    }

    public ProfileImageConfig(Parcel in) {
        // Needs the enum's class loader so readParcelable can rebuild the nested DisplayStyle that
        // writeToParcel writes with writeParcelable; reads and writes must stay in the same order.
        displayStyle = in.readParcelable(DisplayStyle.class.getClassLoader());
    }

    public static final Creator<ProfileImageConfig> CREATOR = new Creator<ProfileImageConfig>() {
        @Override
        public ProfileImageConfig createFromParcel(Parcel in) {
            return new ProfileImageConfig(in);
        }

        @Override
        public ProfileImageConfig[] newArray(int size) {
            return new ProfileImageConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(displayStyle, flags);
    }

    public DisplayStyle getDisplayStyle() {
        return displayStyle;
    }

    public enum DisplayStyle implements Parcelable {
        CIRCLE("CIRCLE"),
        SQUARE("SQUARE");

        public static final Creator<DisplayStyle> CREATOR = new Creator<DisplayStyle>() {
            @Override
            public DisplayStyle createFromParcel(Parcel in) {
                // valueOf only succeeds because each styleName equals its constant's name; a
                // styleName that differed would throw IllegalArgumentException here when
                // unparcelling.
                return DisplayStyle.valueOf(in.readString());
            }

            @Override
            public DisplayStyle[] newArray(int size) {
                return new DisplayStyle[size];
            }
        };

        private String styleName;

        DisplayStyle(String styleName) {
            this.styleName = styleName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(styleName);
        }
    }
}
