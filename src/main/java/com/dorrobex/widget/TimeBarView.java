/*
 * Converts recording segments into millisecond ranges and draws them to scale across the view's
 * width, between the earliest start and the latest end. setCurrentTime draws a marker inside that
 * range. Lifting a touch turns the x position back into a time, moves the marker there and reports
 * it to the callback. Both the drawing and the touch handling do nothing useful until at least one
 * segment has a positive length.
 */
package com.dorrobex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorrobex.other.RecordSegment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 回放时间条: 整条宽度对应从最早录像开始到最晚录像结束的时间段, 画出各段录像和当前时间线;
 * 点击处的时间通过onTimePickedCallback回调
 */
public class TimeBarView extends View {
    /**
     * Each entry is {begin, end} in milliseconds. Entries are only ever added, never removed.
     */
    private final List<long[]> segments = new ArrayList<>();
    private final Paint paint = new Paint();
    private TimePickedCallBack callBack;
    private long startTime;
    private long endTime;
    /**
     * -1 is the value for "no current time". It is normally before startTime, so no marker is
     * drawn until setCurrentTime is called.
     */
    private long currentTime = -1;

    public TimeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFileInfoList(List<RecordSegment> list) {
        for (RecordSegment segment : list) {
            long begin = toMillis(segment.getBeginTime());
            long end = toMillis(segment.getEndTime());
            // The first segment sets both limits, however stale the fields are. After that the
            // range only widens, so later lists can only extend the bar.
            if (segments.isEmpty() || begin < startTime) {
                startTime = begin;
            }
            if (segments.isEmpty() || end > endTime) {
                endTime = end;
            }
            segments.add(new long[]{begin, end});
        }
        invalidate();
    }

    public void setTimeBarCallback(TimePickedCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCurrentTime(long timeStamp) {
        currentTime = timeStamp;
        invalidate();
    }

    private float toX(long time) {
        // Maps a time to a pixel position. For example, with start 1000, end 5000 and width 400,
        // time 3000 gives 2000 * 400 / 4000 = 200.
        return (float) (time - startTime) * getWidth() / (endTime - startTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#263238"));
        // Returns when there are no segments, or when the range has zero length, which also keeps
        // toX from dividing by zero.
        if (endTime <= startTime) {
            return;
        }
        paint.setColor(Color.parseColor("#43A047"));//录像段
        for (long[] segment : segments) {
            canvas.drawRect(toX(segment[0]), 0, toX(segment[1]), getHeight(), paint);
        }
        // The marker is drawn only inside the bar's range, as a band 4 pixels wide centred on its
        // time.
        if (currentTime >= startTime && currentTime <= endTime) {
            paint.setColor(Color.parseColor("#FFC107"));//当前时间
            float x = toX(currentTime);
            canvas.drawRect(x - 2, 0, x + 2, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && endTime > startTime && getWidth() > 0) {
            // The reverse of toX. For example, x = 100 on a width of 400 with start 1000 and end
            // 5000 gives 1000 + 0.25 * 4000 = 2000.
            long time = startTime + (long) (event.getX() / getWidth() * (endTime - startTime));
            setCurrentTime(time);
            if (callBack != null) {
                callBack.onTimePickedCallback(time);
            }
        }
        // Returning true for every action keeps the view receiving the gesture, so ACTION_UP
        // arrives after the initial DOWN.
        return true;
    }

    /** 2018-09-19T15:20:00.000+08:00 -> ms */
    private static long toMillis(String time) {
        try {
            // Removes the colon from the offset so that Z can parse it. For example, +08:00
            // becomes +0800. Text that fails to parse counts as time 0.
            String rfc822 = time.substring(0, time.length() - 3) + time.substring(time.length() - 2);
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(rfc822).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Only onTimePickedCallback is called by this view.
     */
    public interface TimePickedCallBack {
        void onTimePickedCallback(long timeStamp);

        void onBarMoving(long timeStamp);

        void onMoveTimeCallback(long timeStamp);

        void onMaxScale();

        void onMinScale();
    }
}
