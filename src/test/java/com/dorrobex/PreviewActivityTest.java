/*
 * Robolectric tests start PreviewActivity with an intent that carries a list of stream entries and
 * a page URL. They then drive it through its buttons and its texture view's surface listener. Each
 * entry maps isDefault, type and url: the activity must start on the entry marked 1, show its type
 * on the resolution button, and load the page into its web view with a JavaScript interface named
 * invite. Camera streams are local sockets, from TestHost or opened in the test, so the tests can
 * see connections open and close. Playback counts as started by the same three view conditions the
 * module tests use.
 */
package com.dorrobex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.lorreria.hz.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private PreviewActivity a;

    /** Two entries, the second the default: 标清 at port sd, 高清 at port hd. */
    private void open(int sd, int hd) {
        // Entry order matters: sd sits at index 0 and hd, the default, at index 1, so switching
        // resolution from hd wraps to sd.
        ArrayList<HashMap<String, String>> urlArr = new ArrayList<>();
        // Wrapped in HashMap so the extra has the ArrayList<HashMap<String, String>> shape.
        urlArr.add(new HashMap<>(Map.of("isDefault", "0", "type", "标清", "url", "rtsp://127.0.0.1:" + sd + "/sd")));
        urlArr.add(new HashMap<>(Map.of("isDefault", "1", "type", "高清", "url", "rtsp://127.0.0.1:" + hd + "/hd")));
        Intent intent = new Intent().putExtra("urlArr", urlArr).putExtra("netUrl", "http://127.0.0.1/page");
        // setup runs create, start and resume, so the views exist as soon as open returns.
        a = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private TextView text(int id) {
        return a.findViewById(id);
    }

    private int dp(int dp) {
        // Converts dp to pixels, rounding half up. At density 2.0, dp(200) gives (int)(400 + 0.5)
        // = 400.
        return (int) (dp * a.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void awaitPlaying() {
        TestHost.await(() -> a.findViewById(R.id.texture_view).getKeepScreenOn()
                && a.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && text(R.id.result_hint_text).getVisibility() == View.GONE);
    }

    private void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensWithDefaultEntryAndPage() {
        // Port 1 is never contacted here because no play button is clicked.
        open(1, 1);
        assertEquals("高清", text(R.id.fenbianlv).getText().toString());
        // In portrait the player frame is 200dp tall and the full-screen button is not selected.
        assertEquals(dp(200), a.findViewById(R.id.frame_layout).getLayoutParams().height);
        assertFalse(a.findViewById(R.id.btn_full).isSelected());
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.web_view));
        assertEquals("http://127.0.0.1/page", web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("invite"));
    }

    @Test
    @Config(qualifiers = "land")
    public void opensFullScreenInLandscape() {
        open(1, 1);
        assertTrue(a.findViewById(R.id.btn_full).isSelected());
        // In landscape the frame fills the screen height minus 65dp and the full-screen button
        // starts selected.
        assertEquals(a.getResources().getDisplayMetrics().heightPixels - dp(65),
                a.findViewById(R.id.frame_layout).getLayoutParams().height);
    }

    @Test
    public void playPauseCaptureSoundAndFullScreen() throws Exception {
        try (ServerSocket cam = TestHost.listener()) {
            open(1, cam.getLocalPort());
            // btn_pausing is the button that starts playback here; btn_playing pauses it.
            click(R.id.btn_pausing);
            awaitPlaying();
            click(R.id.btn_cut);
            assertToast("抓图成功");
            click(R.id.btn_voice);
            assertToast("声音开");
            click(R.id.btn_voice);
            assertToast("声音关");
            click(R.id.btn_playing);
            assertEquals(View.VISIBLE, a.findViewById(R.id.btn_pausing).getVisibility());
            click(R.id.btn_voice);
            assertToast("没有视频在播放");
            click(R.id.btn_full);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        }
    }

    /** The next connection to cam, as the camera sees it; fails after five seconds. */
    private static Socket stream(ServerSocket cam) throws IOException {
        // Both timeouts turn a missing connection or a missing close into a SocketTimeoutException
        // instead of a hang.
        cam.setSoTimeout(5000);
        Socket stream = cam.accept();
        stream.setSoTimeout(5000);
        return stream;
    }

    @Test
    public void resolutionSwitchWhilePlayingStopsOldStreamAndPlaysNextWrapping() throws Exception {
        // Plain servers with backlog 1, not TestHost.listener, so the test accepts each stream
        // itself and can watch the old one end.
        try (ServerSocket sd = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             ServerSocket hd = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            open(sd.getLocalPort(), hd.getLocalPort());
            click(R.id.btn_pausing);
            Socket hdStream = stream(hd);
            awaitPlaying();
            // One click moves from hd at index 1 to the next entry, wrapping to sd at index 0.
            click(R.id.fenbianlv);
            assertEquals("标清", text(R.id.fenbianlv).getText().toString());
            Socket sdStream = stream(sd);
            // A read of -1 means the activity closed the hd connection after starting the sd one.
            assertEquals(-1, hdStream.getInputStream().read());
            awaitPlaying();
            click(R.id.fenbianlv);
            assertEquals("高清", text(R.id.fenbianlv).getText().toString());
            stream(hd);
            assertEquals(-1, sdStream.getInputStream().read());
            awaitPlaying();
        }
    }

    @Test
    public void surfaceLostStopsAndBackRestarts() throws Exception {
        try (ServerSocket cam = TestHost.listener()) {
            open(1, cam.getLocalPort());
            click(R.id.btn_pausing);
            awaitPlaying();
            TextureView.SurfaceTextureListener surface = ((TextureView) a.findViewById(R.id.texture_view)).getSurfaceTextureListener();
            // Calling the listener directly with a null surface emulates losing the surface, which
            // must stop playback.
            surface.onSurfaceTextureDestroyed(null);
            click(R.id.btn_voice);
            assertToast("没有视频在播放");
            // A new surface restarts playback on its own, first showing the progress bar.
            surface.onSurfaceTextureAvailable(null, 1, 1);
            assertEquals(View.VISIBLE, a.findViewById(R.id.progress_bar).getVisibility());
            awaitPlaying();
            click(R.id.btn_voice);
            assertToast("声音开");
        }
    }

    @Test
    public void failedStartOrBrokenStreamShowsHexCode() throws Exception {
        // A refused port yields the 预览失败 message with a hex code.
        open(1, TestHost.closedPort());
        click(R.id.btn_pausing);
        TestHost.await(() -> text(R.id.result_hint_text).getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.result_hint_text).getText().toString().matches("预览失败，错误码：[0-9a-f]+"));
        try (ServerSocket cam = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Accepts one connection and closes it at once, so the start succeeds but the stream
            // breaks.
            new Thread(() -> {
                try {
                    cam.accept().close();
                } catch (IOException e) {
                    // the test is over
                }
            }).start();
            // Builds a second activity, which replaces a for the rest of the test.
            open(1, cam.getLocalPort());
            click(R.id.btn_pausing);
            TestHost.await(() -> text(R.id.result_hint_text).getText().toString().matches("取流发生异常，错误码：[0-9a-f]+"));
        }
    }

    @Test
    public void captureAndSoundWhenIdleOnlyToast() {
        open(1, 1);
        click(R.id.btn_cut);
        click(R.id.btn_voice);
        // Exactly two toasts, one per click; the last reports that nothing is playing.
        assertEquals(2, ShadowToast.shownToastCount());
        assertToast("没有视频在播放");
    }
}
