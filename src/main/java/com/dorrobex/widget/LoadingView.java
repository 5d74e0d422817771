/*
 * A ProgressBar subclass that can be placed in XML layouts as the loading indicator.
 */
package com.dorrobex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中提示
 */
public class LoadingView extends ProgressBar {

    /**
     * Only the XML inflation constructor exists, so the view cannot be created in code with just a
     * Context.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
