/*
 * Gives every test its own short-lived HTTP server process and static configuration, killed again
 * in after. await lets a test wait until a listener, called on the Robolectric main looper, has
 * answered.
 */
package wseemann.media.stop891.Models;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import wseemann.media.stop891.libs.Constants;

/** Starts stubs/server.py on a free port for each test and points Constants and ANDROID_ID at it. */
class StandIn extends ExternalResource {
    private Process server;

    @Override
    protected void before() throws Exception {
        int port;
        // Port 0 makes the OS pick a free port; the socket is closed so the server process can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("python3", "stubs/server.py", Integer.toString(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Retries the connect up to 200 times, 50 ms apart (about ten seconds), and rethrows the
        // last failure if the server never starts listening.
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (tries == 200) throw e;
                Thread.sleep(50);
            }
        }
        // Set only once the server accepts connections; both URL constants then point at the same
        // local server.
        Constants.server_url = "http://127.0.0.1:" + port + "/";
        Constants.itunes_url = Constants.server_url;
        Constants.email = "oyente@example.com";
        // Fixes ANDROID_ID so Device.getDeviceId returns a known value in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @Override
    protected void after() {
        server.destroy();
    }

    /** Waits for a listener's answer, running the main looper that AsyncTask posts it to. */
    static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds,
        // stopping as soon as a value is set.
        for (int tries = 0; answer.get() == null && tries < 1000; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("the listener was not called", answer.get());
        return answer.get();
    }
}
