/*
 * Exercises the locate tab of the main tabs screen under Robolectric, with a signed-in account,
 * location permission granted and GPS enabled. Each test opens the tab, feeds it a simulated fix,
 * and checks the site list adapter, the map markers, the empty message, the removal of listeners
 * or an early settings result. Sites come from brand 420's data in the seeded database, and some
 * tests replace them before opening the tab.
 */
package com.ralneza.carwashconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The locate tab: nearby sites from the brand data, markers and the site info page.
 */
@RunWith(RobolectricTestRunner.class)
public class LocateTest {
    private Application app;
    private MainTabs tabs;
    private ActivityController<MainTabs> controller;

    @Before
    public void setUp() {
        standin.Seed.load("stubs/seed-data.json");
        app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("driver@example.com", "washme123");
        idle();
        // Without the permission and an enabled GPS provider the fragment would have no location
        // to sort sites by.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the locate tab, by the tab button or (as after adding a card) straight from the
     * intent, and gives the phone a location fix.
     */
    private LocateFragment openAt(double latitude, double longitude, boolean byButton) {
        // Extra value 2 opens the locate tab directly; with 0 the first tab opens and the tab2
        // button is tapped instead.
        Intent intent = new Intent(app, MainTabs.class).putExtra("tabNumberWhenDone", byButton ? 0 : 2);
        controller = Robolectric.buildActivity(MainTabs.class, intent).setup();
        tabs = controller.get();
        idle();
        if (byButton) {
            tabs.findViewById(R.id.tab2).performClick();
            idle();
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // simulateLocation hands the fix to the listeners registered on the shadow location
        // manager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        for (android.app.Fragment f : tabs.getFragmentManager().getFragments()) {
            if (f instanceof LocateFragment) {
                return (LocateFragment) f;
            }
        }
        // Fails the test when no locate fragment was added to the activity.
        throw new AssertionError("no locate fragment");
    }

    private static List<String> addresses(LocateFragment locate) {
        List<String> result = new ArrayList<>();
        ListAdapter adapter = locate.listView.getAdapter();
        // A null adapter counts as an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            result.add(((SiteMapMarker) adapter.getItem(i)).getSite().getAddress1());
        }
        return result;
    }

    @Test
    public void nearbySitesGetMarkersByStateAndInfoOpensNotes() {
        LocateFragment locate = openAt(51.07, -114.12, true);

        // Vancouver is over 250 km away; the closed site 102 is the nearer one.
        assertEquals(List.of("200 North Rd", "1 Main St"), addresses(locate));
        assertEquals(View.VISIBLE, locate.listView.getVisibility());
        assertEquals(View.VISIBLE, locate.mMapView.getVisibility());
        List<MarkerOptions> markers = locate.mMapView.getMap().getMarkers();
        // Markers run in the reverse of list order: the nearer closed site is last and red, the
        // open one first and green.
        assertEquals(2, markers.size());
        assertEquals("200 North Rd", markers.get(1).getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_RED, markers.get(1).getIcon().getHue(), 0);
        assertEquals("1 Main St", markers.get(0).getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, markers.get(0).getIcon().getHue(), 0);

        // Builds the second row, 1 Main St, so that its info button can be tapped.
        View row = locate.listView.getAdapter().getView(1, null, new FrameLayout(tabs));
        row.findViewById(R.id.site_info).performClick();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SiteInfo.class.getName(), next.getComponent().getClassName());
        SiteInfo info = Robolectric.buildActivity(SiteInfo.class, next).setup().get();
        // SiteInfo's content is a WebView, and the site notes are loaded into it as HTML data.
        WebView page = (WebView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("<b>Open 24 hours</b>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void listSkipsHiddenSitesAndKeepsTheNearestFifteen() {
        List<Object> sites = new ArrayList<>();
        // Listed farthest first; the hidden one would be the nearest.
        for (int i = 17; i >= 0; i--) {
            Map<String, Object> site = new HashMap<>();
            site.put("id", "" + i);
            site.put("address1", i + " Test St");
            site.put("latitude", 51.0 + i * 0.01);
            site.put("longitude", -114.0);
            site.put("open", true);
            site.put("showOnMobileMap", i != 0);
            sites.add(site);
        }
        FirebaseDatabase.getInstance().getReference().child("brands").child("420").child("data")
                .child("sites").setValue(sites);

        // Opens straight from the intent, as after adding a card.
        LocateFragment locate = openAt(51.0, -114.0, false);

        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 15; i++) {
            expected.add(i + " Test St");
        }
        assertEquals(expected, addresses(locate));
    }

    @Test
    public void noSitesShowsTheMessage() {
        FirebaseDatabase.getInstance().getReference().child("brands").child("420").child("data")
                .child("sites").setValue(null);

        LocateFragment locate = openAt(51.07, -114.12, true);

        // With no sites the message shows and the list stays empty.
        assertEquals(View.VISIBLE, locate.noSitesError.getVisibility());
        assertTrue(addresses(locate).isEmpty());
    }

    @Test
    public void leavingTheScreenStopsGpsAndDatabaseUpdates() {
        LocateFragment locate = openAt(51.07, -114.12, true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // While the tab is shown, the fragment itself is registered for location updates.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(locate));

        // Destroying the activity must unregister the fragment from location updates.
        controller.pause().stop().destroy();
        idle();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(locate));

        // A later change of the sites no longer reaches the destroyed screen.
        FirebaseDatabase.getInstance().getReference().child("brands").child("420").child("data")
                .child("sites").setValue(null);
        idle();
        // The list keeps its old two sites, which shows the database listener was removed as well.
        assertEquals(List.of("200 North Rd", "1 Main St"), addresses(locate));
    }

    @Test
    public void settingsResultBeforeTheViewExistsDoesNotCrash() {
        // A fresh fragment from newInstance has never created its view, so onActivityResult must
        // cope with a missing layout.
        LocateFragment locate = LocateFragment.newInstance("", "");
        // The user turned down the location settings dialog before the page was laid out.
        locate.onActivityResult(locate.DONT_ASK_AGAIN, Activity.RESULT_CANCELED, null);
    }
}
