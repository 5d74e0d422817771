/*
 * Robolectric tests drive ApiHKVideoModel the way the web engine would. Each test builds a fresh
 * web view and module and calls jsmethod_ entry points with JSON contexts from TestHost. It then
 * inspects the view the module places as the window's first child, along with toasts, replies and
 * sent events. Streams come from TestHost.listener, a local socket that accepts connections and
 * holds them open, while TestHost.closedPort gives a port that refuses them. Playback counts as
 * started once the texture view keeps the screen on and both the progress bar and the hint text
 * are gone.
 */
package com.dorrobex.HKVideoModel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorreria.hz.TestHost;
import com.dorrobex.PreviewActivity;
import com.dorrobex.R;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiHKVideoModelTest {
    private UZWebView web;
    private ApiHKVideoModel module;

    @Before
    public void setUp() {
        // Rebuilt before every test, so views, toasts and events never carry over between tests.
        web = TestHost.webView();
        module = new ApiHKVideoModel(web);
    }

    private View v(int id) {
        // Looks up ids inside the module's view at child index 0, so initViews must already have
        // run.
        return web.getWindow().getChildAt(0).findViewById(id);
    }

    private void initViews(String box) {
        module.jsmethod_initViews(TestHost.call(web, box));
    }

    private void play(int port) {
        module.jsmethod_play(TestHost.call(web, "{rtsp:'rtsp://127.0.0.1:" + port + "/live'}"));
    }

    private void awaitPlaying() {
        // Polled through TestHost.await, so it fails if the three conditions do not hold together
        // within five seconds.
        TestHost.await(() -> v(R.id.texture_view).getKeepScreenOn() && v(R.id.progress_bar).getVisibility() == View.GONE
                && v(R.id.result_hint_text).getVisibility() == View.GONE);
    }

    private String box() {
        // Renders the view's box as "left,top,width,height". {x:10,y:20,w:300,h:200} yields
        // "10,20,300,200", and full screen yields "0,0,-1,-1" because MATCH_PARENT is -1.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) web.getWindow().getChildAt(0).getLayoutParams();
        return p.leftMargin + "," + p.topMargin + "," + p.width + "," + p.height;
    }

    @Test
    public void initHkVideoReplies() throws Exception {
        UZModuleContext call = TestHost.call(web, "{}");
        module.jsmethod_initHkVideo(call);
        // The reply wraps its payload in ret, with error 0 and the data string.
        JSONObject ret = call.replies.get(0).getJSONObject("ret");
        assertEquals(0, ret.getInt("error"));
        assertEquals("isSuccess:true", ret.getString("data"));
    }

    @Test
    public void initViewsPlacesThenMoves() {
        initViews("{x:10,y:20,w:300,h:200}");
        View first = web.getWindow().getChildAt(0);
        assertEquals("10,20,300,200", box());
        // A second initViews must move the same view rather than add another, so the window keeps
        // one child.
        initViews("{x:1,y:2,w:30,h:40}");
        assertEquals(1, web.getWindow().getChildCount());
        assertSame(first, web.getWindow().getChildAt(0));
        assertEquals("1,2,30,40", box());
    }

    @Test
    public void playReachesPlayingOrShowsHexCode() throws Exception {
        initViews("{w:300,h:200}");
        // The listener is closed by try-with-resources before the second play, so that play
        // reaches only the refusing port.
        try (ServerSocket cam = TestHost.listener()) {
            play(cam.getLocalPort());
            awaitPlaying();
        }
        play(TestHost.closedPort());
        TestHost.await(() -> v(R.id.result_hint_text).getVisibility() == View.VISIBLE);
        // The code after the prefix must be lowercase hex digits.
        assertTrue(((TextView) v(R.id.result_hint_text)).getText().toString().matches("预览失败，错误码：[0-9a-f]+"));
    }

    @Test
    public void backPlayReachesPlaying() throws Exception {
        initViews("{w:300,h:200}");
        try (ServerSocket cam = TestHost.listener()) {
            // The end time is 600000 ms, ten minutes, after the start time.
            module.jsmethod_backPlay(TestHost.call(web, "{rtsp:'rtsp://127.0.0.1:" + cam.getLocalPort()
                    + "/back',startTime:1537341600000,endTime:1537342200000}"));
            awaitPlaying();
        }
    }

    @Test
    public void pauseAndPlayAgainWithSoundToasts() throws Exception {
        initViews("{w:300,h:200}");
        try (ServerSocket cam = TestHost.listener()) {
            play(cam.getLocalPort());
            awaitPlaying();
            // Pausing swaps in the pausing button, and while paused the voice button only toasts
            // that nothing is playing.
            v(R.id.btn_playing).performClick();
            assertEquals(View.VISIBLE, v(R.id.btn_pausing).getVisibility());
            v(R.id.btn_voice).performClick();
            assertEquals("没有视频在播放", ShadowToast.getTextOfLatestToast());
            // Clicking the pausing button resumes playback, after which the voice button toggles
            // between on and off.
            v(R.id.btn_pausing).performClick();
            awaitPlaying();
            v(R.id.btn_voice).performClick();
            assertEquals("声音开", ShadowToast.getTextOfLatestToast());
            v(R.id.btn_voice).performClick();
            assertEquals("声音关", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void captureSendsPictureAsBase64() throws Exception {
        initViews("{w:300,h:200}");
        try (ServerSocket cam = TestHost.listener()) {
            play(cam.getLocalPort());
            awaitPlaying();
            // The capture is taken while the stream is still held; the sent event is checked after
            // the listener closes.
            v(R.id.btn_cut).performClick();
        }
        JSONObject event = web.events.get(0);
        assertEquals("capture_event", event.getString("name"));
        File[] pictures = new File(web.getActivity().getExternalFilesDir(null), "capture").listFiles();
        byte[] jpeg = Files.readAllBytes(pictures[0].toPath());
        assertTrue(jpeg.length > 0);
        // The event's extra.data must be the Base64 of exactly the first file in the capture
        // folder.
        assertArrayEquals(jpeg, Base64.getDecoder().decode(event.getJSONObject("extra").getString("data")));
    }

    @Test
    public void fullScreenAndBack() {
        initViews("{x:10,y:20,w:300,h:200}");
        // The second box is the one restored when leaving full screen, so only the latest
        // initViews counts.
        initViews("{x:12,y:24,w:320,h:180}");
        v(R.id.btn_full).performClick();
        assertEquals("0,0,-1,-1", box());
        assertTrue(v(R.id.btn_full).isSelected());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getActivity().getRequestedOrientation());
        // Switches the emulated configuration to landscape, so the next click is taken as leaving
        // full screen.
        RuntimeEnvironment.setQualifiers("+land");
        v(R.id.btn_full).performClick();
        assertEquals("12,24,320,180", box());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, web.getActivity().getRequestedOrientation());
    }

    @Test
    public void enterPreActStartsPreviewWithExtras() {
        // isDefault is sent once as a number and once as a string; both arrive as strings in the
        // extra's maps.
        module.jsmethod_enterPreAct(TestHost.call(web, "{netUrl:'http://127.0.0.1/page',urlArr:["
                + "{isDefault:1,type:'高清',url:'rtsp://127.0.0.1/hd'},{isDefault:'0',type:'标清',url:'rtsp://127.0.0.1/sd'}]}"));
        Intent intent = shadowOf(web.getActivity()).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page", intent.getStringExtra("netUrl"));
        assertEquals(List.of(Map.of("isDefault", "1", "type", "高清", "url", "rtsp://127.0.0.1/hd"),
                Map.of("isDefault", "0", "type", "标清", "url", "rtsp://127.0.0.1/sd")), intent.getSerializableExtra("urlArr"));
    }

    @Test
    public void noPlayOnEmptyOrNonRtspUriAndNoCaptureOrSoundWhenIdle() {
        initViews("{w:300,h:200}");
        // An empty rtsp value is ignored without any toast.
        module.jsmethod_play(TestHost.call(web, "{rtsp:''}"));
        assertEquals(0, ShadowToast.shownToastCount());
        // A non-rtsp scheme toasts 非法URI and never shows the progress bar.
        module.jsmethod_play(TestHost.call(web, "{rtsp:'http://127.0.0.1/live'}"));
        assertEquals("非法URI", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, v(R.id.progress_bar).getVisibility());
        v(R.id.btn_cut).performClick();
        v(R.id.btn_voice).performClick();
        // Three toasts in all: 非法URI, then one each for the capture and voice clicks. No capture
        // event is sent.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("没有视频在播放", ShadowToast.getTextOfLatestToast());
        assertTrue(web.events.isEmpty());
    }
}
