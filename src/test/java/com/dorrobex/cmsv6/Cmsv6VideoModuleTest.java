/*
 * Robolectric tests for Cmsv6VideoModule, whose player view can play a device channel, record,
 * save pictures, talk, play sound, search files and report a double tap. Each test gets a new web
 * view and a TestHost listener as the directory server. It then runs
 * Cmsv6Delegate.onApplicationCreate and points the module at the listener with setDirSvr_sync,
 * which must report true. Asynchronous calls are read through the first reply on their context and
 * synchronous ones through their ModuleResult JSON. tearDown destroys the web view before closing
 * the listener.
 */
package com.dorrobex.cmsv6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorreria.hz.TestHost;

import com.babelstar.gviewer.NetClient;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Cmsv6VideoModuleTest {
    private UZWebView web;
    private ServerSocket server;
    private Cmsv6VideoModule module;

    @Before
    public void setUp() throws Exception {
        web = TestHost.webView();
        server = TestHost.listener();
        // The delegate must start the client before anything plays. The first test shows that
        // onActivityFinish holds playback back until onActivityResume.
        new Cmsv6Delegate().onApplicationCreate(web.getActivity(), null);
        module = new Cmsv6VideoModule(web);
        assertTrue(module.jsmethod_setDirSvr_sync(call("{svrIP:'127.0.0.1',port:" + server.getLocalPort() + "}"))
                .json().getBoolean("status"));
    }

    @After
    public void tearDown() throws Exception {
        // Destroying the web view removes player views and ends open searches, as the later tests
        // check.
        web.destroy();
        server.close();
    }

    private UZModuleContext call(String json) {
        return TestHost.call(web, json);
    }

    private JSONObject reply(UZModuleContext c) throws Exception {
        // Waits up to five seconds for the first reply; later replies on the same context are not
        // read.
        TestHost.await(() -> !c.replies.isEmpty());
        return c.replies.get(0);
    }

    private View open(String json) {
        module.jsmethod_openPlayerView(call(json));
        // Returns the last child, which is the view this call just added.
        return web.getWindow().getChildAt(web.getWindow().getChildCount() - 1);
    }

    private JSONObject sync(String name) throws Exception {
        // Invokes jsmethod_<name>_sync by reflection with empty arguments; sync("startRecord")
        // calls jsmethod_startRecord_sync.
        return ((ModuleResult) Cmsv6VideoModule.class.getMethod("jsmethod_" + name + "_sync", UZModuleContext.class)
                .invoke(module, call("{}"))).json();
    }

    private View play(View view) throws Exception {
        // With channel 2, the stopPlayer test expects the video view to draw "d1 CH1".
        module.jsmethod_startPlayer(call("{devIdno:'d1',channel:2}"));
        View loading = view.findViewById(R.id.app_video_loading);
        // Loading shows at once and must hide within five seconds, which marks playback as
        // started.
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestHost.await(() -> loading.getVisibility() == View.GONE);
        return view;
    }

    @Test
    public void delegateStartsClientAndFinishStopsItUntilResume() throws Exception {
        View view = open("{}");
        Cmsv6Delegate delegate = new Cmsv6Delegate();
        delegate.onApplicationCreate(web.getActivity(), null);
        // After the client is stopped, a start request leaves loading visible even after 300 ms
        // and a looper idle.
        delegate.onActivityFinish(web.getActivity(), null);
        module.jsmethod_startPlayer(call("{devIdno:'d1'}"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.app_video_loading).getVisibility());
        delegate.onActivityResume(web.getActivity(), null);
        // After resume, a fresh startPlayer plays normally.
        play(view);
    }

    @Test
    public void setDirSvrNeedsIpAndPort() throws Exception {
        // A missing port and a missing IP each give status false with code -1.
        for (String args : new String[] {"{svrIP:'127.0.0.1'}", "{port:6605}"}) {
            JSONObject ret = module.jsmethod_setDirSvr_sync(call(args)).json();
            assertFalse(ret.getBoolean("status"));
            assertEquals(-1, ret.getInt("code"));
        }
    }

    @Test
    public void openReplacesAndCloseRemovesPlayerView() throws Exception {
        UZModuleContext c = call("{projectName:'P1',rect:{x:10,y:20,w:300,h:200}}");
        module.jsmethod_openPlayerView(c);
        View first = web.getWindow().getChildAt(0);
        assertTrue(reply(c).getJSONObject("ret").getBoolean("status"));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) first.getLayoutParams();
        // The rect's x, y, w and h become left margin, top margin, width and height.
        assertArrayEquals(new int[] {10, 20, 300, 200}, new int[] {lp.leftMargin, lp.topMargin, lp.width, lp.height});
        assertEquals("P1", ((TextView) first.findViewById(R.id.app_video_title)).getText().toString());
        assertTrue(web.scripts.contains("api.setKeepScreenOn({ keepOn: true });"));
        // A second open replaces the first view instead of stacking it; the window still has one
        // child.
        View second = open("{}");
        assertNotSame(first, second);
        assertEquals(1, web.getWindow().getChildCount());
        c = call("{}");
        module.jsmethod_closePlayerView(c);
        assertTrue(reply(c).getJSONObject("ret").getBoolean("status"));
        assertEquals(0, web.getWindow().getChildCount());
        // Closing removes the view and, as its last script, turns keep-screen-on off.
        assertEquals("api.setKeepScreenOn({ keepOn: false });", web.scripts.get(web.scripts.size() - 1));
    }

    @Test
    public void startPlayerNeedsDevIdnoAndStopPlayerStops() throws Exception {
        View view = open("{}");
        UZModuleContext c = call("{}");
        module.jsmethod_startPlayer(c);
        // Without devIdno the call fails with the message "devIdno is null" in err.
        assertEquals("devIdno is null", reply(c).getJSONObject("err").getString("msg"));
        play(view);
        Canvas canvas = new Canvas();
        view.findViewById(R.id.mVideoView).draw(canvas);
        assertEquals("d1 CH1", shadowOf(canvas).getDrawnTextEvent(0).text);
        c = call("{}");
        module.jsmethod_stopPlayer(c);
        assertTrue(reply(c).getJSONObject("ret").getBoolean("status"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.app_video_loading).getVisibility());
        // Once stopped, recording is refused.
        assertFalse(sync("startRecord").getBoolean("status"));
    }

    @Test
    public void recordsAndSavesPictureWhilePlaying() throws Exception {
        play(open("{rect:{w:320,h:240}}"));
        JSONObject ret = sync("startRecord");
        assertTrue(ret.getBoolean("status"));
        assertEquals(RealPlayZF.RECORD_PATH, ret.getString("rootPath"));
        assertTrue(sync("isRecording").getBoolean("status"));
        assertTrue(sync("stopRecord").getBoolean("status"));
        File[] records = new File(RealPlayZF.RECORD_PATH).listFiles();
        // The newest record holds the four bytes TestHost.listener writes on each connection.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(records[records.length - 1].toPath()));
        UZModuleContext c = call("{}");
        module.jsmethod_saveJpgFile(c);
        ret = reply(c).getJSONObject("ret");
        assertTrue(ret.getBoolean("status"));
        assertEquals(RealPlayZF.SNAPSHOT_PATH, ret.getString("rootPath"));
        File[] pngs = new File(RealPlayZF.SNAPSHOT_PATH).listFiles();
        // The saved picture starts with 0x89, the first byte of the PNG signature.
        assertEquals((byte) 0x89, Files.readAllBytes(pngs[pngs.length - 1].toPath())[0]);
    }

    @Test
    public void nothingPlayingNothingRecordedOrSaved() throws Exception {
        open("{}");
        assertFalse(sync("startRecord").getBoolean("status"));
        assertFalse(sync("stopRecord").getBoolean("status"));
        UZModuleContext c = call("{}");
        module.jsmethod_saveJpgFile(c);
        assertFalse(reply(c).getJSONObject("ret").getBoolean("status"));
    }

    @Test
    public void oneTalkAtATimeAndSoundWhilePlaying() throws Exception {
        play(open("{}"));
        assertTrue(sync("startTalk").getBoolean("status"));
        // A second start while one talk runs is refused with this message, spelled as the module
        // returns it.
        assertEquals("startTalk is runing", sync("startTalk").getString("msg"));
        assertTrue(sync("stopTalk").getBoolean("status"));
        assertTrue(sync("startTalk").getBoolean("status"));
        assertTrue(sync("playSound").getBoolean("status"));
        assertTrue(sync("isSounding").getBoolean("status"));
        assertTrue(sync("stopSound").getBoolean("status"));
        assertFalse(sync("isSounding").getBoolean("status"));
        module.jsmethod_closePlayerView(call("{}"));
        // After closing and reopening the view, without playing, startTalk succeeds again.
        open("{}");
        assertTrue(sync("startTalk").getBoolean("status"));
    }

    @Test
    public void searchFileOpensPollsWithoutHoldingTheThreadAndCloses() throws Exception {
        UZModuleContext c = call("{}");
        module.jsmethod_searchFile(c);
        assertEquals("devIdno is null", reply(c).getJSONObject("err").getString("msg"));
        module.jsmethod_searchFile(call("{devIdno:'d1'}"));
        // searches holds true while a search is open, and it must still be open after the main
        // looper idles for 200 ms.
        assertTrue(NetClient.searches.containsValue(true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(NetClient.searches.containsValue(true));
        // Polls in 50 ms looper steps until every search has closed, or fails after five seconds.
        for (long end = System.currentTimeMillis() + 5000; !NetClient.searches.isEmpty(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        module.jsmethod_searchFile(call("{devIdno:'d1'}"));
        // Destroying the web view must close a search that is still open.
        web.destroy();
        assertTrue(NetClient.searches.isEmpty());
    }

    @Test
    public void doubleTapFullScreenAndCleanUp() throws Exception {
        View view = open("{rect:{x:10,y:20,w:300,h:200},fixedOn:'frm',fixed:false}");
        UZModuleContext events = call("{}");
        module.jsmethod_addEventListener(events);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Four touches 60 ms apart with actions 0, 1, 0, 1 make two down-up taps at one point,
        // which the listener reports as onDoubleTap.
        for (int i = 0; i < 4; i++) {
            web.getWindow().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, i % 2, 100, 100, 0));
        }
        assertEquals("onDoubleTap", reply(events).getJSONObject("ret").getString("evenType"));
        ImageView full = view.findViewById(R.id.app_video_full);
        full.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getActivity().getRequestedOrientation());
        // Entering full screen swaps the icon to the unfull drawable and sets the left margin to
        // 0.
        assertEquals(R.drawable.cmsv6_video_unfull, shadowOf(full.getDrawable()).getCreatedFromResId());
        assertEquals(0, ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin);
        full.performClick();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Leaving full screen restores the open rect and the fixedOn and fixed values given at
        // open.
        assertArrayEquals(new int[] {10, 20, 300, 200}, new int[] {lp.leftMargin, lp.topMargin, lp.width, lp.height});
        assertEquals("frm", web.fixedOn.get(view));
        assertFalse(web.fixed.get(view));
        assertEquals(R.drawable.cmsv6_video_full, shadowOf(full.getDrawable()).getCreatedFromResId());
        web.destroy();
        assertEquals(0, web.getWindow().getChildCount());
        assertEquals("api.setKeepScreenOn({ keepOn: false });", web.scripts.get(web.scripts.size() - 1));
    }

    @Test
    public void callsNeedingAViewAnswerMinusOneWithoutOne() throws Exception {
        open("{}");
        // With no view left, even a second closePlayerView fails.
        module.jsmethod_closePlayerView(call("{}"));
        for (String name : "closePlayerView startPlayer stopPlayer saveJpgFile".split(" ")) {
            UZModuleContext c = call("{devIdno:'d1'}");
            Cmsv6VideoModule.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module, c);
            // Each asynchronous call that needs a view answers err code -1; the name is the
            // assertion message.
            assertEquals(name, -1, reply(c).getJSONObject("err").getInt("code"));
        }
        for (String name : "isRecording startRecord stopRecord startTalk stopTalk isSounding playSound stopSound".split(" ")) {
            // Each synchronous call that needs a view answers code -1 in its result.
            assertEquals(name, -1, sync(name).getInt("code"));
        }
    }
}
