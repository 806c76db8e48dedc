// Stand-in for Fabric (not served): keeps the kits the app starts, so Crashlytics can find its
// settings. Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Fabric {
    private static final List<Kit> kits = new ArrayList<>();
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... newKits) {
        for (Kit kit : newKits) {
            for (Kit old : new ArrayList<>(kits)) {
                if (old.getClass() == kit.getClass()) {
                    kits.remove(old);
                }
            }
        }
        kits.addAll(Arrays.asList(newKits));
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }

    /**
     * This gives null before with is called; Fabric itself throws then.
     */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
