/*
 * Stand-in for the CMSV6 client's video view: it plays a device's channel, whose stream comes from
 * the directory server over TCP, and draws the picture with its title. The stand-in decodes nothing:
 * the latest bytes received are the current frame, and a recording gets the stream's bytes.
 */
package net.babelstar.common.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.babelstar.gviewer.NetClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public class VideoView extends View {
    private final Paint paint = new Paint();
    private String title = "";
    private boolean drawScale;
    private Object session;
    private Socket socket;
    private byte[] frame;
    private OutputStream record;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
    }

    public void setTitle(String title) {
        this.title = title;
        postInvalidate();
    }

    /** Kept only: the stand-in has no decoded picture to scale. */
    public void setDrawScale(boolean drawScale) {
        this.drawScale = drawScale;
    }

    /**
     * Opens the stream of the device's channel; onBegin runs, on the stream's thread, when its first
     * bytes arrive. No server or no answer: no play.
     */
    public synchronized void play(final String devIdno, final int channel, final Runnable onBegin) {
        stop();
        final Object me = session = new Object();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket s = NetClient.connect()) {
                    synchronized (VideoView.this) {
                        if (session != me) {
                            return;
                        }
                        socket = s;
                    }
                    s.getOutputStream().write((devIdno + " " + channel + "\n").getBytes());
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        boolean first;
                        synchronized (VideoView.this) {
                            if (session != me) {
                                return;
                            }
                            first = frame == null;
                            frame = Arrays.copyOf(buf, n);
                            if (record != null) {
                                record.write(frame);
                            }
                        }
                        if (first) {
                            postInvalidate();
                            onBegin.run();
                        }
                    }
                } catch (IOException e) {
                    // no server, no answer, or stopped
                }
                synchronized (VideoView.this) {
                    if (session == me) {
                        stop();
                    }
                }
            }
        }).start();
    }

    public synchronized boolean isPlaying() {
        return frame != null;
    }

    public synchronized void stop() {
        stopRecord();
        session = null;
        frame = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
            socket = null;
        }
        postInvalidate();
    }

    /** Records the stream into file, from the current frame on; only while playing. */
    public synchronized boolean startRecord(File file) {
        if (frame == null || record != null) {
            return false;
        }
        try {
            record = new FileOutputStream(file);
            record.write(frame);
            return true;
        } catch (IOException e) {
            stopRecord();
            return false;
        }
    }

    public synchronized boolean isRecording() {
        return record != null;
    }

    /** Answers whether a recording was running. */
    public synchronized boolean stopRecord() {
        if (record == null) {
            return false;
        }
        try {
            record.close();
        } catch (IOException e) {
            // the file keeps what was written
        }
        record = null;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(isPlaying() ? Color.DKGRAY : Color.BLACK);
        canvas.drawText(title, 8, getHeight() - 8, paint);
    }
}
