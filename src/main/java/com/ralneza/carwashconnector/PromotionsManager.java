/*
 * Keeps the list of promotions valid near the user in static state and, when run as a scheduled
 * job, posts a notification for one of them. filterPromotions finds the map site closest to a
 * location and refills the shared list with promotions valid today for that site;
 * PromotionsFragment reads that same list object. onStartJob calls activateNotification with the
 * context stored by setParentContext. activateNotification allows one attempt per five minutes
 * after the first, resets the shown flags when the day changes, and posts a notification only
 * while the device's last known speed is below 0.25. All state is static, so every job instance
 * shares it.
 */
package com.ralneza.carwashconnector;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralneza.carwashconnector.database.BrandDataObserver;
import com.ralneza.carwashconnector.database.MapSite;
import com.ralneza.carwashconnector.database.MobilePromotion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PromotionsManager extends JobService
{
    /**
     * onStartJob does nothing until this has been set.
     */
    private static Context parentContext;
    /**
     * Starts at class-load time and is moved forward on every attempt that passes the throttle,
     * whether or not a notification is then posted.
     */
    private static Date lastPromotionDate = new Date();
    /**
     * Lets the first attempt skip the five-minute throttle.
     */
    private static boolean firstPass = true;

    public static void setParentContext(Context parentContext) {
        PromotionsManager.parentContext = parentContext;
    }

    /**
     * A single list instance that is cleared and refilled but never reassigned, so references
     * returned by the getter stay current.
     */
    private static ArrayList<MobilePromotion> mobilePromotionsToDisplay = new ArrayList<>();

    public static ArrayList<MobilePromotion> getMobilePromotionsToDisplay() {
        return mobilePromotionsToDisplay;
    }

    public static void activateNotification(Context context)
    {
        Log.d("PromotionsManager", "activateNotification called");

        if(mobilePromotionsToDisplay != null && !mobilePromotionsToDisplay.isEmpty()) {
            // Elapsed time in milliseconds since the last attempt; the limit below is 1000 * 60 *
            // 5 = 300000 ms.
            long diff = new Date().getTime() - lastPromotionDate.getTime();
            Log.d("PromotionsManager", "diffInMs = " + diff);
            // Example: last attempt two minutes ago (120000 ms) and not the first pass, so it
            // returns without touching lastPromotionDate or any flags.
            if(diff < (1000 * 60 * 5) && firstPass == false) {
                return;
            }
            firstPass = false;

            Log.d("PromotionsManager", "passed 20 second test");

            // Checked before lastPromotionDate is updated, so the first attempt on a new calendar
            // day makes every promotion eligible again.
            if ( !isSameDay(lastPromotionDate, new Date()) ) {
                for(MobilePromotion mobilePromotion : mobilePromotionsToDisplay) {
                    mobilePromotion.setShownToUser(false);
                }
            }
            // Updated before the speed check, so an attempt that posts nothing still starts a new
            // five-minute wait.
            lastPromotionDate = new Date();

            if(mobilePromotionsToDisplay != null && mobilePromotionsToDisplay.size() > 0) {
                ArrayList<MobilePromotion> unshownPromotions = new ArrayList<>();
                for (MobilePromotion mobilePromotion : mobilePromotionsToDisplay) {
                    if(mobilePromotion.isShownToUser() == false) {
                        unshownPromotions.add(mobilePromotion);
                    }
                }

                if(unshownPromotions.size() > 0) {

                    try {
                        float speed = getSpeed(context);
                        // Location speed is in metres per second, so only a device slower than
                        // 0.25 m/s gets the notification; a fix without speed data reports 0 and
                        // counts as still.
                        if(speed < 0.25F) {

                            // Picks one unshown promotion at random, so repeated notifications do
                            // not follow list order.
                            MobilePromotion mobilePromotion = unshownPromotions.get(new Random().nextInt(unshownPromotions.size()));
                            Log.d("PromotionsManager", "Mobile promotion id = " + mobilePromotion.getId());
                            // Marks by id across the whole list, so every entry sharing that id
                            // counts as shown.
                            for(MobilePromotion mobilePromotion1 : mobilePromotionsToDisplay) {
                                if(mobilePromotion1.getId() == mobilePromotion.getId()) {
                                    mobilePromotion1.setShownToUser(true);
                                }
                            }

                            Intent notificationIntent = new Intent(context, SinglePromotionActivity.class);
                            notificationIntent.putExtra("promotionId", mobilePromotion.getId());
                            notificationIntent.putExtra("downloadURL", mobilePromotion.getDownloadURL());
                            notificationIntent.putExtra("tabNumberWhenDone", MainTabs.PROMOTIONS_TAB);
                            // A unique action makes each intent differ from earlier ones, so
                            // FLAG_UPDATE_CURRENT does not overwrite the extras of a PendingIntent
                            // that an earlier notification still holds.
                            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
                            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(context)
                                            .setSmallIcon(R.drawable.notification_icon)
                                            .setLargeIcon(bitmap)
                                            .setContentTitle(mobilePromotion.getTitle())
                                            .setContentIntent(contentIntent)
                                            .setDefaults(Notification.DEFAULT_ALL)
                                            .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mobilePromotion.getBody()))
                                            .setContentText(mobilePromotion.getBody());

                            NotificationManager notificationManager =
                                    (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);

                            // The promotion id is used as the notification id, so posting the same
                            // promotion again replaces its earlier notification.
                            notificationManager.notify(mobilePromotion.getId(), mBuilder.build());

                            // Wakes the screen for 4 seconds so the new notification can be seen.
                            turnScreenOn(4, context);

                        }
                    } catch(NullPointerException npe) {
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Acts only when the screen is off; both wake locks are acquired with a timeout (4 seconds
     * gives 4000 ms), so they release themselves.
     */
    public static void turnScreenOn(int secondsOn, Context context) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (powerManager.isScreenOn() == false) {
            PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE, "MyLock"
            );

            mWakeLock.acquire(secondsOn * 1000);

            PowerManager.WakeLock mWakeLockCpu = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");

            mWakeLockCpu.acquire(secondsOn * 1000);
        }
    }

    /**
     * Same calendar day in the default time zone, compared by year and day of year.
     */
    public static boolean isSameDay(Date date1, Date date2)
    {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Among the providers that are enabled, keeps the last known fix with the smallest accuracy
     * radius; when no provider has a fix it throws, and activateNotification's catch then skips
     * the notification.
     */
    public static float getSpeed(Context mContext) throws Exception {
        LocationManager lm = (LocationManager) mContext.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);

        Location location = null;
        List<String> providers = lm.getProviders(true);

        for (String provider : providers) {
            Location l = lm.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }

            if (location == null) {
                location = l;
                continue;
            }

            // Keep the most accurate last known location
            if (l.getAccuracy() < location.getAccuracy()) {
                location = l;
            }
        }

        if(location == null) {
            throw new Exception("");
        }

        return location.getSpeed();
    }

    @Override
    public boolean onStartJob(JobParameters params)
    {
        Log.d("PromotionsManager", "onStartJob called!");

        if(PromotionsManager.parentContext != null) {
            activateNotification(parentContext);
        }

        // The work runs synchronously, so the job is reported finished with no reschedule, and
        // returning false says nothing is still running.
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("PromotionsManager", "onStopJob called!");
        // Returning true asks the system to reschedule the job if it is stopped early.
        return true;
    }

    public static void filterPromotions(Location location)
    {
        // A null location leaves the previous list unchanged.
        if(location == null) {
            return;
        }
        MapSite mapSiteClosest = null;
        if(BrandDataObserver.getInstance().getBrandData() != null && BrandDataObserver.getInstance().getBrandData().getMapSites() != null && BrandDataObserver.getInstance().getBrandData().getMapSites().size() > 0) {

            // distanceTo works in metres, so the 10,000,000 starting bound means a site 10,000 km
            // or more away is never chosen.
            float distanceOfClosest = 10000000F;
            for (MapSite mapSite : BrandDataObserver.getInstance().getBrandData().getMapSites()) {
                Location locationMapSite = new Location("");//provider name is unnecessary
                locationMapSite.setLatitude(mapSite.getLatitude());
                locationMapSite.setLongitude(mapSite.getLongitude());
                if (location.distanceTo(locationMapSite) < distanceOfClosest) {
                    distanceOfClosest = location.distanceTo(locationMapSite);
                    mapSiteClosest = mapSite;
                }
            }
        }

        // Stays -1 when there is no site or when the site id is not numeric, and that value is
        // still passed to isValidForThisSite.
        int siteId = -1;
        if(mapSiteClosest != null) {
            try {
                siteId = Integer.parseInt(mapSiteClosest.getId());
            }
            catch (NumberFormatException nfe) {}
        }

        // Without brand data there are no promotions, so the list below is left empty.
        HashMap<String, MobilePromotion> mobilePromotionMap = BrandDataObserver.getInstance().getBrandData() != null ? BrandDataObserver.getInstance().getBrandData().getMobilePromotions() : null;
        // Cleared in place rather than replaced, so PromotionsFragment's reference sees the new
        // contents.
        mobilePromotionsToDisplay.clear();
        if(mobilePromotionMap != null) {
            for (MobilePromotion mobilePromotion : mobilePromotionMap.values()) {
                // A promotion needs both checks to be listed, validity today and validity for the
                // chosen site.
                if (mobilePromotion.isValidToday() && mobilePromotion.isValidForThisSite(siteId)) {
                    mobilePromotionsToDisplay.add(mobilePromotion);
                }
            }
        }
    }
}
