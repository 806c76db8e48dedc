/*
 * Describes one checkbox in a form: the key its answer is stored under, its label text, and four
 * flags for optional, initially checked, disabled and profile checking. Instances are made with
 * the constructor or the nested Builder. They are parceled so the element showing them can save
 * and restore its configuration. writeToParcel and the Parcel constructor share one field order:
 * two strings, then four flag bytes.
 */
package com.calvafen.mobile.consumer.views.form.checkbox;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckboxConfig implements Parcelable {

    private final String key;

    private final String label;

    private final boolean optional;

    private final boolean checked;

    private final boolean disabled;

    private final boolean checkProfile;

    public CheckboxConfig(String key, String label, boolean optional, boolean checked, boolean disabled,
                          boolean checkProfile) {
        this.key = key;
        this.label = label;
        this.optional = optional;
        this.checked = checked;
        this.disabled = disabled;
        this.checkProfile = checkProfile;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * When true, the checkbox element adds a second entry to its values that holds this key under
     * a shared profile-check field.
     */
    public boolean isCheckProfile() {
        return checkProfile;
    }

    /**
     * The order must mirror writeToParcel: key and label, then optional, checked, disabled and
     * checkProfile as bytes, where any nonzero byte means true.
     */
    protected CheckboxConfig(Parcel in) {
        this.key = in.readString();
        this.label = in.readString();
        this.optional = in.readByte() != 0;
        this.checked = in.readByte() != 0;
        this.disabled = in.readByte() != 0;
        this.checkProfile = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.label);
        dest.writeByte((byte) (this.optional ? 1 : 0));
        dest.writeByte((byte) (this.checked ? 1 : 0));
        dest.writeByte((byte) (this.disabled ? 1 : 0));
        dest.writeByte((byte) (this.checkProfile ? 1 : 0));
    }

    public static final Creator<CheckboxConfig> CREATOR = new Creator<CheckboxConfig>() {
        @Override
        public CheckboxConfig createFromParcel(Parcel source) {
            return new CheckboxConfig(source);
        }

        @Override
        public CheckboxConfig[] newArray(int size) {
            return new CheckboxConfig[size];
        }
    };

    /**
     * Builder fields start at Java defaults, so an unset key or label reaches the config as null
     * and every unset flag as false. build() applies no defaults and no checks.
     */
    public static class Builder {

        private String key;

        private String label;

        private boolean optional;

        private boolean checked;

        private boolean disabled;

        private boolean checkProfile;

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setOptional(boolean optional) {
            this.optional = optional;
            return this;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public Builder setDisabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Builder setCheckProfile(boolean checkProfile) {
            this.checkProfile = checkProfile;
            return this;
        }

        public CheckboxConfig build() {
            return new CheckboxConfig(key, label, optional, checked, disabled, checkProfile);
        }
    }
}
