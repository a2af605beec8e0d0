/*
 * Theme and colour helpers used by activities and by the notification builders.
 */
package com.bribezo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.bribezo.R;

public class ThemeUtils {

    public static void onActivityCreatedSetTheme(Activity activity) {
        activity.setTheme(R.style.DefaultTheme);
    }

    /**
     * From API 23 ContextCompat resolves the colour; earlier versions fall back to the deprecated
     * Resources.getColor.
     */
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            //noinspection deprecation
            return context.getResources().getColor(id);
        }
    }
}
