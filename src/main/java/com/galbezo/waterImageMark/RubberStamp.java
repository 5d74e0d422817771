/*
 * Makes a copy of the base image and draws a watermark on it one or more times, using the config's
 * alpha and rotation. The watermark is either text drawn into its own bitmap or an image decoded
 * from the path in rubberStamp. places works out each copy's top-left corner: a grid for TILE, the
 * margins for CUSTOM, and otherwise the position from PositionCalculator plus the margins.
 */
package com.galbezo.waterImageMark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在底图上绘制文字或图片水印
 */
public class RubberStamp {

    /**
     * context 可能是 new 出来的 Activity（没有 base context），因此这里不经它取任何资源
     */
    public RubberStamp(Context context) {
    }

    /**
     * 返回新的图片：底图上按位置、透明度、旋转角度画上水印
     */
    public Bitmap addStamp(RubberStampConfig config) {
        // The copy is mutable, so drawing on it leaves config.base unchanged.
        Bitmap result = config.base.copy(Bitmap.Config.ARGB_8888, true);
        // rubberStamp is used as the text itself when config.text is true, and as an image file
        // path otherwise.
        Bitmap stamp = config.text ? textStamp(config) : BitmapFactory.decodeFile(config.rubberStamp);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The alpha on the paint applies to every copy of the watermark.
        paint.setAlpha(config.alpha);
        for (Point place : places(config, result.getWidth(), result.getHeight(), stamp.getWidth(), stamp.getHeight())) {
            canvas.save();
            // Each copy rotates about its own centre. save and restore keep one rotation from
            // carrying over to the next copy.
            canvas.rotate(config.rotation, place.x + stamp.getWidth() / 2f, place.y + stamp.getHeight() / 2f);
            canvas.drawBitmap(stamp, place.x, place.y, paint);
            canvas.restore();
        }
        return result;
    }

    //文字水印：字号、颜色、字体文件（不存在时用默认字体）、背景色（非 0 时）、渐变填充（有时）
    private Bitmap textStamp(RubberStampConfig config) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(config.textSize);
        paint.setColor(config.textColor);
        paint.setShader(config.textShader);
        if (config.textFont != null && new File(config.textFont).isFile()) {
            paint.setTypeface(Typeface.createFromFile(config.textFont));
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Width and height are at least 1, because createBitmap rejects a size of 0, which an
        // empty string would give.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(config.rubberStamp)));
        // The height runs from the ascent to the descent, so letters that hang below the line fit
        // inside the bitmap.
        int height = Math.max(1, metrics.descent - metrics.ascent);
        Bitmap stamp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stamp);
        if (config.textBackgroundColor != 0) {
            canvas.drawColor(config.textBackgroundColor);
        }
        // The baseline is set at -ascent, which puts the tallest part of the text at the top edge
        // of the bitmap.
        canvas.drawText(config.rubberStamp, 0, -metrics.ascent, paint);
        return stamp;
    }

    /**
     * 每个水印的左上角：PositionCalculator 的位置加上边距；CUSTOM 为从左上角起的边距；TILE 铺满整张图
     */
    static List<Point> places(RubberStampConfig config, int imageWidth, int imageHeight, int width, int height) {
        List<Point> places = new ArrayList<>();
        if (config.position == RubberStampPosition.TILE) {
            // Steps by the watermark's size from the origin until it passes the image edges. For
            // example, a 100x50 image with a 40x30 watermark gives x = 0, 40, 80 and y = 0, 30,
            // which is 6 copies, with the last ones cut off at the edges.
            for (int y = 0; y < imageHeight; y += height) {
                for (int x = 0; x < imageWidth; x += width) {
                    places.add(new Point(x, y));
                }
            }
        } else if (config.position == RubberStampPosition.CUSTOM) {
            // CUSTOM ignores PositionCalculator and uses the margins as the top-left corner.
            places.add(new Point(config.xMargin, config.yMargin));
        } else {
            Pair<Integer, Integer> xy = PositionCalculator.getCoordinates(config.position, imageWidth, imageHeight, width, height);
            // The calculator's y has the watermark's height subtracted from it before the margins
            // are added.
            places.add(new Point(xy.first + config.xMargin, xy.second - height + config.yMargin));
        }
        return places;
    }
}
