/*
 * Tests the waterImageMark module. WaterMarkMainActivity's three page methods are each called
 * through a TestHost context, and their single final reply is read. RubberStamp.places is tested
 * directly on a 400×300 image. The default alpha of StartWaterMarkActivity is read through
 * reflection. Every marked output must keep the 40×30 size of the base PNG that setUp writes.
 */
package com.galbezo.waterImageMark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import cn.lorreria.hz.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WaterMarkMainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private UZWebView webView;
    private String img;

    @Before
    public void setUp() throws Exception {
        // With invalid image data disallowed, decoding bytes that are not an image fails rather
        // than giving a placeholder bitmap; the x.txt check depends on this.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        webView = TestHost.webView();
        img = png("base.png", 40, 30);
    }

    private String png(String name, int w, int h) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The bitmap is blank, because only its size is checked later.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private static JSONObject ret(UZModuleContext c) throws Exception {
        // Each helper expects exactly one reply marked last, and reads only that one.
        assertTrue(c.replies.get(0).getBoolean("last"));
        return c.replies.get(0).getJSONObject("ret");
    }

    private JSONObject addMark(String json) throws Exception {
        UZModuleContext c = TestHost.call(webView, json);
        new WaterMarkMainActivity(webView).jsmethod_addMark(c);
        return ret(c);
    }

    private static void assertImage(String path, int w, int h) {
        Bitmap b = BitmapFactory.decodeFile(path);
        assertEquals(w, b.getWidth());
        assertEquals(h, b.getHeight());
    }

    @Test
    public void addMarkText() throws Exception {
        String dir = tmp.newFolder("out").getPath();
        // Each position type from 0 to 10, that is 11 calls, must succeed with the same full set
        // of text attributes.
        for (int type = 0; type <= 10; type++) {
            JSONObject ret = addMark("{imagePath:'" + img + "',markType:0,savePath:'" + dir
                    + "',position:{type:" + type + ",marginX:3,marginY:4},textAttr:{text:'Mark',size:12,color:'#ff0000',"
                    + "backgroundColor:'#00ff00',backgroundColorAlpha:128,rotation:30,alpha:200,font:'/none.ttf',"
                    + "shader:{colorList:['#ff0000','#0000ff']}}}");
            assertTrue(ret.getBoolean("status"));
            assertTrue(ret.isNull("msg"));
            assertEquals(dir, new File(ret.getString("data")).getParent());
            assertImage(ret.getString("data"), 40, 30);
        }
        // Only the text is given here; every other text attribute is left unset and the call must
        // still succeed.
        JSONObject ret = addMark("{imagePath:'" + img + "',markType:0,savePath:'" + dir + "',textAttr:{text:'Mark'}}");
        assertTrue(ret.getBoolean("status"));
        assertImage(ret.getString("data"), 40, 30);
    }

    @Test
    public void addMarkImage() throws Exception {
        // There is no savePath, so the output goes into waterImageMark under external storage. The
        // 8×6 mark does not change the 40×30 size.
        JSONObject ret = addMark("{imagePath:'" + img + "',markType:1,markPath:'" + png("mark.png", 8, 6) + "'}");
        assertTrue(ret.getBoolean("status"));
        File saved = new File(ret.getString("data"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "waterImageMark"), saved.getParentFile());
        assertImage(saved.getPath(), 40, 30);
        // A missing base image gives status false with a null data field.
        ret = addMark("{imagePath:'" + tmp.getRoot() + "/none.png',markType:1,markPath:'" + img + "'}");
        assertFalse(ret.getBoolean("status"));
        assertTrue(ret.isNull("data"));
    }

    @Test
    public void addMarkParameterMessages() throws Exception {
        // Each row pairs parameters with the expected msg. A missing imagePath is reported even
        // when markType is also missing. A missing markType and an out-of-range markType (2) give
        // the same message. A valid type with no matching attributes gets its own message.
        String[][] cases = {
                {"{markType:0,textAttr:{}}", "imagePath为必须参数，您不能将它设置为空"},
                {"{imagePath:'" + img + "'}", "markType为必要参数，0文字水印、1图片水印"},
                {"{imagePath:'" + img + "',markType:2}", "markType为必要参数，0文字水印、1图片水印"},
                {"{imagePath:'" + img + "',markType:0}", "请设置相应的文字水印参数"},
                {"{imagePath:'" + img + "',markType:1}", "请设置相应的图片水印参数"}};
        for (String[] c : cases) {
            JSONObject ret = addMark(c[0]);
            assertFalse(ret.getBoolean("status"));
            assertEquals(c[1], ret.getString("msg"));
        }
    }

    private JSONObject getImageObject(String path) throws Exception {
        UZModuleContext c = TestHost.call(webView, "{imagePath:'" + path + "'}");
        new WaterMarkMainActivity(webView).jsmethod_getImageObject(c);
        return ret(c);
    }

    private JSONObject clearCache() throws Exception {
        UZModuleContext c = TestHost.call(webView, "{}");
        new WaterMarkMainActivity(webView).jsmethod_clearCache(c);
        return ret(c);
    }

    @Test
    public void getImageObjectGivesSize() throws Exception {
        JSONObject ret = getImageObject(img);
        assertTrue(ret.getBoolean("status"));
        assertEquals(40, ret.getJSONObject("data").getInt("width"));
        assertEquals(30, ret.getJSONObject("data").getInt("height"));
        assertFalse(getImageObject(tmp.newFile("x.txt").getPath()).getBoolean("status"));
    }

    @Test
    public void clearCacheDeletesFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "waterImageMark/sub");
        // Before the folder exists, clearCache reports false. After a nested folder with a file is
        // created, it reports true and the whole waterImageMark folder is gone.
        assertFalse(clearCache().getBoolean("status"));
        assertTrue(dir.mkdirs() && new File(dir, "a.jpg").createNewFile());
        assertTrue(clearCache().getBoolean("status"));
        assertFalse(dir.getParentFile().exists());
    }

    private static List<Point> places(RubberStampPosition position, int w, int h) {
        RubberStampConfig config = new RubberStampConfig.RubberStampConfigBuilder()
                .rubberStampPosition(position).margin(5, -3).build();
        return RubberStamp.places(config, 400, 300, w, h);
    }

    @Test
    public void placesFromPositionCalculatorShiftedByMargins() {
        assertEquals(Arrays.asList(new Point(5, -3)), places(RubberStampPosition.TOP_LEFT, 100, 20));
        // For CENTER: x = (400-100)/2 + 5 = 155 and y = (300-20)/2 - 3 = 137.
        assertEquals(Arrays.asList(new Point(155, 137)), places(RubberStampPosition.CENTER, 100, 20));
        // For BOTTOM_RIGHT: x = 400-100 + 5 = 305 and y = 300-20 - 3 = 277.
        assertEquals(Arrays.asList(new Point(305, 277)), places(RubberStampPosition.BOTTOM_RIGHT, 100, 20));
    }

    @Test
    public void customAtMarginsAndTileOverTheImage() {
        // CUSTOM places the stamp at the margins alone.
        assertEquals(Arrays.asList(new Point(5, -3)), places(RubberStampPosition.CUSTOM, 100, 20));
        // Tiles of 150×120 step from 0 until they cover 400×300: three columns (0, 150, 300) and
        // three rows (0, 120, 240). Margins are not applied to tiles.
        List<Point> tiles = places(RubberStampPosition.TILE, 150, 120);
        assertEquals(Arrays.asList(new Point(0, 0), new Point(150, 0), new Point(300, 0),
                new Point(0, 120), new Point(150, 120), new Point(300, 120),
                new Point(0, 240), new Point(150, 240), new Point(300, 240)), tiles);
    }

    private int alpha(String textAttr) throws Exception {
        StartWaterMarkActivity start = new StartWaterMarkActivity();
        start.generateStartStamp(new JSONObject("{imagePath:'" + img + "',markType:0,savePath:'" + tmp.getRoot()
                + "',textAttr:{text:'水印',color:'#ff0000',backgroundColor:'#000000'" + textAttr + "}}"));
        // alphaValue is private, so it is read by reflection after generateStartStamp has parsed
        // the parameters.
        Field f = StartWaterMarkActivity.class.getDeclaredField("alphaValue");
        f.setAccessible(true);
        return f.getInt(start);
    }

    @Test
    public void alphaStaysOpaqueUnlessGiven() throws Exception {
        // With no alpha given the value is 255; alpha 90 gives 90.
        assertEquals(255, alpha(""));
        assertEquals(90, alpha(",alpha:90"));
    }
}
