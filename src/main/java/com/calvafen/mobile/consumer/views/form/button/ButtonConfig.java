/*
 * Holds the immutable settings of a form button (label text, a flag, an action, a link and two
 * optional styles) and lets them travel in a Parcel. The fields are read back by position, so
 * writeToParcel and the Parcel constructor must keep the same order. Equality and hashing cover
 * all six fields, and a Builder offers a partial way to create instances.
 */
package com.calvafen.mobile.consumer.views.form.button;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class ButtonConfig implements Parcelable {

    /**
     * The action is itself parcelable so it can go through writeParcelable. It is written as its
     * label and read back with valueOf, which works because every label equals its constant's
     * name.
     */
    public enum Action implements Parcelable {
        LOGIN("LOGIN"), SIGNUP("SIGNUP"), COMPLETEPROFILE("COMPLETEPROFILE"),
        FORGOTPASSWORD("FORGOTPASSWORD"), REDEEMPOINTS("REDEEMPOINTS"), QUIZCONTINUE("QUIZCONTINUE"),
        STARTCHATFROMQUIZ("STARTCHATFROMQUIZ"), QUIZSUBMIT("QUIZSUBMIT"), HOME("HOME"),
        CONTINUEGUEST("CONTINUEGUEST"), LOYALTYLOOKUP("LOYALTYLOOKUP"),
        NOTIFYME("NOTIFYME"), PROFILEPICKER("PROFILEPICKER"), SAVEPROFILE("SAVEPROFILE"),
        RESETPASSWORD("RESETPASSWORD"), LOYALTYPREFERENCEUPDATE("LOYALTYPREFERENCEUPDATE");

        private String label;

        Action(String label) {
            this.label = label;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(label);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator() {
            @Override
            public Action createFromParcel(Parcel parcel) {
                // A string that names no constant makes valueOf throw here.
                return Action.valueOf(parcel.readString());
            }

            @Override
            public Action[] newArray(int size) {
                return new Action[size];
            }
        };
    }

    private final String text;
    private final boolean twoStepField;
    private final Action action;
    private final String link;
    private final StyleConfigModel defaultStyle;
    private final SuccessStyleConfigModel successStyle;

    public ButtonConfig(String text, boolean twoStepField, Action action, String link, StyleConfigModel defaultStyle, SuccessStyleConfigModel successStyle) {
        this.text = text;
        this.twoStepField = twoStepField;
        this.action = action;
        this.link = link;
        this.defaultStyle = defaultStyle;
        this.successStyle = successStyle;
    }

    /**
     * Reads in exactly the order writeToParcel writes: text, flag, action, link, default style,
     * success style.
     */
    protected ButtonConfig(Parcel in) {
        this.text = in.readString();
        this.twoStepField = in.readByte() != 0;
        this.action = in.readParcelable(Action.class.getClassLoader());
        this.link = in.readString();
        this.defaultStyle = in.readParcelable(StyleConfigModel.class.getClassLoader());
        this.successStyle = in.readParcelable(StyleConfigModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        // The flag travels as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.twoStepField ? 1 : 0));
        dest.writeParcelable(this.action, flags);
        dest.writeString(this.link);
        dest.writeParcelable(this.defaultStyle, flags);
        dest.writeParcelable(this.successStyle, flags);
    }


    public String getText() {
        return text;
    }

    public Action getAction() {
        return action;
    }

    public String getLink() {
        return link;
    }

    public StyleConfigModel getDefaultStyle() {
        return defaultStyle;
    }

    public SuccessStyleConfigModel getSuccessStyle() {
        return successStyle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // ButtonConfig.
        if (o == null || getClass() != o.getClass()) return false;
        ButtonConfig that = (ButtonConfig) o;
        // action is compared with == because enum constants are singletons. The other fields use
        // Objects.equals, so two nulls count as equal.
        return twoStepField == that.twoStepField &&
                Objects.equals(text, that.text) &&
                action == that.action &&
                Objects.equals(link, that.link) &&
                Objects.equals(defaultStyle, that.defaultStyle) &&
                Objects.equals(successStyle, that.successStyle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, twoStepField, action, link, defaultStyle, successStyle);
    }


    /**
     * Only text, action and default style have setters. Built configs always get twoStepField
     * false, and a null link and success style.
     */
    public static class Builder {

        private String text;
        private boolean twoStepField;
        private Action action;
        private String link;
        private StyleConfigModel defaultStyle;
        private SuccessStyleConfigModel successStyle;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setAction(Action action) {
            this.action = action;
            return this;
        }

        public Builder setDefaultStyle(StyleConfigModel defaultStyle) {
            this.defaultStyle = defaultStyle;
            return this;
        }

        public ButtonConfig build() {
            return new ButtonConfig(text, twoStepField, action, link, defaultStyle, successStyle);
        }

    }
}
