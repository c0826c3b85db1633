/*
 * Shows short or long toasts; Toast needs a Looper thread, and Http calls these only on the main
 * thread.
 */
package com.raldelia.driver.kit;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastKit {

    public static void showToastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
