/*
 * Tests PromotionsManager's filter by date and nearest site, the promotions tab in MainTabs, and
 * the notification job with the single-promotion screen it opens, all under Robolectric against
 * seeded brand 420. setUp loads the seed, points BrandDataObserver at the brand, enables a GPS fix
 * and sets the manager's first-pass flag through reflection. Database writes and view updates wait
 * on the main looper, so helpers call idle() after each change, and waitFor() polls while image
 * loads finish. Promotions added with an HTTP image URL fetch it from a loopback HttpServer whose
 * handler counts or holds requests.
 */
package com.ralneza.carwashconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ralneza.carwashconnector.database.BrandDataObserver;
import com.ralneza.carwashconnector.database.MobilePromotion;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The promotions tab and the promotion notification, from the seeded brand 420:
 * promotion 1 is for site 101 and valid now, promotion 2 expired.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
    /**
     * Robolectric's application for the current test; it supplies system services and permissions
     * and is the context given to BrandDataObserver and PromotionsManager.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Loaded before the observer starts, so the brand 420 data it reads below is already in
        // place.
        standin.Seed.load("stubs/seed-data.json");
        app = RuntimeEnvironment.getApplication();
        BrandDataObserver.getInstance().setApplicationContext(app);
        BrandDataObserver.getInstance().start(420, null);
        // Idling here lets the brand data arrive before any test filters promotions.
        idle();
        // Permission and provider are set up so that simulated GPS fixes reach the code under
        // test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Every test begins as a first pass, so its first notification check is not held back by
        // the limit.
        startAsFirstPass();
    }

    /** The five-minute limit lives in statics; the first pass is exempt from it. */
    private static void startAsFirstPass() throws Exception {
        // The private static field is set on the class (null target); if PromotionsManager renames
        // it, getDeclaredField throws NoSuchFieldException and every test fails in setUp.
        Field firstPass = PromotionsManager.class.getDeclaredField("firstPass");
        firstPass.setAccessible(true);
        firstPass.set(null, true);
    }

    static void idle() {
        // Runs the tasks now due on the main looper, so posted listener callbacks and view updates
        // take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Background image reads run on real threads: wait for the condition, idling the UI. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with a 50 ms sleep, about 10 s in all, idling between polls so
        // work posted back to the main thread runs; it stops early once the condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more, so a condition that is still false after the last poll fails the test
        // instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Speed is set because the job tells a moving phone from a still one by it: the job test
     * expects 5 m/s to post nothing and 0.1 m/s to post.
     */
    private static Location at(double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        return location;
    }

    /**
     * These two fixes are about 5.6 km apart; the filter test expects the first to select site 101
     * and the second site 102 as the nearest site.
     */
    private static final Location SITE_101 = at(51.0447, -114.0719, 0F);
    private static final Location SITE_102 = at(51.0800, -114.1300, 0F);
    private static final Location SYDNEY = at(-33.87, 151.21, 0F);

    /**
     * The path where brand 420's promotions are written; writes here change what filterPromotions
     * sees once idle() has run.
     */
    private static DatabaseReference promotions() {
        return FirebaseDatabase.getInstance().getReference().child("brands").child("420").child("data")
                .child("mobilePromotions");
    }

    /**
     * Writes a promotion with the fields that the filter and the tab read. Empty start or end
     * strings leave that side open, as the filter test expects promotion 3, with both empty, at
     * every fix.
     */
    private static void addPromotion(String key, int id, String start, String end, Integer site) {
        Map<String, Object> promotion = new HashMap<>();
        promotion.put("id", id);
        promotion.put("title", "Promotion " + id);
        promotion.put("body", "Body " + id);
        // The same stubs/promo.png that the loopback server sends, read from the working
        // directory.
        promotion.put("downloadURL", "file:stubs/promo.png");
        promotion.put("startDateAvailability", start);
        promotion.put("endDateAvailability", end);
        // When site is null, sitesFilter is left out. Promotions 3 and 6 are written that way and
        // show even at SYDNEY.
        if (site != null) {
            promotion.put("sitesFilter", Collections.singletonList(site));
        }
        promotions().child(key).setValue(promotion);
        idle();
    }

    /** Adds promotion 3 with its image at path on a loopback server that answers with handler. */
    private static HttpServer promotionImageServedBy(HttpHandler handler, String path) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        addPromotion("p3", 3, "", "", null);
        // The downloadURL is replaced after the promotion is written, so its image must be fetched
        // from the server and not from the file.
        promotions().child("p3").child("downloadURL")
                .setValue("http://127.0.0.1:" + server.getAddress().getPort() + path);
        idle();
        return server;
    }

    /**
     * Sends the PNG with its exact length; callers close the exchange afterwards, because this
     * method does not.
     */
    private static void sendPromotionImage(HttpExchange exchange) throws IOException {
        byte[] png = Files.readAllBytes(Paths.get("stubs/promo.png"));
        exchange.sendResponseHeaders(200, png.length);
        exchange.getResponseBody().write(png);
    }

    /**
     * Sorting in a TreeSet makes the assertions compare stable strings such as "[1, 3, 6]"
     * whatever order the display list has.
     */
    private static TreeSet<Integer> shownIds(Location location) {
        PromotionsManager.filterPromotions(location);
        TreeSet<Integer> ids = new TreeSet<>();
        for (MobilePromotion promotion : PromotionsManager.getMobilePromotionsToDisplay()) {
            ids.add(promotion.getId());
        }
        return ids;
    }

    @Test
    public void filterPromotionsKeepsThoseValidTodayForTheNearestSite() {
        // Promotion 6 starts and ends on the day the test runs, so it shows only if both bounds
        // are inclusive.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        addPromotion("p3", 3, "", "", null);
        // Promotion 4 has not started yet. Promotion 5 is current but limited to site 102.
        addPromotion("p4", 4, "2099-01-01", "", null);
        addPromotion("p5", 5, "2000-01-01", "2099-12-31", 102);
        addPromotion("p6", 6, today, today, null);

        // Near site 101 the result is 1 (site 101, valid), 3 and 6 (no site filter). Promotion 2
        // has expired, 4 has not started and 5 belongs to site 102.
        assertEquals("[1, 3, 6]", shownIds(SITE_101).toString());
        assertEquals("[3, 5, 6]", shownIds(SITE_102).toString());
        // Farther than 10 000 km from every site: only promotions without a site filter.
        assertEquals("[3, 6]", shownIds(SYDNEY).toString());

        // Before brand data has loaded there is nothing to show.
        BrandDataObserver.getInstance().setBrandData(null);
        // The brand data is cleared without idle(), so the filter reads the observer's current
        // data and gives an empty list.
        assertEquals("[]", shownIds(SITE_101).toString());
    }

    /** Opens the main tabs, gives the phone a fix and taps the promotions tab. */
    private View openPromotionsTab(MainTabs tabs, Location location) throws InterruptedException {
        // The fix is simulated before the tap, so one is available when the tab filters.
        shadowOf(locationManager()).simulateLocation(location);
        tabs.findViewById(R.id.tab4).performClick();
        idle();
        final View view = promotionsFragment(tabs).getView();
        // The view must be final for the lambda; the tab counts as loaded once its progress bar is
        // no longer visible.
        waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return view;
    }

    private static PromotionsFragment promotionsFragment(MainTabs tabs) {
        // Found by type rather than by tag; the test fails if no fragment is a PromotionsFragment.
        for (Fragment f : tabs.getFragmentManager().getFragments()) {
            if (f instanceof PromotionsFragment) {
                return (PromotionsFragment) f;
            }
        }
        throw new AssertionError("no promotions fragment");
    }

    /** The view of the only promotion page. */
    private static View onlyPage(View promotions) {
        ViewPager pager = promotions.findViewById(R.id.pager);
        // Fails unless the adapter holds exactly one page, which is then child 0 of the pager.
        assertEquals(1, pager.getAdapter().getCount());
        return pager.getChildAt(0);
    }

    @Test
    public void promotionsTabShowsOnePagePerPromotionWithTabsOnlyForMany() throws Exception {
        // The user is signed in before MainTabs is built.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("driver@example.com", "washme123");
        idle();
        MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
        idle();

        // Near site 101 only promotion 1 is valid: one page with its image, no tabs.
        View view = openPromotionsTab(tabs, SITE_101);
        // With a single page the tab strip is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tablayout).getVisibility());
        View page = onlyPage(view);
        assertNotNull(((ImageView) page.findViewById(R.id.sellable_item_image)).getDrawable());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.no_promotions).getVisibility());

        // A second valid promotion, its image on a loopback server: two pages and the tabs; the
        // image is downloaded once however often the tab is opened.
        final AtomicInteger downloads = new AtomicInteger();
        // The counter is an AtomicInteger because the handler runs on the server's own thread.
        HttpServer server = promotionImageServedBy(exchange -> {
            downloads.incrementAndGet();
            sendPromotionImage(exchange);
            exchange.close();
        }, "/p3.png");
        // The tab is opened twice; a second download would raise the count to 2, so the assertion
        // checks that the image is fetched only once.
        view = openPromotionsTab(tabs, SITE_101);
        view = openPromotionsTab(tabs, SITE_101);
        server.stop(0);
        assertEquals(1, downloads.get());
        assertEquals(2, ((ViewPager) view.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tablayout).getVisibility());

        // Nothing valid far away: the placeholder page.
        promotions().child("p3").setValue(null);
        idle();
        view = openPromotionsTab(tabs, SYDNEY);
        // With nothing valid the pager still has one page, the placeholder, with no_promotions
        // shown.
        assertEquals(View.VISIBLE, onlyPage(view).findViewById(R.id.no_promotions).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tablayout).getVisibility());
    }

    @Test
    public void promotionsTabWaitsForTheRetryOfAnImageThatFailedBefore() throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("driver@example.com", "washme123");
        idle();
        MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
        idle();
        // The image server fails the first request and holds the second until released.
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger requests = new AtomicInteger();
        HttpServer server = promotionImageServedBy(exchange -> {
            // The first request gets a 404 with no body (length -1). Later requests block on the
            // latch for up to 10 s, so the test can see the progress bar while the download is
            // still running.
            if (requests.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                try {
                    // An interrupt ends the wait early, and the image is still sent.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                sendPromotionImage(exchange);
            }
            exchange.close();
        }, "/retry.png");
        View view = openPromotionsTab(tabs, SITE_101);
        // The first open finishes loading after one failed request and no retry.
        assertEquals(1, requests.get());

        // Opened again, the failed image is fetched anew and the pages wait for it.
        tabs.findViewById(R.id.tab4).performClick();
        idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressBar).getVisibility());
        release.countDown();
        waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        server.stop(0);
        ViewPager pager = view.findViewById(R.id.pager);
        // Counts the pages the pager has created. Both must hold a drawable, so the retried image
        // has reached its page.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertNotNull(((ImageView) pager.getChildAt(i).findViewById(R.id.sellable_item_image)).getDrawable());
        }
    }

    @Test
    public void jobPostsOneUnshownPromotionWhenStillAndItOpensTheSinglePromotion() throws Exception {
        // Promotion 3 has no site filter, so near site 101 the filtered list holds it and seeded
        // promotion 1 for the job to draw from.
        addPromotion("p3", 3, "", "", null);
        PromotionsManager.filterPromotions(SITE_101);
        PromotionsManager.setParentContext(app);
        // setupService creates the job service; onStartJob is then called by hand with null
        // parameters.
        PromotionsManager job = Robolectric.setupService(PromotionsManager.class);
        NotificationManager notificationManager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Moving: nothing is posted.
        shadowOf(locationManager()).simulateLocation(at(51.0447, -114.0719, 5F));
        job.onStartJob(null);
        assertEquals(0, shadowOf(notificationManager).size());

        // Still: one promotion, then nothing more within five minutes; a dark screen is woken.
        startAsFirstPass();
        // The screen is turned off so the job is expected to take a wake lock, which is checked
        // below through the latest wake lock.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        shadowOf(locationManager()).simulateLocation(at(51.0447, -114.0719, 0.1F));
        // Two passes in a row: the second falls inside the limit, so only one notification is
        // posted.
        job.onStartJob(null);
        job.onStartJob(null);
        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, posted.size());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The next pass picks the promotion not yet shown.
        startAsFirstPass();
        // On a further first pass promotion 1 is not repeated. The new notification has id 3,
        // because notification ids follow promotion ids.
        job.onStartJob(null);
        posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals(2, posted.size());
        assertNotNull(shadowOf(notificationManager).getNotification(1));
        assertNotNull(shadowOf(notificationManager).getNotification(3));

        Notification notification = shadowOf(notificationManager).getNotification(1);
        // The title comes from seeded promotion 1, not from addPromotion's "Promotion N" titles.
        assertEquals("Spring shine", shadowOf(notification).getContentTitle().toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SinglePromotionActivity.class.getName(), intent.getComponent().getClassName());
        // The -1 default makes a missing promotionId extra fail the assertion.
        assertEquals(1, intent.getIntExtra("promotionId", -1));

        // Tapping it shows the promotion's image; leaving opens the promotions tab.
        final SinglePromotionActivity single =
                Robolectric.buildActivity(SinglePromotionActivity.class, intent).setup().get();
        final ImageView image = single.findViewById(R.id.promotion_image);
        // The image arrives after setup returns, so the test waits rather than checking at once.
        waitFor(() -> image.getDrawable() != null);
        single.onBackPressed();
        Intent next = shadowOf(single).getNextStartedActivity();
        assertEquals(MainTabs.class.getName(), next.getComponent().getClassName());
        // Pressing back starts MainTabs with tabNumberWhenDone set to 4 and finishes the
        // single-promotion screen.
        assertEquals(4, next.getIntExtra("tabNumberWhenDone", -1));
        assertTrue(single.isFinishing());

        // MainTabs opens straight on the promotions tab and fills it without a tap.
        final View view = promotionsFragment(Robolectric.buildActivity(MainTabs.class, next).setup().get()).getView();
        // MainTabs is built from that intent without a tap on tab4, and its pager must still reach
        // two pages, for promotions 1 and 3.
        waitFor(() -> ((ViewPager) view.findViewById(R.id.pager)).getAdapter().getCount() == 2);
    }
}
