/*
 * Robolectric tests that drive SendingActivity only through its widgets. The switch moves the
 * adresa field between an IP mode and a URL mode. Clicking send with a message, address and port
 * should deliver a UDP datagram to a peer socket opened by the test, and the peer's answer should
 * show in porukatv. Each test gets a freshly built activity, and the shared helper covers the full
 * round trip for both address modes.
 */
package com.example.milan.udpsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendingActivityTest {

    private SendingActivity activity;
    private EditText address;
    private Switch urlSwitch;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test touches them.
        activity = Robolectric.buildActivity(SendingActivity.class).setup().get();
        address = activity.adresa;
        urlSwitch = activity.aSwitch;
    }

    @Test
    public void startsAskingForAnIp() {
        assertEquals("IP", address.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_PHONE, address.getInputType());
    }

    @Test
    public void switchTogglesUrlAndIpAndClearsTheAddress() {
        address.setText("127.0.0.1");
        // setChecked fires the switch listener at once, so the hint, input type and cleared text
        // can be checked with no waiting.
        urlSwitch.setChecked(true);
        assertEquals("URL", address.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, address.getInputType());
        assertEquals("", address.getText().toString());

        address.setText("http://localhost");
        urlSwitch.setChecked(false);
        assertEquals("IP", address.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_PHONE, address.getInputType());
        assertEquals("", address.getText().toString());
    }

    @Test
    public void sendsToAnIpAndShowsTheAnswer() throws Exception {
        sendAndExpectAnswer("127.0.0.1");
    }

    @Test
    public void sendsToTheHostOfATypedUrl() throws Exception {
        urlSwitch.setChecked(true);
        sendAndExpectAnswer("http://localhost");
    }

    @Test
    public void aBadPortOrUrlNeitherSendsNorCrashes() throws Exception {
        Throwable[] crash = new Throwable[1];
        // An exception on a background thread would not fail the test by itself, so the handler
        // stores it for the check after the sleep.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // The port field is still empty here, so the only expected effect is the port toast.
        activity.send.performClick();
        assertEquals("Neispravan port", ShadowToast.getTextOfLatestToast());

        urlSwitch.setChecked(true);
        address.setText("localhost");
        activity.port.setText("5000");
        activity.send.performClick();
        // The one-second pause lets any background send finish or die before the handler is
        // checked.
        Thread.sleep(1000);
        assertNull(crash[0]);
    }

    private void sendAndExpectAnswer(String to) throws Exception {
        // The peer binds a free port, and that port number is typed into the port field;
        // try-with-resources closes the socket even when an assertion fails.
        try (DatagramSocket peer = new DatagramSocket()) {
            // Without this timeout, receive would block forever if the app never sent anything.
            peer.setSoTimeout(10000);
            EditText message = activity.kod;
            message.setText("zdravo");
            address.setText(to);
            activity.port.setText(String.valueOf(peer.getLocalPort()));
            activity.send.performClick();

            assertEquals("", message.getText().toString());
            assertEquals("Poslata poruka", ShadowToast.getTextOfLatestToast());

            DatagramPacket got = new DatagramPacket(new byte[1024], 1024);
            peer.receive(got);
            assertEquals("zdravo", new String(got.getData(), 0, got.getLength(), "UTF-8"));
            byte[] answer = "ZDRAVO".getBytes("UTF-8");
            // The answer goes back to the packet's source address, which is where the app's socket
            // listens.
            peer.send(new DatagramPacket(answer, answer.length, got.getSocketAddress()));

            TextView reply = activity.porukatv;
            // Polls up to 100 times, 100 ms apart (about ten seconds), and idles the main looper
            // on each pass so that queued UI work can run and fill in the reply.
            for (int i = 0; i < 100 && reply.getText().length() == 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("ZDRAVO", reply.getText().toString());
        }
    }
}
