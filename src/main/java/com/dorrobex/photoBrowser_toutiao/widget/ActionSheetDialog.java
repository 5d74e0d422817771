/*
 * A bottom sheet built on a Dialog. builder() must be called first, because it inflates the layout
 * and creates the dialog that every other method uses. After that, addSheetItem appends centred
 * text rows, and show displays the sheet. A tap on an item closes the sheet and reports that
 * item's 1-based number, and the cancel row only closes it.
 */
package com.dorrobex.photoBrowser_toutiao.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

/**
 * A sheet of items over a cancel button, shown at the bottom of the screen.
 */
public class ActionSheetDialog {
    /**
     * Each item's size and the dialog itself come from this context.
     */
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_content;

    /**
     * Each constant holds a hex color that Color.parseColor turns into the item's text color.
     */
    public enum SheetItemColor {
        Blue("#037BFF");

        private String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        // The layout must contain views with the ids lLayout_content and txt_cancel, or the
        // lookups below have nothing to attach to.
        View view = View.inflate(context, UZResourcesIDFinder.getResLayoutID("view_actionsheet"), null);
        lLayout_content = view.findViewById(UZResourcesIDFinder.getResIdID("lLayout_content"));
        view.findViewById(UZResourcesIDFinder.getResIdID("txt_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the dialog field when it is tapped, so it dismisses whichever
                // dialog builder() created most recently.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Gravity and layout are set after setContentView, which makes the sheet span the full
        // width, sit at the bottom and wrap its items' height.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Adds an item; a click dismisses the sheet and tells the listener the item's number, from 1.
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The number is taken from the child count before this item is added, so items are
        // numbered 1, 2, 3 in the order they are added, as long as nothing else is added to the
        // container.
        final int which = lLayout_content.getChildCount() + 1;
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(18);
        item.setTextColor(Color.parseColor(color.color));
        item.setGravity(Gravity.CENTER);
        item.setBackgroundResource(UZResourcesIDFinder.getResDrawableID("actionsheet_single_selector"));
        // 45 density-independent pixels in real pixels. For example, at density 2.0 each row is 90
        // pixels tall.
        int height = (int) (45 * context.getResources().getDisplayMetrics().density);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the listener runs, so the listener can open another
                // dialog without this one staying on top.
                dialog.dismiss();
                listener.onClick(which);
            }
        });
        lLayout_content.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
