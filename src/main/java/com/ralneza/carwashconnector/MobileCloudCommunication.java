package com.ralneza.carwashconnector;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one XML request to the mobile cloud server on a background thread and hands the reply to
 * the listener's onCommComplete on the UI thread; success is false on a network or HTTP failure.
 */
public class MobileCloudCommunication extends AsyncTask<String, Void, String> {
    private static final String TAG = "_MobileCloudComm_";

    private MobileCloudListener listener = null;
    private int id = 0;
    private String url = "";

    /**
     * The listener is the activity that sends the request; the server's address is its string
     * resource mobileCloudUrl.
     */
    public void setListener(MobileCloudListener listener) {
        this.listener = listener;
        // The cast requires the listener to be a Context. Any other listener throws
        // ClassCastException here.
        this.url = ((Context) listener).getString(R.string.mobileCloudUrl);
    }

    /**
     * Returned with the reply so one listener can tell its requests apart.
     */
    public void setId(int id) {
        this.id = id;
    }

    @Override
    protected String doInBackground(String... xml) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(xml[0].getBytes("UTF-8"));
            out.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "HTTP " + connection.getResponseCode());
                return null;
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // The whole body is collected 4096 bytes at a time and decoded as UTF-8 only at the
            // end, so characters split across reads stay intact.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                reply.write(buffer, 0, count);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (IOException e) {
            Log.d(TAG, "request failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early return on a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            // A failure reaches the listener as success false with an empty string, never null.
            listener.onCommComplete(id, result != null, result == null ? "" : result);
        }
    }
}
