/*
 * Holds a product's display fields parsed by Gson and carries them through a Parcel. writeToParcel
 * writes the three strings, the price and two more strings in a fixed sequence, and the Parcel
 * constructor reads them back in the same sequence. The price is preceded by a presence byte,
 * because a Parcel has no nullable double.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.conversations;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A product attached to a chat message. Parcelable inside MessageResponse, so the Parcel
 * constructor and writeToParcel keep one field order.
 */
public class AttachmentItem implements Parcelable {

    @SerializedName("title")
    private String title;
    @SerializedName("image")
    private String image;
    @SerializedName("description")
    private String description;
    @SerializedName("price")
    private Double price;
    @SerializedName("sku")
    private String sku;
    @SerializedName("color")
    private String color;

    /**
     * Called only through CREATOR when Android rebuilds an item from a Parcel.
     */
    protected AttachmentItem(Parcel in) {
        title = in.readString();
        image = in.readString();
        description = in.readString();
        // A 0 byte means the price was null and no double follows; any other byte means a double
        // comes next.
        price = in.readByte() == 0 ? null : in.readDouble();
        sku = in.readString();
        color = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(description);
        // Traced: a null price writes just byte 0, while 19.99 writes byte 1 and then 19.99, which
        // the read side decodes the same way.
        if (price == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(price);
        }
        dest.writeString(sku);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this static CREATOR by name to rebuild single items and arrays, for example
     * when a MessageResponse is unparcelled.
     */
    public static final Creator<AttachmentItem> CREATOR = new Creator<AttachmentItem>() {
        @Override
        public AttachmentItem createFromParcel(Parcel in) {
            return new AttachmentItem(in);
        }

        @Override
        public AttachmentItem[] newArray(int size) {
            return new AttachmentItem[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public Double getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public String getColor() {
        return color;
    }
}
