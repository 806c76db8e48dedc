/*
 * Immutable value pairing a delivery date with an interval string; it has no getters, and Gson
 * writes both fields.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeliverySlotModel {

    @SerializedName("deliveryDate")
    private final String deliveryDate;

    @SerializedName("deliveryInterval")
    private final String deliveryInterval;

    public DeliverySlotModel(final Date deliveryDate, final String deliveryInterval) {
        // Stored as text in the yyyy-MM-dd pattern using the default time zone, so the calendar
        // day sent depends on the device's zone.
        this.deliveryDate = new SimpleDateFormat("yyyy-MM-dd").format(deliveryDate);
        this.deliveryInterval = deliveryInterval;
    }
}
