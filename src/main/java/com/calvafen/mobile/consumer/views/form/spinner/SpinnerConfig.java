/*
 * Describes one choice field in a form: the result key, placeholder text, whether it may be left
 * empty, an optional profile key for prefilling, an optional ordered map of option keys to labels,
 * and an optional format string. The spinner element reads it to decide which picker to build and
 * how to turn a pick into a value. It is parceled field by field, with the option map sent as a
 * Serializable.
 */
package com.calvafen.mobile.consumer.views.form.spinner;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpinnerConfig implements Parcelable {

    @NonNull
    private final String key;

    private final String placeholder;

    private final boolean optional;

    @Nullable
    private final String profileKey;

    /**
     * A LinkedHashMap keeps insertion order, and the element lists options in that order. Map keys
     * become the stored values and map values are the labels shown.
     */
    @Nullable
    private final LinkedHashMap<String, String> options;

    @Nullable
    private final String format;

    public SpinnerConfig(@NonNull String key, String placeholder, boolean optional, @Nullable String profileKey,
                         @Nullable LinkedHashMap<String, String> options, @Nullable String format) {
        this.key = key;
        this.placeholder = placeholder;
        this.optional = optional;
        this.profileKey = profileKey;
        this.options = options;
        this.format = format;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean isOptional() {
        return optional;
    }

    @Nullable
    public Map<String, String> getOptions() {
        // Returns the stored map itself, so changes made through the returned reference show up in
        // this config.
        return options;
    }

    @Nullable
    public String getFormat() {
        return format;
    }

    @Nullable
    public String getProfileKey() {
        return profileKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is key, placeholder, optional, profileKey, format, options, which
        // differs from the constructor's argument order. The Parcel constructor must follow this
        // write order, not the argument order.
        dest.writeString(this.key);
        dest.writeString(this.placeholder);
        dest.writeByte((byte) (this.optional ? 1 : 0));
        dest.writeString(this.profileKey);
        dest.writeString(this.format);
        dest.writeSerializable(this.options);
    }

    protected SpinnerConfig(Parcel in) {
        this.key = in.readString();
        this.placeholder = in.readString();
        this.optional = in.readByte() != 0;
        this.profileKey = in.readString();
        this.format = in.readString();
        // readSerializable returns Object, so this cast is unchecked. The map comes back as the
        // LinkedHashMap type that was written, and a null map comes back as null.
        this.options = (LinkedHashMap<String, String>) in.readSerializable();
    }

    public static final Creator<SpinnerConfig> CREATOR = new Creator<SpinnerConfig>() {
        @Override
        public SpinnerConfig createFromParcel(Parcel source) {
            return new SpinnerConfig(source);
        }

        @Override
        public SpinnerConfig[] newArray(int size) {
            return new SpinnerConfig[size];
        }
    };

    /**
     * Unset fields reach the config as null or false. build() passes them through without defaults
     * or checks.
     */
    public static class Builder {

        @Nullable
        private String key;

        @Nullable
        private String placeholder;

        private boolean optional;

        @Nullable
        private LinkedHashMap<String, String> options;

        @Nullable
        private String format;

        @Nullable
        private String profileKey;

        public Builder setKey(@Nullable String key) {
            this.key = key;
            return this;
        }

        public Builder setPlaceholder(@Nullable String placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setOptional(boolean optional) {
            this.optional = optional;
            return this;
        }

        public Builder setOptions(LinkedHashMap<String, String> options) {
            this.options = options;
            return this;
        }

        public Builder setFormat(@Nullable String format) {
            this.format = format;
            return this;
        }

        public Builder setProfileKey(@Nullable String profileKey) {
            this.profileKey = profileKey;
            return this;
        }

        public SpinnerConfig build() {
            return new SpinnerConfig(key, placeholder, optional, profileKey, options, format);
        }
    }
}
