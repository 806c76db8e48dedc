package com.calvafen.mobile.consumer;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): `mvn -q test -Dtest=StartApp [-Duri=com.calvafen.mobile://product/ID]`.
 * Prints the settled screen's visible texts and the path of a PNG of it (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in: " + AppDriver.startBackend());
        AppDriver driver = new AppDriver();
        Activity screen = driver.launch(null);
        String uri = System.getProperty("uri");
        if (uri != null) {
            // The app routes a link with its cached mobile config: open it once first, as a
            // returning user would have.
            screen = driver.launch(uri);
        }
        // Lets animations such as the drawer's reach their end before the texts and the picture
        // are taken.
        Ui.animate(screen);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppDriver.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        // With w360dp-h640dp at xhdpi (2×), the window and so the PNG are about 720×1280 pixels.
        File png = AppDriver.screenshot(screen, new File("target/screen.png").getAbsoluteFile());
        System.out.println("Screenshot: " + png);
    }
}
