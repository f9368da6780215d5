/*
 * Callback that receives an image id and its bitmap, which may be null.
 */
package com.ralneza.carwashconnector.mobileassets;

import android.graphics.Bitmap;

public interface GetImageListener {
    public void onGetImageComplete(int id, Bitmap image);
}
