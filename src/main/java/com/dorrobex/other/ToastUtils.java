/*
 * Shows text as a short toast in the given context.
 */
package com.dorrobex.other;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showNormalToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
