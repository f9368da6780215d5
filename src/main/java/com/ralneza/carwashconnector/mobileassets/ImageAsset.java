package com.ralneza.carwashconnector.mobileassets;

import android.graphics.Bitmap;

/**
 * An image held by ImageManager: its URL and the bitmap read from it (null when the read failed).
 */
public class ImageAsset {
    private String url = "";
    /**
     * Null both before a read and after a failed one, so null alone does not tell them apart.
     */
    private Bitmap bitmap = null;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
