/*
 * Embeds a Hikvision video view in a web page and drives it from the page's script.
 * jsmethod_initHkVideo sets up crash reporting, the player library and Utils, and replies to the
 * page. jsmethod_initViews creates the single HKVideoLayout and places it in a box given by x, y,
 * w and h. Its callback moves the view between full screen and that box, and forwards captured
 * images as events. jsmethod_play and jsmethod_backPlay forward RTSP addresses to that layout, so
 * initViews must run before them. jsmethod_enterPreAct instead opens PreviewActivity with a list
 * of stream entries.
 */
package com.dorrobex.HKVideoModel;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.dorrobex.PreviewActivity;
import com.dorrobex.utilcode.Utils;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;
import com.tencent.bugly.crashreport.CrashReport;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class ApiHKVideoModel extends UZModule {

    public ApiHKVideoModel(UZWebView webView) {
        super(webView);
    }
    private HKVideoLayout videoLayout;
    // The last initViews call: full screen off returns to its box, and full screen on and off
    // insert the view with its fixedOn and fixed.
    private UZModuleContext viewContext;



    /**
     * Replies with error 0, a message and the player library's init result as text, for example
     * "isSuccess:true". A false result still produces a success reply, so the page has to read
     * data to learn the outcome.
     */
    public void jsmethod_initHkVideo(final UZModuleContext moduleContext) {
        CrashReport.initCrashReport(moduleContext.getContext(), "YOUR_BUGLY_APP_ID", true);
        JSONObject ret = new JSONObject();
        try {
            ret.put("error",0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isSuccess = HikVideoPlayerFactory.initLib(null, true);
        try {
            ret.put("msg","初始化成功");
            ret.put("data","isSuccess:"+isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.init(moduleContext.getContext());
        moduleContext.success(ret, true);
    }

    /**
     * Copies each urlArr element into a map with exactly the keys isDefault, type and url, and
     * optString stores "" for a missing key. A missing urlArr gives an empty list. ArrayList and
     * HashMap are Serializable, so the whole list travels in the Intent as one extra.
     */
    public void jsmethod_enterPreAct(UZModuleContext moduleContext) {
        ArrayList<HashMap<String, String>> urlArr = new ArrayList<>();
        JSONArray arr = moduleContext.get().optJSONArray("urlArr");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            HashMap<String, String> map = new HashMap<>();
            for (String key : new String[]{"isDefault", "type", "url"}) {
                map.put(key, arr.optJSONObject(i).optString(key));
            }
            urlArr.add(map);
        }
        Intent intent = new Intent(context(), PreviewActivity.class);
        intent.putExtra("urlArr", urlArr);
        intent.putExtra("netUrl", moduleContext.optString("netUrl"));
        context().startActivity(intent);
    }



    /**
     * 回放播放
     * @param moduleContext
     */
    public void jsmethod_backPlay(UZModuleContext moduleContext) {
        // Uses videoLayout, which only jsmethod_initViews creates. startTime and endTime are read
        // as longs and later turned into calendars as epoch milliseconds.
        String rtsp = moduleContext.optString("rtsp");
        long startTime = moduleContext.optLong("startTime");
        long endTime = moduleContext.optLong("endTime");
        videoLayout.backPlayRtsp(rtsp,startTime,endTime);
    }

    /**
     * 实时播放
     * @param moduleContext
     */
    public void jsmethod_play(UZModuleContext moduleContext) {
        String rtsp = moduleContext.optString("rtsp");
        // Passing true resets the layout's status to IDLE and starts live play at once, unlike the
        // url given to initViews, which is only stored.
        videoLayout.setDataArr(rtsp,true);
    }

    /**
     * 初始化界面
     * @param moduleContext
     */
    public void jsmethod_initViews(final UZModuleContext moduleContext) {
        final int x = moduleContext.optInt("x");
        final int y = moduleContext.optInt("y");
        final int w = moduleContext.optInt("w");
        final int h = moduleContext.optInt("h");
        viewContext = moduleContext;
        String url = moduleContext.optString("url");
            //先移除已添加的view
            if (videoLayout!=null) {
                // Detaching first leaves the view without a parent, so the insertion at the end
                // always runs and applies this call's box and fixed settings.
                removeViewFromCurWindow(videoLayout);
            }
            // The layout and its callback are built only once. Later calls reuse them; a later
            // url is stored in the layout too.
            if (videoLayout == null) {
                videoLayout = new HKVideoLayout(moduleContext.getContext());
                videoLayout.setDataArr(url,false);
                videoLayout.setCallBack(new HKVideoLayout.callBack() {

                    @Override
                    public void btnFull() {

                        // Fills the parent with MATCH_PARENT in both directions. fixedOn and fixed
                        // come from the most recent initViews call, and fixed defaults to true as
                        // it does there.
                        if (videoLayout!=null){
                            removeViewFromCurWindow(videoLayout);

                        }
                        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        String fixedOn = viewContext.optString("fixedOn");
                        boolean fixed = viewContext.optBoolean("fixed", true);
                        insertViewToCurWindow(videoLayout, parms, fixedOn, fixed);
                    }

                    @Override
                    public void btnLessFull() {
                        if (videoLayout!=null){
                            removeViewFromCurWindow(videoLayout);
                        }
                        // Restores the box from the last initViews call.
                        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(viewContext.optInt("w"), viewContext.optInt("h"));
                        parms.leftMargin = viewContext.optInt("x");
                        parms.topMargin = viewContext.optInt("y");
                        String fixedOn = viewContext.optString("fixedOn");
                        boolean fixed = viewContext.optBoolean("fixed", true);
                        insertViewToCurWindow(videoLayout, parms, fixedOn, fixed);
                    }

                    @Override
                    public void catImageStr(String data) {
                        // data is the Base64 text of the captured image file. It reaches the page
                        // as a capture_event event, with error given as the string "0".
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("error", "0");
                            ret.put("msg", "成功");
                            ret.put("data",data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendEventToHtml5("capture_event", ret);
                    }
                });
            } else if (!TextUtils.isEmpty(url)) {
                videoLayout.setDataArr(url,false);
            }

            //加载布局
            if (videoLayout.getParent() == null) {
                // Runs on every call, because any earlier instance was detached above. fixed
                // defaults to true when the page omits it.
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(w, h);
                parms.leftMargin = x;
                parms.topMargin = y;
                String fixedOn = moduleContext.optString("fixedOn");
                boolean fixed = moduleContext.optBoolean("fixed", true);
                insertViewToCurWindow(videoLayout, parms, fixedOn, fixed);
            }

    }





}
