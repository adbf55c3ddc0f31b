/*
 * Shows short toasts on the given context. showCollectToast joins the title and amount with
 * nothing between them.
 */
package com.zennoro.zennoro_ads_plugin.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a collected reward, as in "恭喜获得+0.50".
     */
    public static void showCollectToast(Context context, String title, String amount) {
        showToast(context, title + amount);
    }
}
