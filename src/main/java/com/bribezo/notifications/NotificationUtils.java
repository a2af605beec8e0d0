/*
 * Reads the user's notification settings from default shared preferences and turns them into what
 * the builders pass to the notification: a vibration pattern, an LED colour and a ringtone URI.
 */
package com.bribezo.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.bribezo.R;
import com.bribezo.utils.ThemeUtils;

public class NotificationUtils {

    /**
     * Returns a delay followed by alternating on and off times in milliseconds. A non-null
     * stringValue replaces the stored preference; MultiNotificationState and NewNotificationState
     * pass null.
     */
    public static long[] getVibration(Context context, String stringValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String off = context.getResources().getString(R.string.off);
        String very_short_vibration = context.getResources().getString(R.string.very_short_vibration);
        String short_vibration = context.getResources().getString(R.string.short_vibration);
        String long_vibration = context.getResources().getString(R.string.long_vibration);
        String vibration;
        if (stringValue == null) {
            vibration = sharedPreferences.getString("vibration", off);
        } else {
            vibration = stringValue;
        }
        // Matching ignores case and compares against localized labels. For example, the short
        // label gives a 0 ms wait, a 400 ms buzz, a 500 ms pause and a 400 ms buzz, while the off
        // label or any unknown value gives an empty array.
        if (vibration.equalsIgnoreCase(long_vibration))
            return new long[]{0, 800, 700, 800};
        else if (vibration.equalsIgnoreCase(short_vibration))
            return new long[]{0, 400, 500, 400};
        else if (vibration.equalsIgnoreCase(very_short_vibration))
            return new long[]{0, 150, 200, 150};
        else
            return new long[]{};
    }

    static Integer getLedColor(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String ledColor = sharedPreferences.getString("led_color", context.getResources().getString(R.string.green));
        Integer color;
        // Stored names are lowercased and matched against fixed Spanish words, so a label in any
        // other wording falls to the default, which is the same primary colour as verde.
        switch (ledColor.toLowerCase()) {
            case ("verde"):
                color = ThemeUtils.getColor(context, R.color.colorPrimary);
                break;
            case ("rojo"):
                color = ThemeUtils.getColor(context, R.color.dark_red);
                break;
            case ("azul"):
                color = ThemeUtils.getColor(context, R.color.primary_blue);
                break;
            case ("blanco"):
                color = ThemeUtils.getColor(context, android.R.color.white);
                break;
            default:
                color = ThemeUtils.getColor(context, R.color.colorPrimary);
                break;
        }

        return color;
    }

    static Uri getRingtone(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored ringtone an empty string is parsed, so a Uri object is still returned.
        String ringtone = sharedPreferences.getString("ringtone", "");
        return Uri.parse(ringtone);
    }
}
