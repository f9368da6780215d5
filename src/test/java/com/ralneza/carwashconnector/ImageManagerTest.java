package com.ralneza.carwashconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ralneza.carwashconnector.database.BrandDataObserver;
import com.ralneza.carwashconnector.mobileassets.GetImageListener;
import com.ralneza.carwashconnector.mobileassets.ImageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Brand images: memory, then file, then download; a changed URL in the brand data drops
 * that image and broadcasts brandDataChange. The seeded brand 420 has only a car logo URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {
    private Application app;
    private final List<Bitmap> results = new ArrayList<>();
    /**
     * Collects every image handed back, in call order; a null entry means none was found.
     */
    private final GetImageListener listener = (id, image) -> results.add(image);

    @Before
    public void setUp() {
        // Seed data goes in before start, so brand 420 is read from it.
        standin.Seed.load("stubs/seed-data.json");
        app = RuntimeEnvironment.getApplication();
        BrandDataObserver.getInstance().setApplicationContext(app);
        BrandDataObserver.getInstance().start(420, null);
        // Lets the brand data arrive before any image is asked for.
        PromotionsTest.idle();
        // Removes files from earlier tests so the file step cannot answer first.
        ImageManager.getInstance().deleteAllImageFiles(app);
    }

    private File stored(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // Copies only when absent, so a repeated call keeps the same file.
        if (!file.exists()) {
            Files.copy(Paths.get("stubs/promo.png"), file.toPath());
        }
        return file;
    }

    @Test
    public void getImageTriesMemoryThenFileThenDownload() throws Exception {
        ImageManager images = ImageManager.getInstance();
        // Car logo: downloaded from its URL, then kept as a file; a second caller asking while it
        // downloads gets the same bitmap.
        images.getImage(ImageManager.CAR_LOGO, app, listener);
        images.getImage(ImageManager.CAR_LOGO, app, listener);
        // Nothing is delivered synchronously while the download runs.
        assertTrue(results.isEmpty());
        PromotionsTest.waitFor(() -> results.size() == 2);
        assertNotNull(results.get(0));
        assertSame(results.get(0), results.get(1));
        assertTrue(new File(app.getFilesDir(), ImageManager.CAR_LOGO_FILENAME).exists());

        // Asked again: the same bitmap from memory, at once.
        images.getImage(ImageManager.CAR_LOGO, app, listener);
        assertSame(results.get(0), results.get(2));

        // Splash logo has no URL, but its stored file is read at once; background has neither.
        stored(ImageManager.SPLASH_LOGO_FILENAME);
        images.getImage(ImageManager.SPLASH_LOGO, app, listener);
        images.getImage(ImageManager.BACKGROUND, app, listener);
        // Both answers come at once, without waiting: the file's bitmap and null for the
        // background.
        assertEquals(5, results.size());
        assertNotNull(results.get(3));
        assertNull(results.get(4));
    }

    @Test
    public void changedImageUrlDropsThatImageAndBroadcastsBrandDataChange() throws Exception {
        // An array, so the receiver's inner class can count into it.
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(BrandDataObserver.DATA_CHANGE_MESSAGE));
        File carLogo = stored(ImageManager.CAR_LOGO_FILENAME);
        File splashLogo = stored(ImageManager.SPLASH_LOGO_FILENAME);
        DatabaseReference assets = FirebaseDatabase.getInstance().getReference().child("brands")
                .child("420").child("data").child("mobileAppAssets");

        // Other brand data changes: the images stay and nothing is broadcast.
        assets.child("linksURL").child("privacyPolicy").setValue("https://example.com/new");
        PromotionsTest.idle();
        assertEquals(0, broadcasts[0]);
        assertTrue(carLogo.exists());

        // The car logo's URL changes: only its file goes, and listeners hear of it.
        assets.child("images").child("carLogoURL").setValue("file:stubs/new-logo.png");
        PromotionsTest.idle();
        assertEquals(1, broadcasts[0]);
        assertFalse(carLogo.exists());
        // Only the changed image is dropped; the splash logo file stays.
        assertTrue(splashLogo.exists());
    }
}
