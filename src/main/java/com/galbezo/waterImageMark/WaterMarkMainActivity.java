/*
 * Exposes watermarking to the web layer as a UZModule. Each jsmethod_ entry point reads its
 * parameters from a UZModuleContext, creates a StartWaterMarkActivity with new, calls it directly
 * for the work and reports the resulting JSON through success. Every entry point stores its
 * context in mJsCallback, so only the latest call's context is held; onActivityResult answers that
 * context for request code 100 and then clears it.
 */
package com.galbezo.waterImageMark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterMarkMainActivity extends UZModule {
    static final int ACTIVITY_REQUEST_CODE_A = 100;
    private Bitmap thumbnailBitmap = null;
    private UZModuleContext mJsCallback;

    public WaterMarkMainActivity(UZWebView webView) {
        super(webView);
    }

    /**
     * 校验参数后添加文字或图片水印，回调返回状态、提示信息和水印图片路径
     */
    public void jsmethod_addMark(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;
        JSONObject ret = new JSONObject();
        Boolean status = false;
        String errMsg = null;

        // The checks run in order, and the first one that fails sets errMsg: imagePath must be
        // present, markType must be made only of 0s or only of 1s, then textAttr is required for
        // text and markPath for an image. For markType "1", [0]* fails and [1]* matches, so
        // markPath is required.
        try {
            if (moduleContext.isNull("imagePath")) {
                errMsg = "imagePath为必须参数，您不能将它设置为空";
            } else if (moduleContext.isNull("markType") || !Pattern.compile("[0]*|[1]*").matcher(moduleContext.optString("markType")).matches()) {
                errMsg = "markType为必要参数，0文字水印、1图片水印";
            } else if (Pattern.compile("[0]*").matcher(moduleContext.optString("markType")).matches() && moduleContext.isNull("textAttr")) {
                errMsg = "请设置相应的文字水印参数";
            } else if (Pattern.compile("[1]*").matcher(moduleContext.optString("markType")).matches() && moduleContext.isNull("markPath")) {
                errMsg = "请设置相应的图片水印参数";
            } else {
                //新建实例生成水印
                StartWaterMarkActivity startWaterMarkActivity = new StartWaterMarkActivity();
                JSONObject dataObj = startWaterMarkActivity.generateStartStamp(moduleContext.get());

                //在这里解析返回值json
                status = dataObj.getBoolean("status");
                ret.put("data", dataObj.opt("markPath"));
            }

            ret.put("status", status);
            // status stays false when validation fails; a null errMsg removes the msg key, so a
            // successful result carries no msg.
            ret.put("msg", errMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mJsCallback.success(ret, true);
    }

    public void jsmethod_getImageObject(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;
        String imagePath = moduleContext.optString("imagePath");
        StartWaterMarkActivity startWaterMarkActivity = new StartWaterMarkActivity();
        JSONObject imageObject = startWaterMarkActivity.getImageObject(imagePath);
        mJsCallback.success(imageObject, true);
    }

    public void jsmethod_clearCache(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        // This is the same default folder saveImageToGallery writes to; a custom savePath folder
        // is not cleared here.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "waterImageMark";
        StartWaterMarkActivity startWaterMarkActivity = new StartWaterMarkActivity();
        // False when the folder does not exist or any entry inside it could not be deleted.
        Boolean delImages = startWaterMarkActivity.deleteDirectory(path);
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", delImages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mJsCallback.success(ret, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and results that are not OK are ignored; the callback is answered
        // with an empty object and then nulled so it is not answered twice.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTIVITY_REQUEST_CODE_A) {
                String name = data.getStringExtra("imagePath");
                Log.d("ContentValues", "onActivityResult: " + name);
                JSONObject ret = new JSONObject();
                if (mJsCallback != null) {
                    mJsCallback.success(ret, true);
                    mJsCallback = null;
                }

            }
        }
    }

}
