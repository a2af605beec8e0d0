package com.bribezo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL off the main thread and shows it in the ImageView, hiding
 * the ProgressBar once done. A cancelled download shows nothing.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;
    private final ProgressBar progressBar;

    public ImageDownloader(ImageView imageView, ProgressBar progressBar) {
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try (InputStream inputStream = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        progressBar.setVisibility(View.GONE);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
