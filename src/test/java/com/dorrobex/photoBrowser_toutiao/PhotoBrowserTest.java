/*
 * Tests PhotoBrowser, a module that opens an image pager in the web view's window. Each test
 * starts from setUp, which runs a local HTTP server and writes a PNG that is both served and
 * copied to temp files. open() starts the module and waits until it has sent the number of replies
 * the test expects. main() and photo() then find the browser and its pages through the window's
 * views. The tests check the load replies, the download cache, how a tap hides and shows the bars,
 * and the long-press save sheet.
 */
package com.dorrobex.photoBrowser_toutiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.lorreria.hz.R;
import cn.lorreria.hz.TestHost;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class PhotoBrowserTest {
    /**
     * Counts every request the server receives, 404s included, so a test can show that a cached
     * URL was not fetched again.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private byte[] png;
    private HttpServer server;
    private UZWebView web;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is 4 wide and 3 high; a later assertion on an intrinsic height of 3 relies on
        // this.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port, which url() reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            boolean ok = ex.getRequestURI().getPath().equals("/a.png");
            // Only /a.png is served. Any other path gets a 404, and a length of -1 tells
            // HttpServer to send no body.
            ex.sendResponseHeaders(ok ? 200 : 404, ok ? png.length : -1);
            if (ok) ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        web = TestHost.webView();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String local() throws Exception {
        File f = File.createTempFile("img", ".png");
        f.deleteOnExit();
        Files.write(f.toPath(), png);
        return f.getPath();
    }

    /** Opens the browser as the engine does and waits for n replies; returns them as "event index". */
    private List<String> open(UZModuleContext c, int n) throws Exception {
        // Replies can arrive after jsmethod_open returns, so the helper waits until at least n are
        // present before it reads them.
        new PhotoBrowser(web).jsmethod_open(c);
        TestHost.await(() -> c.replies.size() >= n);
        List<String> got = new ArrayList<>();
        for (JSONObject r : c.replies) {
            got.add(r.getJSONObject("ret").getString("eventType") + " " + r.getJSONObject("ret").getInt("index"));
        }
        // Sorting removes the order in which the replies arrived, so tests can compare against a
        // fixed list.
        got.sort(null);
        return got;
    }

    private UZModuleContext call(Object images, boolean showSave) throws Exception {
        return TestHost.call(web, new JSONObject().put("images", images).put("showSave", showSave).toString());
    }

    private View main() {
        // The last child is the view inserted most recently, so after a second open this finds the
        // newer browser.
        return web.getWindow().getChildAt(web.getWindow().getChildCount() - 1);
    }

    private PhotoView photo(int page) {
        // A page is found by a tag equal to its position; this relies on the adapter tagging pages
        // that way.
        return main().findViewById(R.id.browserPager).findViewWithTag(page).findViewById(R.id.photoView);
    }

    @Test
    public void openShowsPagesAndRepliesEachLoad() throws Exception {
        // The three sources are a local file, a served URL and a path that does not exist;
        // activeIndex 1 selects the URL page.
        UZModuleContext c = TestHost.call(web, new JSONObject().put("images", new JSONArray(Arrays.asList(local(), url("/a.png"), "/no/such.png")))
                .put("activeIndex", 1).put("messages", new JSONArray(Arrays.asList("m0", "m1"))).toString());
        assertEquals(Arrays.asList("loadImgFail 2", "loadImgSuccess 0", "loadImgSuccess 1"), open(c, 3));
        // A height of 3 shows that page 1 shows the served 4×3 PNG.
        assertEquals(3, photo(1).getDrawable().getIntrinsicHeight());
        assertEquals("m1", ((TextView) main().findViewById(R.id.messageText)).getText().toString());
        assertEquals(1, ((ViewPager) main().findViewById(R.id.browserPager)).getCurrentItem());
        // The second open passes a single message, which checks that the text shown comes from the
        // new call.
        open(TestHost.call(web, new JSONObject().put("images", new JSONArray().put(local()))
                .put("messages", new JSONArray().put("m0")).toString()), 1);
        assertEquals("m0", ((TextView) main().findViewById(R.id.messageText)).getText().toString());
    }

    @Test
    public void urlsLoadThroughCacheAndFailedDownloadsCacheNothing() throws Exception {
        UZModuleContext c = call(new JSONArray(Arrays.asList(url("/a.png"), url("/b.png"))), true);
        // /b.png gets a 404 from the server, so only page 1 fails.
        assertEquals(Arrays.asList("loadImgFail 1", "loadImgSuccess 0"), open(c, 2));
        ImageBrowserAdapter adapter = (ImageBrowserAdapter) ((ViewPager) main().findViewById(R.id.browserPager)).getAdapter();
        // For a URL, getImage gives the path of the cached copy, which holds the served bytes
        // exactly. After a failed download the path has no file, and an index outside 0..1 gives
        // null.
        assertArrayEquals(png, Files.readAllBytes(new File(adapter.getImage(0)).toPath()));
        assertFalse(new File(adapter.getImage(1)).exists());
        assertNull(adapter.getImage(2));
        assertNull(adapter.getImage(-1));
        assertEquals(Arrays.asList("loadImgSuccess 0"), open(call(new JSONArray().put(url("/a.png")), true), 1));
        // The count is 2 because /a.png and /b.png were each requested once; the reopened /a.png
        // came from the cache.
        assertEquals(2, hits.get());
    }

    @Test
    public void tapHidesBarsAndNextShowsThem() throws Exception {
        open(call(new JSONArray().put(local()), true), 1);
        PhotoView pv = photo(0);
        int[] bars = {R.id.headerBar, R.id.footerBar, R.id.messageScroll, R.id.messageText};
        pv.getOnPhotoTapListener().onPhotoTap(pv, 0.5f, 0.5f);
        // Idling for a second lets any posted or delayed hiding run before the views are checked.
        // The second tap is checked with no idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int id : bars) assertEquals(View.GONE, main().findViewById(id).getVisibility());
        pv.getOnPhotoTapListener().onPhotoTap(pv, 0.5f, 0.5f);
        for (int id : bars) assertEquals(View.VISIBLE, main().findViewById(id).getVisibility());
    }

    private Dialog longPress(PhotoView pv) {
        long t = SystemClock.uptimeMillis();
        // A DOWN with no UP, followed by 2 seconds of idle time, is long enough to set off the
        // long-press handler.
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getLatestDialog gives null when no dialog was shown, which
        // longPressWithoutShowSaveOffersNothing relies on.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressSavesCopyToCamera() throws Exception {
        UZModuleContext c = call(new JSONArray().put(url("/a.png")), true);
        open(c, 1);
        Dialog sheet = longPress(photo(0));
        ArrayList<View> found = new ArrayList<>();
        sheet.getWindow().getDecorView().findViewsWithText(found, "保存图片", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertFalse(sheet.isShowing());
        // Reply 0 is the load success, so the save event is reply 1. Its savePath must lie in
        // DCIM/Camera and hold a byte-identical copy.
        JSONObject ret = c.replies.get(1).getJSONObject("ret");
        assertEquals("save", ret.getString("eventType"));
        File saved = new File(ret.getString("savePath"));
        assertTrue(saved.getParent().endsWith("DCIM/Camera"));
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void longPressWithoutShowSaveOffersNothing() throws Exception {
        open(call(new JSONArray().put(local()), false), 1);
        assertNull(longPress(photo(0)));
    }
}
