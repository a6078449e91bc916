/*
 * Runs SendingActivity once under Robolectric, taking the message, address, port and URL mode from
 * system properties. Any missing text property becomes an empty field. It clicks send, prints the
 * latest toast, then waits up to about ten seconds for porukatv to fill and prints whatever it
 * holds, which may be empty.
 */
package com.example.milan.udpsender;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start on this machine: Robolectric is its host. Run it with
 * mvn -q test -Dtest=SendingLauncher -Dmessage=... -Daddress=... -Dport=... [-Durl=true]
 */
@RunWith(RobolectricTestRunner.class)
public class SendingLauncher {

    @Test
    public void run() throws InterruptedException {
        SendingActivity activity = Robolectric.buildActivity(SendingActivity.class).setup().get();
        // Boolean.getBoolean is true only when the url property equals "true", ignoring case, so
        // URL mode is off by default.
        activity.aSwitch.setChecked(Boolean.getBoolean("url"));
        activity.kod.setText(System.getProperty("message", ""));
        activity.adresa.setText(System.getProperty("address", ""));
        activity.port.setText(System.getProperty("port", ""));
        activity.send.performClick();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // This is the same polling as in the tests: it sleeps and drains the main looper so the
        // reply can reach the view.
        for (int i = 0; i < 100 && activity.porukatv.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("primitv: " + activity.porukatv.getText());
    }
}
