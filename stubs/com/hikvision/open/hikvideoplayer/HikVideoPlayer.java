/*
 * Stand-in for the Hikvision player SDK's player (a camera player). Playing means holding a TCP
 * connection to the rtsp uri's host and port (554 when none), i.e. to the camera; nothing is decoded.
 */
package com.hikvision.open.hikvideoplayer;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import hik.common.isms.hpsclient.AbsTime;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Calendar;

public class HikVideoPlayer {
    /** Error codes of this stand-in. */
    private static final int ERROR_CONNECT = 0x1001;
    private static final int ERROR_NOT_PLAYING = 0x1002;
    private static final int ERROR_CAPTURE = 0x1003;
    private static final int ERROR_STREAM = 0x1004;

    private volatile Socket socket;
    /** Playback position in ms; -1 for live play. */
    private volatile long osdTime = -1;
    private volatile int lastError;

    public void setSurfaceTexture(SurfaceTexture surface) {
        // the stand-in draws nothing
    }

    public boolean startRealPlay(String uri, HikVideoPlayerCallback callback) {
        return open(uri, -1, callback);
    }

    public boolean startPlayback(String uri, AbsTime start, AbsTime end, HikVideoPlayerCallback callback) {
        return open(uri, millis(start), callback);
    }

    private boolean open(String uri, long position, final HikVideoPlayerCallback callback) {
        stopPlay();
        final Socket s = new Socket();
        try {
            URI u = URI.create(uri);
            s.connect(new InetSocketAddress(u.getHost(), u.getPort() == -1 ? 554 : u.getPort()), 3000);
        } catch (IOException | IllegalArgumentException e) {
            close(s);
            lastError = ERROR_CONNECT;
            return false;
        }
        osdTime = position;
        socket = s;
        callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                watch(s, callback);
            }
        }).start();
        return true;
    }

    /** Reads the stream until it ends; a stream that breaks off while playing is an EXCEPTION. */
    private void watch(Socket s, HikVideoPlayerCallback callback) {
        try {
            byte[] buffer = new byte[4096];
            while (s.getInputStream().read(buffer) >= 0) {
                // nothing is decoded
            }
        } catch (IOException e) {
            // closed or broken off
        }
        if (socket == s) {
            stopPlay();
            lastError = ERROR_STREAM;
            callback.onPlayerStatus(HikVideoPlayerCallback.Status.EXCEPTION, ERROR_STREAM);
        }
    }

    public void stopPlay() {
        Socket s = socket;
        socket = null;
        osdTime = -1;
        close(s);
    }

    public int getLastError() {
        return lastError;
    }

    /** Writes a small JPEG at path while playing. */
    public boolean capturePicture(String path) {
        if (socket == null) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        Bitmap picture = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            lastError = ERROR_CAPTURE;
            return false;
        }
    }

    public boolean enableSound(boolean enable) {
        if (socket == null) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        return true;
    }

    public boolean seekAbsPlayback(AbsTime time, HikVideoPlayerCallback callback) {
        if (socket == null || osdTime < 0) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        osdTime = millis(time);
        callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, 0);
        return true;
    }

    /** The playback position in ms; -1 when not playing back. */
    public long getOSDTime() {
        return socket == null ? -1 : osdTime;
    }

    private static long millis(AbsTime time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(time.year, time.month - 1, time.day, time.hour, time.minute, time.second);
        return calendar.getTimeInMillis();
    }

    private static void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
