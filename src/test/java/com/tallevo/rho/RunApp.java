package com.tallevo.rho;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app as its host does, with the user steps given in
 * -Dsteps, and prints each screen's text and writes a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    private int shown;

    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            driver.launch();
            show(driver, "launch");
            driver.waitFor(3500);
            show(driver, "wait 3.5");
            driver.run(System.getProperty("steps", ""), () -> show(driver, "step"));
        } finally {
            driver.close();
        }
    }

    private void show(AppDriver driver, String after) {
        String name = String.format("%02d-%s", ++shown, driver.top().getClass().getSimpleName());
        System.out.println("== " + name + " (after " + after + ")");
        for (String line : driver.screenText()) System.out.println("   " + line);
        try {
            driver.screenshot(new File("target/screens/" + name + ".png"));
        } catch (Exception e) {
            System.out.println("   (no screenshot: " + e + ")");
        }
    }
}
