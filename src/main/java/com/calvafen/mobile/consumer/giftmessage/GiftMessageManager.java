/*
 * Keeps app-wide gift message state: an active flag, the message text, and a gift configuration
 * parsed once from the mobile config JSON. clearGiftMessage resets both the flag and the text
 * together.
 */
package com.calvafen.mobile.consumer.giftmessage;

import com.google.gson.Gson;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.util.AppLogger;

public class GiftMessageManager {
    private static final AppLogger logger = new AppLogger(GiftMessageManager.class);
    private static GiftMessageManager instance;
    /**
     * Parsed with Gson only on the first getInstance call; later config changes are not read
     * again.
     */
    private static GiftConfig config;
    private boolean active;
    /**
     * Static, so it can be set and read without getInstance ever being called.
     */
    private static String giftMessage = null;
    private static Gson gson = new Gson();

    private GiftMessageManager() {
        // singleton
        active = false;
    }

    public synchronized static GiftMessageManager getInstance() {
        if (instance == null) {
            instance = new GiftMessageManager();

            // Reads the mobile config JSON at this point, as a string round trip through Gson into
            // GiftConfig.
            config = gson.fromJson(MobileConfigManager.getInstance().getConfigJson().toString(), GiftConfig.class);
        }
        return instance;
    }

    public GiftConfig getConfig() {
        return config;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public static void setGiftMessage(String message) {
        giftMessage = message;
    }

    public static String getGiftMessage() {
        return giftMessage;
    }

    public void clearGiftMessage() {
        logger.info("clearing gift message");
        active = false;
        giftMessage = null;
    }
}
