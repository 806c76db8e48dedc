/*
 * Lazily creates one shared Otto Bus. The post, register and unregister shortcuts each go through
 * getBus, so callers never hold the instance themselves.
 */
package com.calvafen.mobile.consumer.bus;

import com.squareup.otto.Bus;

/**
 * Provides the global Event Bus.
 *
 */
public class BusProvider {

    private static Bus bus;

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * their own Bus.
     */
    public static synchronized Bus getBus() {
        if (bus == null) {
            bus = new Bus();
        }

        return bus;
    }

    public static void post(Object event) {
        getBus().post(event);
    }

    public static void register(Object subscriber) {
        getBus().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        getBus().unregister(subscriber);
    }

}
