/*
 * Stand-in for the html-textview library (not served at any version; see README).
 * A TextView that shows HTML through android.text.Html.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtmlFromString(String html, Html.ImageGetter imageGetter) {
        setText(Html.fromHtml(html, imageGetter, null));
    }

    /**
     * Fetches each img source from its URL, at once; an image that can't be had shows as
     * Html's placeholder.
     */
    public static class RemoteImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            try (InputStream inputStream = new URL(source).openStream()) {
                Drawable drawable = new BitmapDrawable(null, BitmapFactory.decodeStream(inputStream));
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            } catch (IOException e) {
                return null;
            }
        }
    }
}
