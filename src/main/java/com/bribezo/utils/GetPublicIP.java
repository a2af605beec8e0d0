/*
 * Fetches the device's public IP as plain text from a fixed HTTP endpoint on a background thread.
 * The raw response body is then handed to the callback on the UI thread.
 */
package com.bribezo.utils;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class GetPublicIP extends AsyncTask<Void, Void, String> {

    private final AsyncTaskCallback<String> callback;

    public GetPublicIP(AsyncTaskCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        return getPublicIP();
    }



    @Override
    protected void onPostExecute(String stringValue) {
        super.onPostExecute(stringValue);
        // Runs on the UI thread after doInBackground; the value is null when the request failed.
        callback.callback(stringValue);
    }

    @Nullable
    private String getPublicIP() {
        String ip = null;
        try {
            URL url = new URL("http://checkip.amazonaws.com/");
            HttpURLConnection con =(HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            // Try-with-resources closes the stream, and the finally block disconnects even when
            // reading fails.
            try (InputStream in = new BufferedInputStream(con.getInputStream())) {
                ip = IOUtils.toString(in, "UTF-8");
            } finally {
                con.disconnect();
            }
        } catch (IOException e) {
            // The IOException is only printed, so ip stays null.
            e.printStackTrace();
        }
        return ip;
    }
}
