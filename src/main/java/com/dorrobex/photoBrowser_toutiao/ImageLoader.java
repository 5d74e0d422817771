package com.dorrobex.photoBrowser_toutiao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.dorrobex.photoBrowser_toutiao.FileUtil.FileUtils;

import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Loads an image off the UI thread, from a local path or from an http(s) url through a file cache,
 * and shows it in the page's PhotoView.
 */
public class ImageLoader {
    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private OnLoadCompleteListener mListener;

    public interface OnLoadCompleteListener {
        void onLoadComplete(ProgressBar bar);

        void onLoadFailed(ProgressBar bar);
    }

    public ImageLoader(Context context) {
        this.mContext = context;
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        this.mListener = listener;
    }

    /**
     * The cache file that load writes for the url: its MD5 under the app's cache folder.
     */
    public String getCachePath(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(mContext.getCacheDir(), "photoBrowser/" + String.format("%032x", new BigInteger(1, digest))).getAbsolutePath();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void load(final PhotoView photoView, final ProgressBar bar, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                // The listener is read on the UI thread, after load has returned and the caller
                // has set it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            mListener.onLoadFailed(bar);
                            return;
                        }
                        photoView.setImageBitmap(result);
                        bar.setVisibility(View.GONE);
                        mListener.onLoadComplete(bar);
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(String path) throws IOException {
        File file = new File(path);
        if (path.startsWith("http")) {
            file = new File(getCachePath(path));
            if (!file.exists()) {
                download(path, file);
            }
        }
        InputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Downloads into a part file renamed when complete, so a failed download leaves no cache file.
     */
    private void download(String url, File file) throws IOException {
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            FileUtils.copy(connection.getInputStream(), part);
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }
}
