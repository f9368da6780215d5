/*
 * Caches seven fixed brand images by integer id. It looks for each one first in a bitmap field,
 * then in a PNG file in the app's private storage, and last downloads it from the URL that the
 * brand's mobile asset data gives for that id. The per-id bitmap fields, downloading flags and the
 * map of waiting listeners are shared state. They are kept in step so that concurrent requests for
 * one id start a single download and all receive its result. updateImageUrls compares the stored
 * URLs with new ones and drops the cache and file for each image whose URL changed. A separate
 * URL-keyed list holds assets added through addImageAsset.
 */
package com.ralneza.carwashconnector.mobileassets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralneza.carwashconnector.database.BrandDataObserver;
import com.ralneza.carwashconnector.database.Images;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageManager {
    /**
     * Tag passed to Log.d for this class's debug messages.
     */
    private static final String TAG = "_ImageManager_";   // For logging

    // Handles control of all images that have been loaded
    //------------------------------------------------------------------------------------------------
    private static final ImageManager INSTANCE = new ImageManager();

    /**
     * Returns the one eagerly created instance, so every caller shares the same bitmap fields,
     * flags, waiting listeners and asset list.
     */
    public static ImageManager getInstance() {
        return INSTANCE;
    }
    //------------------------------------------------------------------------------------------------

    private ArrayList<ImageAsset> imageAssetList = new ArrayList<ImageAsset>();

    // Ids used to determine which image
    public static final int BACK_OF_CARD = 0;
    /**
     * These ids serve as switch labels in every per-image helper and, boxed, as keys in the
     * waiting-listener map. Any value outside zero to six matches no case, so the helpers fall
     * back to their defaults: an empty string, false, or no change.
     */
    public static final int BACKGROUND = 1;
    public static final int BUY_SCREEN_BOTTOM = 2;
    public static final int BUY_SCREEN_TOP = 3;
    public static final int FRONT_OF_CARD = 4;
    public static final int CAR_LOGO = 5;
    public static final int SPLASH_LOGO = 6;

    /**
     * Names of the files in the app's private files directory. getImage reads them with
     * openFileInput and deleteFile removes them under getFilesDir, and both resolve to the same
     * location.
     */
    public static final String BACK_OF_CARD_FILENAME = "backOfCard.png";
    public static final String BACKGROUND_FILENAME = "background.png";
    public static final String BUY_SCREEN_BOTTOM_FILENAME = "buyScreenBottom.png";
    public static final String BUY_SCREEN_TOP_FILENAME = "buyScreenTop.png";
    public static final String FRONT_OF_CARD_FILENAME = "frontOfCard.png";
    public static final String CAR_LOGO_FILENAME = "carLogo.png";
    public static final String SPLASH_LOGO_FILENAME = "splashLogo.png";

    /**
     * In-memory copies. Null means not yet loaded or cleared by deleteImage, and getImage treats
     * null as a cache miss.
     */
    private Bitmap backOfCard = null;
    private Bitmap background = null;
    private Bitmap buyScreenBottom = null;
    private Bitmap buyScreenTop = null;
    private Bitmap frontOfCard = null;
    private Bitmap carLogo = null;
    private Bitmap splashLogo = null;

    /**
     * True from the start of a download until its completion callback. While a flag is true, a
     * request for that id is queued instead of starting another download.
     */
    private boolean backOfCardDownloading = false;
    private boolean backgroundDownloading = false;
    private boolean buyScreenBottomDownloading = false;
    private boolean buyScreenTopDownloading = false;
    private boolean frontOfCardDownloading = false;
    private boolean carLogoDownloading = false;
    private boolean splashLogoDownloading = false;

    // Listeners that asked for an id while its download was running; each gets that download's bitmap.
    private HashMap<Integer, ArrayList<GetImageListener>> waitingListeners = new HashMap<>();

    // Adds image asset data to list
    public void addImageAsset(String url) {
        // Downloads the URL without an id. On completion it appends a new ImageAsset even if one
        // for the same URL already exists, so lookups by URL see the earliest entry first.
        ImageDownloadTask imageDownloadTask = new ImageDownloadTask();

        imageDownloadTask.setListener(new GetImageListener() {
            @Override
            public void onGetImageComplete(int id, Bitmap image) {
                ImageAsset imageAsset = new ImageAsset();
                imageAsset.setUrl(url);
                imageAsset.setBitmap(image);

                imageAssetList.add(imageAsset);
            }
        });

        imageDownloadTask.execute(url);
    }

    /**
     * Works like the single-argument form, except that an asset already found for the URL is
     * updated in place before it is appended. The caller's listener is then called with the id the
     * task reports. The listener must not be null, because it is called without a check.
     */
    public void addImageAsset(final String url, int id, final GetImageListener listener) {
        ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
        imageDownloadTask.setId(id);
        imageDownloadTask.setListener(new GetImageListener() {
            @Override
            public void onGetImageComplete(int id, Bitmap image) {
                ImageAsset imageAsset = getImageAsset(url);
                if (imageAsset == null) {
                    imageAsset = new ImageAsset();
                }
                imageAsset.setUrl(url);
                imageAsset.setBitmap(image);

                imageAssetList.add(imageAsset);

                listener.onGetImageComplete(id, image);
            }
        });

        imageDownloadTask.execute(url);
    }

    // Gets image asset from list using supplied image url
    public ImageAsset getImageAsset(final String imageUrl) {
        // Iterates thru ImageAsset list and finds an ImageAsset that contains the supplied image url
        for (ImageAsset imageAsset : imageAssetList) {
            // Found ImageAsset that contains url
            if(imageUrl.equals(imageAsset.getUrl())) {
                // Returns the first match in insertion order. A null imageUrl throws
                // NullPointerException at equals, while an asset whose URL is null never matches.
                return imageAsset;
            }
        }
        return null;
    }

    /**
     * Yields null both when no asset matches and when the matching asset's bitmap is null, so
     * callers cannot tell these two cases apart.
     */
    public Bitmap getImage(final String imageUrl) {
        ImageAsset imageAsset = getImageAsset(imageUrl);

        if(imageAsset != null) {
            return imageAsset.getBitmap();
        }

        return null;
    }

    /**
     * Resolves an image in four stages: the memory field, the private file, an in-flight download,
     * then a new download. The listener may be called before this method returns (from the first
     * stages or the no-URL cases) or later from the download callback. A null listener is allowed
     * on every path. A null context makes the file read fail inside its try block and skips the
     * save after a download.
     */
    public void getImage(final int id, final Context context, final GetImageListener listener) {
        // Each case returns at once with the cached bitmap. A null field breaks out to the slower
        // paths below.
        switch (id) {
            case BACK_OF_CARD:
                if (backOfCard != null) {
                    if (listener != null) {
                        listener.onGetImageComplete(id, backOfCard);
                    }
                    return;
                }
                break;

            case BACKGROUND:
                if (background != null) {
                    if (listener != null) {
                        listener.onGetImageComplete(id, background);
                    }
                    return;
                }
                break;

            case BUY_SCREEN_BOTTOM:
                if (buyScreenBottom != null) {
                    if (listener != null) {
                        listener.onGetImageComplete(id, buyScreenBottom);
                    }
                    return;
                }
                break;

            case BUY_SCREEN_TOP:
                if (buyScreenTop != null) {
                    if (listener != null) {
                        listener.onGetImageComplete(id, buyScreenTop);
                    }
                    return;
                }
                break;

            case FRONT_OF_CARD:
                if (frontOfCard != null) {
                    if (listener != null) {
                        listener.onGetImageComplete(id, frontOfCard);
                    }
                    return;
                }
                break;

            case CAR_LOGO:
                if (carLogo != null) {
                    if (listener != null) {
                        listener.onGetImageComplete(id, carLogo);
                    }
                    return;
                }
                break;

            case SPLASH_LOGO:
                if (splashLogo != null) {
                    if (listener != null) {
                        listener.onGetImageComplete(id, splashLogo);
                    }
                    return;
                }
                break;
        }

        // We do not have a bitmap in memory.  Get the file name and see if it is in local storage.
        String fileName = getFileName(id);
        // Any failure to open or decode the file, such as the file not existing yet, is caught and
        // only printed. A stream BitmapFactory cannot decode also gives null. Either way bitmap
        // stays null and the download path runs.
        Bitmap bitmap = null;
        try {
            FileInputStream fis = context.openFileInput(fileName);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // If we have a bitmap, return it through the listener.
        if(bitmap != null) {
            // Moves the file's bitmap into memory so that later calls return at the first stage
            // without reading storage.
            setBitmap(id, bitmap);
            if (listener != null) {
                listener.onGetImageComplete(id, bitmap);
            }
            return;
        }

        // The bitmap must need to be downloaded.
        // If we are already downloading the bitmap, let's not try again; the listener waits for it.
        if (isDownloading(id)) {
            // The map entry exists whenever the flag is set, because both are written together
            // before the download starts and cleared together in its callback. A listener added
            // here is notified after the listener of the request that started the download.
            if (listener != null) {
                waitingListeners.get(id).add(listener);
            }
            return;
        }

        // Is this a mobile asset brand?
        if(BrandDataObserver.getInstance().hasMobileAssets()) {
            // If hasMobileAssets is false or images is null, the listener gets null and no
            // download starts and no flag changes.
            Images images = BrandDataObserver.getInstance().getBrandData().getMobileAppAssets().getImages();

            if(images != null) {
                // An unknown id yields an empty URL here, as does a missing server file. Either
                // way the caller gets a null bitmap and no download starts.
                String imageUrl = getImageUrl(id, images);

                // If there is no file on the server for this, return null.
                if (imageUrl.isEmpty()) {
                    if (listener != null) {
                        listener.onGetImageComplete(id, null);
                    }
                    return;
                }

                ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
                imageDownloadTask.setId(id);
                imageDownloadTask.setListener(new GetImageListener() {
                    @Override
                    public void onGetImageComplete(int id, Bitmap bitmap) {
                        Log.d(TAG, "Download complete");

                        // The cache field is set before the flag is cleared, so a request made
                        // after this point is served from memory instead of starting a second
                        // download.
                        setBitmap(id, bitmap);
                        setDownloading(id, false);
                        // Detaching the list ends queueing for this download; a later request
                        // either hits the memory field or starts a new download with a new list.
                        ArrayList<GetImageListener> waiting = waitingListeners.remove(id);

                        // Save off file to disk for later access.
                        if (context != null) {
                            String fileName = getFileName(id);
                            try {
                                FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                                // Saves the bitmap as PNG, a lossless format for which the quality
                                // value 100 has no effect, so a request made after the memory
                                // field is cleared can still load the image from the file stage. A
                                // null bitmap throws inside the try block, is only printed, and
                                // leaves no file.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (listener != null) {
                            listener.onGetImageComplete(id, bitmap);
                        }
                        // Each queued listener gets the same bitmap instance as the first caller,
                        // in the order the listeners were queued.
                        for (GetImageListener waitingListener : waiting) {
                            waitingListener.onGetImageComplete(id, bitmap);
                        }
                    }
                });

                // The flag and the list must both be in place before execute, because the
                // completion callback clears the flag and removes the list, and the queueing step
                // above calls get on the list without a null check.
                setDownloading(id, true);
                waitingListeners.put(id, new ArrayList<GetImageListener>());
                imageDownloadTask.execute(imageUrl);
            }
            else if (listener != null) {
                listener.onGetImageComplete(id, null);
            }
        }
        else {
            if (listener != null) {
                listener.onGetImageComplete(id, null);
            }
        }
    }


    //-------------------------------------------------------------------------------------------------
    public void updateImageUrls(Context context, Images newImages) {
        // Get old mobile asset links
        Images oldImages = new Images();
        // Reads the URLs saved by the previous call. If the file is absent or unreadable, the
        // exception is only printed and the comparison runs against a freshly constructed Images.
        try {
            FileInputStream fis = context.openFileInput("imageUrls");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();

            String json = sb.toString();
            Gson gson = new Gson();
            oldImages = gson.fromJson(json, Images.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Did any of these change? If so, delete the corresponding file.
        boolean changed = false;
        // Each comparison calls equals on the new value, so every URL in newImages must be
        // non-null. For example, if only the car logo URL differs, only CAR_LOGO loses its memory
        // bitmap and file, changed becomes true, and the next getImage for that id downloads the
        // image again.
        if(!newImages.getBackOfCardURL().equals(oldImages.getBackOfCardURL())) {
            deleteImage(context, BACK_OF_CARD);
            changed = true;
        }
        if(!newImages.getBackgroundScreenURL().equals(oldImages.getBackgroundScreenURL())) {
            deleteImage(context, BACKGROUND);
            changed = true;
        }
        if(!newImages.getBuyScreenBottom().equals(oldImages.getBuyScreenBottom())) {
            deleteImage(context, BUY_SCREEN_BOTTOM);
            changed = true;
        }
        if(!newImages.getBuyScreenTop().equals(oldImages.getBuyScreenTop())) {
            deleteImage(context, BUY_SCREEN_TOP);
            changed = true;
        }
        if(!newImages.getFrontOfCardURL().equals(oldImages.getFrontOfCardURL())) {
            deleteImage(context, FRONT_OF_CARD);
            changed = true;
        }
        if(!newImages.getCarLogoURL().equals(oldImages.getCarLogoURL())) {
            deleteImage(context, CAR_LOGO);
            changed = true;
        }
        if(!newImages.getSplashScreenURL().equals(oldImages.getSplashScreenURL())) {
            deleteImage(context, SPLASH_LOGO);
            changed = true;
        }

        // Save urls to file.
        try {
            // The new URLs become the baseline for the next comparison. They are written even when
            // nothing changed.
            FileOutputStream fos = context.openFileOutput("imageUrls", Context.MODE_PRIVATE);
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(newImages);
            fos.write(json.getBytes());
            fos.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Notify listeners that our image list has changed.
        if(context != null && changed) {
            // LocalBroadcastManager delivers this only to receivers registered in this process for
            // DATA_CHANGE_MESSAGE, and it is sent only when at least one of the seven URLs
            // changed.
            Intent intent = new Intent(BrandDataObserver.DATA_CHANGE_MESSAGE);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Log.d(TAG, "BrandDataObserver.DATA_CHANGE_MESSAGE");
        }
    }
    //-------------------------------------------------------------------------------------------------

    private void setBitmap(int id, Bitmap bitmap) {
        // Stores the bitmap in the field for id. An unknown id is ignored, and a null bitmap
        // clears the field.
        switch (id) {
            case BACK_OF_CARD:
                backOfCard = bitmap;
                break;

            case BACKGROUND:
                background = bitmap;
                break;

            case BUY_SCREEN_BOTTOM:
                buyScreenBottom = bitmap;
                break;

            case BUY_SCREEN_TOP:
                buyScreenTop = bitmap;
                break;

            case FRONT_OF_CARD:
                frontOfCard = bitmap;
                break;

            case CAR_LOGO:
                carLogo = bitmap;
                break;

            case SPLASH_LOGO:
                splashLogo = bitmap;
                break;
        }
    }

    /**
     * Reads the flag for id; unknown ids read as not downloading.
     */
    private boolean isDownloading(int id) {
        boolean downloading = false;

        switch (id) {
            case BACK_OF_CARD:
                downloading = backOfCardDownloading;
                break;

            case BACKGROUND:
                downloading = backgroundDownloading;
                break;

            case BUY_SCREEN_BOTTOM:
                downloading = buyScreenBottomDownloading;
                break;

            case BUY_SCREEN_TOP:
                downloading = buyScreenTopDownloading;
                break;

            case FRONT_OF_CARD:
                downloading = frontOfCardDownloading;
                break;

            case CAR_LOGO:
                downloading = carLogoDownloading;
                break;

            case SPLASH_LOGO:
                downloading = splashLogoDownloading;
                break;
        }

        return downloading;
    }

    /**
     * Sets the flag for id. Unknown ids are ignored, so such an id never reaches the queueing
     * path.
     */
    private void setDownloading(int id, boolean downloading) {
        switch (id) {
            case BACK_OF_CARD:
                backOfCardDownloading = downloading;
                break;

            case BACKGROUND:
                backgroundDownloading = downloading;
                break;

            case BUY_SCREEN_BOTTOM:
                buyScreenBottomDownloading = downloading;
                break;

            case BUY_SCREEN_TOP:
                buyScreenTopDownloading = downloading;
                break;

            case FRONT_OF_CARD:
                frontOfCardDownloading = downloading;
                break;

            case CAR_LOGO:
                carLogoDownloading = downloading;
                break;

            case SPLASH_LOGO:
                splashLogoDownloading = downloading;
                break;
        }
    }

    /**
     * Maps an id to its URL in images, or to an empty string for an unknown id. A known id returns
     * whatever the Images getter holds.
     */
    private String getImageUrl(int id, Images images) {
        String imageUrl = "";

        switch (id) {
            case BACK_OF_CARD:
                imageUrl = images.getBackOfCardURL();
                break;

            case BACKGROUND:
                imageUrl = images.getBackgroundScreenURL();
                break;

            case BUY_SCREEN_BOTTOM:
                imageUrl = images.getBuyScreenBottom();
                break;

            case BUY_SCREEN_TOP:
                imageUrl = images.getBuyScreenTop();
                break;

            case FRONT_OF_CARD:
                imageUrl = images.getFrontOfCardURL();
                break;

            case CAR_LOGO:
                imageUrl = images.getCarLogoURL();
                break;

            case SPLASH_LOGO:
                imageUrl = images.getSplashScreenURL();
                break;
        }

        return imageUrl;
    }

    /**
     * Clears all seven images from memory and storage. Downloads already running are not stopped,
     * and on completion they store their bitmaps and files again.
     */
    public void deleteAllImageFiles(Context context) {
        // Delete each file one at a time.
        deleteImage(context, BACK_OF_CARD);
        deleteImage(context, BACKGROUND);
        deleteImage(context, BUY_SCREEN_BOTTOM);
        deleteImage(context, BUY_SCREEN_TOP);
        deleteImage(context, FRONT_OF_CARD);
        deleteImage(context, CAR_LOGO);
        deleteImage(context, SPLASH_LOGO);
    }

    /**
     * Clears the memory field as well as the file, so the next getImage misses both and downloads
     * again. The downloading flag and waiting list are left as they are.
     */
    private void deleteImage(Context context, int id) {
        // Get the reference to the object.
        switch (id) {
            case BACK_OF_CARD:
                backOfCard = null;
                deleteFile(context, BACK_OF_CARD);
                break;

            case BACKGROUND:
                background = null;
                deleteFile(context, BACKGROUND);
                break;

            case BUY_SCREEN_BOTTOM:
                buyScreenBottom = null;
                deleteFile(context, BUY_SCREEN_BOTTOM);
                break;

            case BUY_SCREEN_TOP:
                buyScreenTop = null;
                deleteFile(context, BUY_SCREEN_TOP);
                break;

            case FRONT_OF_CARD:
                frontOfCard = null;
                deleteFile(context, FRONT_OF_CARD);
                break;

            case CAR_LOGO:
                carLogo = null;
                deleteFile(context, CAR_LOGO);
                break;

            case SPLASH_LOGO:
                splashLogo = null;
                deleteFile(context, SPLASH_LOGO);
                break;
        }
    }

    /**
     * Removes only the stored PNG, not the memory field, so getImage can still return the cached
     * bitmap. The result of File.delete is ignored, so a missing file is not reported.
     */
    public void deleteFile(Context context, int id) {
        // Get the file name
        String fileName = getFileName(id);

        // Delete the file from the file system.
        File path = context.getFilesDir();
        File file = new File(path, fileName);
        file.delete();
    }

    /**
     * Returns the file name for id, or an empty string for an unknown id.
     */
    private String getFileName(int id) {
        String fileName = "";

        switch (id) {
            case BACK_OF_CARD:
                fileName = BACK_OF_CARD_FILENAME;
                break;

            case BACKGROUND:
                fileName = BACKGROUND_FILENAME;
                break;

            case BUY_SCREEN_BOTTOM:
                fileName = BUY_SCREEN_BOTTOM_FILENAME;
                break;

            case BUY_SCREEN_TOP:
                fileName = BUY_SCREEN_TOP_FILENAME;
                break;

            case FRONT_OF_CARD:
                fileName = FRONT_OF_CARD_FILENAME;
                break;

            case CAR_LOGO:
                fileName = CAR_LOGO_FILENAME;
                break;

            case SPLASH_LOGO:
                fileName = SPLASH_LOGO_FILENAME;
                break;
        }

        return fileName;
    }
}
