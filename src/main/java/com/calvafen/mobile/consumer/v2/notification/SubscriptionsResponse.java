/*
 * Gson model for the subscriptions list. The field starts as an empty set, so a reply without the
 * key still gives an empty set to iterate.
 */
package com.calvafen.mobile.consumer.v2.notification;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

public class SubscriptionsResponse
{
    @SerializedName("subscriptions")
    private Set<Subscription> subscriptions = new HashSet<>();

    public Set<Subscription> getSubscriptions()
    {
        return subscriptions;
    }
}
