package com.sollenia.helper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import cn.talritix.farm.DHgDss.DHConfig;
import farmserver.FarmServer;

/**
 * The start command (README): starts the farm server stand-in and Cordova's activity, sends each
 * "action argument" line of the file named by -Dcalls to MRHelper through Cordova's bridge, and
 * prints what Cordova sends the page and the screen the plugin opened, if any.
 */
@RunWith(RobolectricTestRunner.class)
public class MRHelperExample {

    @Test
    public void run() throws Exception {
        FarmServer server = new FarmServer("stubs/farm-server.json");
        DHConfig.BASE_URL = server.url();
        CordovaPage page = new CordovaPage();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
            String[] call = line.split(" ", 2);
            String answer = page.call(call[0], call[1]);
            Intent screen = shadowOf(page.activity).getNextStartedActivity();
            System.out.println("> " + line + "\n< " + answer + (screen == null ? "" : "\n  screen: " + screen));
        }
        server.stop();
    }
}
