/*
 * An engine module whose open call inflates the browser layout and fills a ViewPager from the
 * images array. It keeps the text line in step with the current page from the messages array, then
 * adds the layout over the current window at full size. The adapter receives the call's context so
 * that it can report events back through callback.
 */
package com.dorrobex.photoBrowser_toutiao;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module the engine calls to open the photo browser: a full-window pager of the given images.
 */
public class PhotoBrowser extends UZModule {

    public PhotoBrowser(UZWebView webView) {
        super(webView);
    }

    /**
     * Sends one event object with eventType and index to the caller. put only throws for invalid
     * keys or values, which these string and int values are not.
     */
    public static void callback(UZModuleContext moduleContext, String eventType, int index) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("eventType", eventType);
            ret.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, false);
    }

    public void jsmethod_open(UZModuleContext moduleContext) {
        // A missing images or messages array becomes an empty list.
        ArrayList<String> images = toList(moduleContext.get().optJSONArray("images"));
        final ArrayList<String> messages = toList(moduleContext.get().optJSONArray("messages"));
        View mainLayout = View.inflate(context(), UZResourcesIDFinder.getResLayoutID("toutiao_photobrowser_main_layout"), null);
        final TextView messageText = mainLayout.findViewById(UZResourcesIDFinder.getResIdID("messageText"));

        // showSave is passed to the adapter and is true when the call leaves it out.
        ImageBrowserAdapter adapter = new ImageBrowserAdapter(context(), moduleContext, images, new ImageLoader(context()), moduleContext.optBoolean("showSave", true));
        adapter.setMainLayout(mainLayout);
        adapter.setMessages(messages);

        ViewPager pager = mainLayout.findViewById(UZResourcesIDFinder.getResIdID("browserPager"));
        pager.setAdapter(adapter);
        ViewPager.OnPageChangeListener showMessage = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages beyond the end of messages show an empty line. For example, with three
                // images and one message, pages 1 and 2 show nothing.
                messageText.setText(position < messages.size() ? messages.get(position) : "");
            }
        };
        pager.addOnPageChangeListener(showMessage);
        // ViewPager tells the listener only when the page changes (not for page 0 on a new
        // pager), so the opening page's message is shown here.
        pager.setCurrentItem(moduleContext.optInt("activeIndex", 0));
        // Reads the pager's current item back instead of using activeIndex, so the text matches
        // the page the pager actually chose.
        showMessage.onPageSelected(pager.getCurrentItem());

        // The layout fills the whole window no matter what rect the call gave.
        insertViewToCurWindow(mainLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        // A null array gives an empty list. Non-string entries are turned into their string form
        // by optString.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
