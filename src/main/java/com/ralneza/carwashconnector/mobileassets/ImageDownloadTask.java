package com.ralneza.carwashconnector.mobileassets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Reads an image URL (http or file) into a Bitmap in the background, then reports it to the
 * listener on the UI thread with the task's id; the bitmap is null when the read failed.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "_ImageDownloadTask_";

    /**
     * Stays -1 until setId. It is passed back unchanged so the listener can match the result to
     * its request.
     */
    private int id = -1;
    private GetImageListener listener = null;

    public void setId(int id) {
        this.id = id;
    }

    public void setListener(GetImageListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Any failure returns null, whether a bad URL, an I/O error or undecodable data.
            // decodeStream itself returns null for data it cannot decode.
            InputStream inputStream = new URL(urls[0]).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        }
        catch (Exception e) {
            Log.d(TAG, "Download failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener != null) {
            listener.onGetImageComplete(id, bitmap);
        }
    }
}
