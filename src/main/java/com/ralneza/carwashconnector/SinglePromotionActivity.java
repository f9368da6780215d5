/*
 * Displays a promotion image. onCreate looks the URL up in the ImageManager singleton and shows
 * the cached bitmap; on a miss it asks ImageManager to fetch the image and gets the result through
 * onGetImageComplete. Back starts MainTabs with the incoming tab number and finishes this
 * activity.
 */
package com.ralneza.carwashconnector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.ralneza.carwashconnector.mobileassets.GetImageListener;
import com.ralneza.carwashconnector.mobileassets.ImageManager;

/**
 * Shows one promotion's image, opened from the promotion notification. The image comes from the
 * "downloadURL" extra (cached, else downloaded); leaving opens MainTabs on the "tabNumberWhenDone"
 * extra.
 */
public class SinglePromotionActivity extends Activity implements GetImageListener
{
    private ImageView imageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_promotion);

        imageView = (ImageView) findViewById(R.id.promotion_image);
        String downloadURL = getIntent().getStringExtra("downloadURL");
        Bitmap image = ImageManager.getInstance().getImage(downloadURL);
        if(image != null) {
            imageView.setImageBitmap(image);
        }
        else {
            // Id 0 is passed and onGetImageComplete ignores it, because this screen requests only
            // one image.
            ImageManager.getInstance().addImageAsset(downloadURL, 0, this);
        }
    }

    @Override
    public void onGetImageComplete(int id, Bitmap image)
    {
        // A failed fetch delivers null and leaves the view empty.
        if(image != null) {
            imageView.setImageBitmap(image);
        }
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, MainTabs.class);
        // Defaults to tab 0 when the launching intent carries no tab extra.
        intent.putExtra("tabNumberWhenDone", getIntent().getIntExtra("tabNumberWhenDone", 0));
        startActivity(intent);
        finish();
    }
}
