/*
 * Acts as a ViewPager adapter that inflates one zoomable photo page per image path and passes each
 * page's PhotoView and progress bar to the ImageLoader. Load success and failure are reported to
 * the UZ module context, with the page index read from the progress bar's tag. A tap toggles the
 * header, footer and message views of the outer layout given to setMainLayout, fading them in or
 * out. When saving is enabled, a long press opens an action sheet that copies the image into the
 * DCIM Camera folder and reports the saved path.
 */
package com.dorrobex.photoBrowser_toutiao;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.dorrobex.photoBrowser_toutiao.FileUtil.FileUtils;
import com.dorrobex.photoBrowser_toutiao.widget.ActionSheetDialog;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBrowserAdapter extends PagerAdapter {
    private ArrayList<String> mImagePaths;
    private ImageLoader mImageLoader;
    private ViewGroup mViewContainer;
    private View mainLayout;
    /**
     * Read only when a page is instantiated, so changing it affects pages created afterwards, not
     * pages already built.
     */
    private boolean zoomEnable = true;
    private Context mContext;
    private UZModuleContext mUZContext;
    /**
     * Computed once when the class loads: the external storage root followed by the DCIM directory
     * and a Camera subfolder.
     */
    private static String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/Camera";
    private boolean mShowSave;

    public void setZoomEnable(boolean zoomEnable) {
        this.zoomEnable = zoomEnable;
    }

    public void setMainLayout(View mainLayout) {
        this.mainLayout = mainLayout;
    }

    public ImageBrowserAdapter(Context context, UZModuleContext module, ArrayList<String> imagePaths, ImageLoader imageLoader, boolean showSave) {
        this.mImagePaths = imagePaths;
        this.mImageLoader = imageLoader;
        this.mContext = context;
        this.mUZContext = module;
        this.mShowSave = showSave;
    }

    /**
     * Stored and returned for callers; the adapter itself never reads it.
     */
    private ArrayList<String> messages;

    public void setMessages(ArrayList<String> messages) {
        this.messages = messages;
    }

    public ArrayList<String> getMessages() {
        return messages;
    }

    @Override
    public int getCount() {
        return mImagePaths.size();
    }


    public ViewGroup getViewContainer(){
        return mViewContainer;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Remembers the most recent container so getViewContainer can hand it out; it stays null
        // until the first page is instantiated.
        this.mViewContainer = container;
        int layout = UZResourcesIDFinder.getResLayoutID("toutiao_photo_browser_item_layout");
        View parent = View.inflate(mContext, layout,null);
        // Tagging the page with its position lets other code find the view for a given index
        // inside the container.
        parent.setTag(position);
        PhotoView photoView = parent.findViewById(UZResourcesIDFinder.getResIdID("photoView"));

        photoView.setZoomable(zoomEnable);

        ProgressBar progressBar = parent.findViewById(UZResourcesIDFinder.getResIdID( "loadProgress"));
        // The load listener reads the index from this tag rather than capturing position, so the
        // reported index belongs to whichever bar finished or failed.
        progressBar.setTag(position);

        // Paths starting with "http" are later resolved through the loader's cache in getImage;
        // other strings are used as they are.
        mImageLoader.load(photoView, progressBar, mImagePaths.get(position));

        mImageLoader.setOnLoadCompleteListener(new ImageLoader.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(ProgressBar bar) {
                PhotoBrowser.callback(mUZContext,"loadImgSuccess",(int) bar.getTag());
            }

            @Override
            public void onLoadFailed(final ProgressBar bar) {
                PhotoBrowser.callback(mUZContext,"loadImgFail",(int) bar.getTag());
                // The hide is posted to the main looper so the bar is touched on the UI thread,
                // whatever thread reports the failure.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        bar.setVisibility(View.GONE);
                    }
                });
            }
        });

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // 单击图片回调
                if (mainLayout != null) {
                    // Nothing happens on tap until setMainLayout has supplied the outer layout.
                    showOrHideBar(mainLayout);
                }
            }
        });

        photoView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 长按图片回调
                if (mShowSave) {
                    buildActionSheetDialog(mContext, position);
                }
                // Returning false leaves the long press unconsumed, so other handlers on the view
                // still receive it.
                return false;
            }
        });

        container.addView(parent);
        return parent;
    }

    public void buildActionSheetDialog(Context context, final int index) {
        new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("保存图片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // For a remote image this is the loader's cached file, so saving copies local
                // bytes and does not download again.
                String origin = getImage(index);
                File saveDir = new File(SAVE_PATH);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                // A millisecond timestamp gives distinct names for saves made at different
                // moments; the extension is always .jpg, whatever the source format.
                File save = new File(saveDir, System.currentTimeMillis() + ".jpg");
                try {
                    // On an IOException a failure toast is shown and the method returns, so no
                    // "save" event is sent.
                    FileUtils.copy(new FileInputStream(origin), save);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "保存失败", Toast.LENGTH_LONG).show();
                    return;
                }
                callback(mUZContext, "save", save.getAbsolutePath());
                Toast.makeText(mContext, "图片保存到 " + save.getAbsolutePath(), Toast.LENGTH_LONG).show();
            }
        }).show();
    }

    /**
     * Sends an object such as {"eventType":"save","savePath":"/…/123.jpg"}; a JSONException is
     * only printed, so the callback is still sent with whatever fields were set.
     */
    public void callback(UZModuleContext moduleContext, String eventType, String path) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("eventType", eventType);
            ret.put("savePath", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, false);
    }

    /**
     * Returns null when the index is out of range. For example, index 3 in a list of three paths
     * returns null. Because the prefix check is "http", https URLs are also resolved to their
     * cache path.
     */
    public String getImage(int index) {
        String image = null;
        if (index < getDatas().size() && index >= 0) {
            image = getDatas().get(index);
            if (!TextUtils.isEmpty(image) && image.startsWith("http")) {
                image = mImageLoader.getCachePath(image);
            }
        }
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the page view itself, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    public ArrayList<String> getDatas() {
        return mImagePaths;
    }

    /**
     * The current header visibility alone decides the direction, so header, footer and message
     * views are assumed to be shown or hidden together.
     */
    public void showOrHideBar(final View layout) {
        final View header = layout.findViewById(UZResourcesIDFinder.getResIdID("headerBar"));
        AlphaAnimation showAnim = new AlphaAnimation(0, 1);
        AlphaAnimation hideAnim = new AlphaAnimation(1, 0);
        // Both fades last 500 ms.
        hideAnim.setDuration(500);
        showAnim.setDuration(500);
        if (header.getVisibility() == View.VISIBLE) {
            header.startAnimation(hideAnim);
            layout.findViewById(UZResourcesIDFinder.getResIdID("footerBar")).startAnimation(hideAnim);
            layout.findViewById(UZResourcesIDFinder.getResIdID("messageText")).startAnimation(hideAnim);
            // The views become GONE only after the fade ends; hiding them at once would cut the
            // animation short. The message scroll view is hidden without animating.
            hideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    header.setVisibility(View.GONE);
                    layout.findViewById(UZResourcesIDFinder.getResIdID("footerBar")).setVisibility(View.GONE);
                    layout.findViewById(UZResourcesIDFinder.getResIdID("messageText")).setVisibility(View.GONE);
                    layout.findViewById(UZResourcesIDFinder.getResIdID("messageScroll")).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // The views are made visible before the fade-in starts, because an animation on a GONE
            // view would not be seen.
            header.setVisibility(View.VISIBLE);
            layout.findViewById(UZResourcesIDFinder.getResIdID("footerBar")).setVisibility(View.VISIBLE);
            layout.findViewById(UZResourcesIDFinder.getResIdID("messageText")).setVisibility(View.VISIBLE);
            layout.findViewById(UZResourcesIDFinder.getResIdID("messageScroll")).setVisibility(View.VISIBLE);
            header.startAnimation(showAnim);
            layout.findViewById(UZResourcesIDFinder.getResIdID("footerBar")).startAnimation(showAnim);
            layout.findViewById(UZResourcesIDFinder.getResIdID("messageText")).startAnimation(showAnim);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches the page view returned by instantiateItem against the key by identity.
        return view == object;
    }
}
