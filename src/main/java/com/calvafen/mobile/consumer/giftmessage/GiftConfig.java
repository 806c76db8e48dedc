package com.calvafen.mobile.consumer.giftmessage;

/**
 * The gift settings GiftMessageManager parses from the mobile config JSON. No caller reads a
 * setting from it yet, so it declares none.
 */
public class GiftConfig {
}
