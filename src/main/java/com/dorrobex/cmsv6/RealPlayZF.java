/*
 * Plays one device channel in a VideoView, and handles recording, snapshots and a sound flag for
 * it. setVideoView attaches a gesture detector that sends taps, double taps and horizontal flings
 * to the PlayListener with the channel stored by setViewInfo. setViewInfo, setTitleInfo and
 * setDrawScale only store values, and StartAV applies them to the view when it starts play. The
 * view must be set before any other call, and the listener before any gesture or play. Recordings
 * and PNG snapshots go into folders under external storage, with millisecond-timestamp file names.
 */
package com.dorrobex.cmsv6;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import net.babelstar.common.play.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The player behind the view: plays one device's channel in the VideoView, records it, saves its
 * picture, and reports the view's gestures with the channel.
 */
public class RealPlayZF {

    /**
     * Both paths are worked out once, when the class loads, from the external storage directory at
     * that moment.
     */
    public static final String RECORD_PATH = new File(Environment.getExternalStorageDirectory(), "cmsv6/record").getPath();
    public static final String SNAPSHOT_PATH = new File(Environment.getExternalStorageDirectory(), "cmsv6/snapshot").getPath();

    /**
     * Every callback except onBeginPlay receives the touched view and the channel last set by
     * setViewInfo. onPtzCtrl is never called from this class.
     */
    public interface PlayListener {
        void onBeginPlay();
        void onDbClick(VideoView videoView, int ch);
        void onClick(VideoView videoView, int ch);
        void onPtzCtrl(VideoView videoView, int ch);
        void onMoveLeft(VideoView videoView, int ch);
        void onMoveRight(VideoView videoView, int ch);
    }

    private final Context mContext;
    private VideoView mVideoView;
    private PlayListener mListener;
    /**
     * Stays empty until setTitleInfo is called, so a StartAV before that shows an empty title.
     */
    private String mTitle = "";
    private String mDevIdno;
    private int mChannel;
    private boolean mDrawScale;
    private boolean mVideo;
    private boolean mAudio;
    /**
     * The sound state is kept only in this flag. playSound, stopSound and StopAV set it, and
     * nothing in this class passes it on to the view.
     */
    private boolean mSounding;

    public RealPlayZF(Context context) {
        mContext = context;
    }

    /**
     * The detector and touch listener capture this videoView, so calling this again with another
     * view leaves the old view still reporting gestures. mListener is read on each gesture, not
     * when the detector is built.
     */
    public void setVideoView(final VideoView videoView) {
        mVideoView = videoView;
        final GestureDetector detector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector keep receiving the rest of the
                // gesture, which it needs to recognise taps and flings.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap arrives only after the double-tap timeout has passed, so
                // a double tap does not also report onClick.
                mListener.onClick(videoView, mChannel);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mListener.onDbClick(videoView, mChannel);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly horizontal fling counts. For example, velocities (-800, 300)
                // report onMoveLeft, while (200, -900) is ignored and the event is not consumed.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    mListener.onMoveLeft(videoView, mChannel);
                } else {
                    mListener.onMoveRight(videoView, mChannel);
                }
                return true;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    public void setPlayerListener(PlayListener listener) {
        mListener = listener;
    }

    /** The title the picture shows, from the next StartAV on. */
    public void setTitleInfo(String deviceName, String channelName) {
        mTitle = deviceName + " " + channelName;
    }

    public void setViewInfo(String devIdno, String name, int channel) {
        mDevIdno = devIdno;
        mChannel = channel;
    }

    public void setDrawScale(boolean drawScale) {
        mDrawScale = drawScale;
    }

    /** Plays the device's channel; onBeginPlay is called when the picture begins. */
    public void StartAV(boolean video, boolean audio) {
        // Any current play is stopped first, which also clears the sound flag. A restart therefore
        // always needs playSound called again.
        StopAV();
        mVideo = video;
        mAudio = audio;
        mVideoView.setTitle(mTitle);
        mVideoView.setDrawScale(mDrawScale);
        // The Runnable runs whenever the view calls it back, and reads mListener at that point,
        // not when StartAV is called.
        mVideoView.play(mDevIdno, mChannel, new Runnable() {
            @Override
            public void run() {
                mListener.onBeginPlay();
            }
        });
    }

    /** Stops play, with any recording and sound. */
    public void StopAV() {
        mSounding = false;
        mVideoView.stop();
    }

    public boolean startRecord() {
        File dir = new File(RECORD_PATH);
        dir.mkdirs();
        // Creating the folder first lets the first recording succeed on a fresh device. Whatever
        // mkdirs returns, the view's result decides the outcome.
        return mVideoView.startRecord(new File(dir, System.currentTimeMillis() + ".dat"));
    }

    public boolean isRecording() {
        return mVideoView.isRecording();
    }

    public boolean stopRecord() {
        return mVideoView.stopRecord();
    }

    /** Writes a PNG of the current picture under SNAPSHOT_PATH; false when no picture plays. */
    public boolean savePngFile() {
        // mVideo is the video flag from the last StartAV. A call made before any StartAV, or when
        // play was audio only, writes nothing.
        if (!mVideo || !mVideoView.isPlaying()) {
            return false;
        }
        // The bitmap is the view's current size, and draw renders the view's own drawing into it.
        Bitmap bitmap = Bitmap.createBitmap(mVideoView.getWidth(), mVideoView.getHeight(), Bitmap.Config.ARGB_8888);
        mVideoView.draw(new Canvas(bitmap));
        File dir = new File(SNAPSHOT_PATH);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".png"))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Sound only while audio plays. */
    public void playSound() {
        // Sound turns on only if the last StartAV asked for audio and the view is still playing.
        // Otherwise the flag is cleared.
        mSounding = mAudio && mVideoView.isPlaying();
    }

    public void stopSound() {
        mSounding = false;
    }

    public boolean isSounding() {
        // Checks that the view is still playing, so a stream that stopped inside the view reads as
        // silent even though mSounding is still true.
        return mSounding && mVideoView.isPlaying();
    }
}
