package cn.lorreria.hz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: the engine's part, as the example host does it. */
public final class TestHost {
    private TestHost() {
    }

    /** A window Activity with the engine's web view over it. */
    public static UZWebView webView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new UZWebView(activity);
    }

    /** One call's context, as the engine builds it. */
    public static UZModuleContext call(UZWebView webView, String json) {
        try {
            return new UZModuleContext(new JSONObject(json), webView.getActivity());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A listener on 127.0.0.1 that accepts every connection and holds it open (a camera, a server). */
    public static ServerSocket listener() throws IOException {
        final ServerSocket server = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        final List<Socket> held = new ArrayList<>();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    held.add(socket);
                    socket.getOutputStream().write(new byte[] {1, 2, 3, 4});
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /** A port on 127.0.0.1 that nothing listens on. */
    public static int closedPort() throws IOException {
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return server.getLocalPort();
        }
    }
}
