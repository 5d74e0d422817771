/*
 * Builds a watermarked copy of an image file from a JSON settings object and writes it out as a
 * JPEG; it also reads image sizes and deletes folders recursively. generateStartStamp decodes the
 * image and parses the settings into the instance fields, then calls generateRubberStamp. That
 * method turns those fields into a RubberStampConfig, passes it to RubberStamp.addStamp and hands
 * the returned bitmap to saveImageToGallery. The fields are the state shared by these three calls,
 * so generateStartStamp must fill them first; any field it does not set keeps its declared
 * default.
 */
package com.galbezo.waterImageMark;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.Environment;
import android.support.v4.graphics.ColorUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RubberStamp 图片标记生成器
 */
public class StartWaterMarkActivity extends Activity {
    public static final String TAG = "Sample";

    private RubberStamp mRubberStamp;
    private Bitmap mBaseBitmap;
    private String imagePath;
    private String markPath;
    private String savePath;
    /**
     * Used when the settings carry no position.type; JSON indices are mapped by
     * convertToRubberStampPosition.
     */
    private RubberStampPosition position = RubberStampPosition.TOP_LEFT;
    private int xMargin = 0;
    private int yMargin = 0;

    private String mRubberStampText = "水印";
    private String fontPath = "fonts/FZSJ-KADJW.TTF";

    /**
     * Most defaults here apply only when the matching key is missing, because generateStartStamp
     * assigns them under a has() check.
     */
    private int alphaValue = 255;
    private int rotationValue = 0;
    /**
     * 0 selects a text stamp built from the text fields; any other value selects an image stamp
     * from markPath.
     */
    private int markType = 0;
    private int mTextSize = 16;

    private int shaderX = 100;
    private int shaderY = 100;
    /**
     * JPEG quality handed to Bitmap.compress in saveImageToGallery, from 0 to 100, where 100 is
     * best quality.
     */
    private int compress = 100;
    /**
     * Stays null unless textAttr.shader.colorList is given.
     */
    private Shader shader;
    private int mTextColorValue = Color.RED;
    /**
     * 0 is a fully transparent colour, so by default no text background shows.
     */
    private int mTextBackgroundColorValue = 0;

    JSONObject callBackData;


    //初始化数据
    public JSONObject generateStartStamp(JSONObject sets) {
        mRubberStamp = new RubberStamp(this);
        try {
            imagePath = sets.optString("imagePath");
            // A missing or unreadable file throws an IOException that is caught below, and
            // decodeStream returns null for data it cannot decode; in both cases mBaseBitmap stays
            // null and the method returns status false without stamping.
            try (FileInputStream in = new FileInputStream(imagePath)) {
                mBaseBitmap = BitmapFactory.decodeStream(in);
            }
            // optInt gives 0 when markType is absent, which selects a text stamp.
            markType = sets.optInt("markType");
            if (sets.has("position")) {
                JSONObject positionObject = sets.getJSONObject("position");
                if (positionObject.has("type")) {
                    position = convertToRubberStampPosition(positionObject.optInt("type"));
                }
                if (positionObject.has("marginX")) {
                    xMargin = positionObject.optInt("marginX");
                }
                if (positionObject.has("marginY")) {
                    yMargin = positionObject.optInt("marginY");
                }
            }

            if (sets.has("savePath")) {
                savePath = sets.optString("savePath");
            }
            if (sets.has("compress")) {
                compress = sets.optInt("compress");
            }
            // textAttr and markPath are alternatives here: markPath is read only when textAttr is
            // absent, whatever markType says.
            if (sets.has("textAttr")) {
                JSONObject textAttr = sets.getJSONObject("textAttr");
                mRubberStampText = textAttr.optString("text");
                if (textAttr.has("size")) {
                    mTextSize = textAttr.optInt("size");
                }
                if (textAttr.has("rotation")) {
                    rotationValue = textAttr.optInt("rotation");
                }
                if (textAttr.has("alpha")) {
                    alphaValue = textAttr.optInt("alpha");
                }
                if (textAttr.has("shader")) {
                    JSONObject shaderObj = textAttr.getJSONObject("shader");
                    if (shaderObj.has("colorList")) {
                        JSONArray colors = shaderObj.getJSONArray("colorList");
                        // Each entry must be a colour string that Color.parseColor accepts, such
                        // as "#FF0000"; otherwise it throws IllegalArgumentException, which this
                        // method does not catch.
                        int[] colorList = new int[colors.length()];
                        for (int i = 0; i < colors.length(); i++) {
                            colorList[i] = Color.parseColor(colors.getString(i));
                        }
                        if (shaderObj.has("shaderX")) {
                            shaderX = shaderObj.optInt("shaderX");
                        }
                        if (shaderObj.has("shaderY")) {
                            shaderY = shaderObj.optInt("shaderY");
                        }

                        // The gradient is built only when colorList exists; shaderX and shaderY
                        // given alone just keep their values.
                        shader = getShader(shaderX, shaderY, colorList);

                    }
                }

                if (textAttr.has("color")) {
                    mTextColorValue = Color.parseColor(textAttr.optString("color"));
                }
                // Unlike size or colour, font is read without a has() check, so a missing key
                // replaces the default path with optString's fallback.
                fontPath = textAttr.optString("font");
                // optInt gives 0 when the key is absent, so a backgroundColor without
                // backgroundColorAlpha becomes fully transparent; for example, "#000000" with
                // alpha 128 gives half-transparent black.
                int textAlpha = textAttr.optInt("backgroundColorAlpha");

                if (textAttr.has("backgroundColor")) {
                    mTextBackgroundColorValue = ColorUtils.setAlphaComponent(Color.parseColor(textAttr.optString("backgroundColor")), textAlpha);
                }


            } else {
                markPath = sets.optString("markPath");
            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            Log.d(TAG, "捕获异常: " + e);
            e.printStackTrace();
        }

        //图片不存在或无法读取：不生成水印，返回 status false
        if (mBaseBitmap == null) {
            return new JSONObject(Collections.singletonMap("status", false));
        }
        // Carries status and, on success, markPath from the stamp-and-save step.
        callBackData = generateRubberStamp();
        return callBackData;
    }

    //生成图片水印
    public JSONObject generateRubberStamp() {
        /**
         * 1.创建水印RubberStampConfig
         * 2.调用生成水印接口
         * 3.保存水印图片
         *
         */
        JSONObject json = new JSONObject();
        // Base image, alpha, rotation, position and margin are shared by both stamp types; only
        // the stamp source and the text styling differ per branch.
        RubberStampConfig.RubberStampConfigBuilder builder =
                new RubberStampConfig.RubberStampConfigBuilder()
                        .base(mBaseBitmap)
                        .alpha(alphaValue)
                        .rotation(rotationValue)
                        .rubberStampPosition(position)
                        .margin(xMargin, yMargin);
        RubberStampConfig config;
        if (markType != 0) {
            config = builder
                    .rubberStamp(markPath)
                    .build();
        } else {
            config = builder
                    .rubberStamp(mRubberStampText)
                    .textColor(mTextColorValue)
                    .textBackgroundColor(mTextBackgroundColorValue)
                    .textShader(shader)
                    .textFont(fontPath)
                    .textSize(mTextSize)
                    .build();
        }

        // The stamped bitmap goes straight to saveImageToGallery, whose JSON becomes this method's
        // result; if that throws JSONException, the empty JSONObject is returned instead.
        Bitmap bmpWithWatermark = mRubberStamp.addStamp(config);
        try {
            json = saveImageToGallery(bmpWithWatermark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //返回图片路径对象

        return json;
    }

    /**
     * Reads only the image header: with inJustDecodeBounds set, decodeFile fills outWidth and
     * outHeight without allocating pixels. status is true only when the width is positive, so an
     * unreadable path gives status false.
     */
    public JSONObject getImageObject(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Boolean isFlag = false;
        JSONObject object = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            BitmapFactory.decodeFile(imagePath, options);
            isFlag = options.outWidth > 0;

            object.put("width", options.outWidth);
            object.put("height", options.outHeight);

            json.put("status", isFlag);
            json.put("data", object);

        } catch (JSONException e) {
            Log.d(TAG, "getImageObject: " + e);
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Writes the bitmap as a JPEG named after the current millisecond time. It goes into savePath,
     * or, when no savePath was set, into the waterImageMark folder on external storage, which is
     * the folder jsmethod_clearCache deletes.
     */
    public JSONObject saveImageToGallery(Bitmap bitmap) throws JSONException {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "waterImageMark";
        if (savePath != null) {
            path = savePath;
        }
        Log.d(TAG, "saveImageToGallery: " + path);
        //生成路径
        File file = new File(path);
        // The result of mkdirs is not checked; a folder that could not be created shows up as an
        // IOException when the FileOutputStream opens.
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File wholePath = new File(file, fileName);
        boolean isSuccess = false;
        JSONObject dataObj = new JSONObject();
        // The failure result is written first so every return path has a status; in org.json,
        // putting null removes the key, so a failed save carries only status false.
        dataObj.put("status", isSuccess);
        dataObj.put("markPath", null);

        try {

            FileOutputStream outputStream = new FileOutputStream(wholePath);
            // compress returns false when encoding fails, which leaves the failure result in
            // place.
            isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, compress, outputStream);
            outputStream.flush();
            outputStream.close();

            if (isSuccess) {
                dataObj.put("status", true);
                // The returned path is the folder, then "/", then the generated file name.
                dataObj.put("markPath", file + "/" + fileName);
            }
            return dataObj;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataObj;

    }

    /**
     * Maps indices 0 to 10 row by row from TOP_LEFT through BOTTOM_RIGHT, then to CUSTOM and TILE;
     * any other index, such as -1 or 11, falls back to CENTER.
     */
    private RubberStampPosition convertToRubberStampPosition(int index) {
        switch (index) {
            case 0:
                return RubberStampPosition.TOP_LEFT;
            case 1:
                return RubberStampPosition.TOP_CENTER;
            case 2:
                return RubberStampPosition.TOP_RIGHT;
            case 3:
                return RubberStampPosition.CENTER_LEFT;
            case 4:
                return RubberStampPosition.CENTER;
            case 5:
                return RubberStampPosition.CENTER_RIGHT;
            case 6:
                return RubberStampPosition.BOTTOM_LEFT;
            case 7:
                return RubberStampPosition.BOTTOM_CENTER;
            case 8:
                return RubberStampPosition.BOTTOM_RIGHT;
            case 9:
                return RubberStampPosition.CUSTOM;
            case 10:
                return RubberStampPosition.TILE;
            default:
                return RubberStampPosition.CENTER;
        }
    }

    /**
     * Because positions is null, the colours are spaced evenly along the line from (0,0) to
     * (shaderX, shaderY), and MIRROR repeats the gradient back and forth beyond that line. With
     * the defaults 100 and 100 it runs diagonally over 100 pixels each way, and the local matrix
     * then rotates it 90 degrees about the origin.
     */
    public Shader getShader(int shaderX, int shaderY, int[] colorList) {
        Shader shader = new LinearGradient(0, 0, shaderX, shaderY,
                colorList, null, Shader.TileMode.MIRROR);
        Matrix matrix = new Matrix();
        matrix.setRotate(90); //旋转渐变角度
        shader.setLocalMatrix(matrix);
        return shader;
    }

    /**
     * Deletes a folder tree depth first: files go through deleteFile, subfolders recurse, and the
     * folder itself is removed only after it is emptied. The first failure stops the loop and
     * returns false, leaving the remaining entries in place; a path that is missing or is not a
     * folder also returns false.
     */
    public boolean deleteDirectory(String dir) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator))
            dir = dir + File.separator;
        File dirFile = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                // 删除子文件
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else {
                // 删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }

        if (!flag)
            return false;

        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Overrides Activity's deleteFile so that it takes any path; it returns false for folders and
     * missing paths.
     */
    @Override
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }


}
