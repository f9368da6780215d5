/*
 * Shows the promotions that are valid near the user as pages in a ViewPager with a tab strip.
 * onThisTabSelected checks location permission, onPermissionDecided fetches the last known
 * location, and filterPromotions has PromotionsManager rebuild its list and then queues downloads
 * for images that are missing. Each finished download calls onGetImageComplete, which counts down
 * imagesPending; once nothing is pending and every promotion has an image asset, showSubTabs
 * passes the list to the pager adapter. A tab selection that arrives before the fragment is
 * attached is stored and replayed in onResume.
 */
package com.ralneza.carwashconnector;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ralneza.carwashconnector.database.MobilePromotion;
import com.ralneza.carwashconnector.mobileassets.GetImageListener;
import com.ralneza.carwashconnector.mobileassets.ImageManager;

import java.util.ArrayList;

public class PromotionsFragment extends BaseFragment implements GetImageListener
{
    private static final String TAG = "_PromotionsFragment_";

    /**
     * Both arguments are ignored; the fragment needs no configuration.
     */
    public static PromotionsFragment newInstance(String arg1, String arg2) {
        PromotionsFragment fragment = new PromotionsFragment();
        return fragment;
    }

    private FusedLocationProviderClient mFusedLocationClient;

    private PromotionsPagerAdapter pagerAdapter = null;
    private ProgressBar progressBar = null;
    private ViewPager viewPager = null;
    private TabLayout tabLayout = null;

    private ArrayList<MobilePromotion> mobilePromotionsToDisplay = new ArrayList<>();
    /** Image downloads queued by filterPromotions that have not reported back yet. */
    private int imagesPending = 0;
    /** Set when the tab is selected before the pager has attached this fragment; onResume then selects it. */
    private boolean selectWhenResumed = false;

    public PromotionsFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_promotions, container, false);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        viewPager = view.findViewById(R.id.pager);
        // Uses the activity's framework FragmentManager because PromotionsPagerAdapter pages are
        // android.app.Fragment instances.
        pagerAdapter = new PromotionsPagerAdapter(getActivity().getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // ViewPager does not accept a limit below 1 and falls back to its default of 1, so
        // neighbouring pages are still created ahead of time.
        viewPager.setOffscreenPageLimit(0);

        tabLayout = view.findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        return view;
    }

    public void onThisTabSelected()
    {
        // Without an activity the fragment is not attached yet, so the request is remembered and
        // onResume repeats it.
        if(getActivity() == null) {
            selectWhenResumed = true;
            return;
        }

        // When the permission is missing this only issues the request under
        // MainTabs.FINE_LOCATION_PERMISSION, and the flow goes on only when onPermissionDecided is
        // called.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MainTabs.FINE_LOCATION_PERMISSION);
        }
        else {
            // An already granted permission takes the same path as a fresh grant.
            onPermissionDecided(PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * The grant result is ignored; the permission is checked again instead.
     */
    public void onPermissionDecided(int grantResult)
    {
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The listener is tied to the activity, so it is dropped once the activity stops; the
            // location passed in may be null.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>()
            {
                @Override
                public void onSuccess(Location location) {
                    // Got last known location. In some rare situations this can be null.
                    PromotionsFragment.this.filterPromotions(location);
                }
            });
        }
        else {
            // Without permission the tabs are built from whatever list is currently held, and no
            // location filtering takes place.
            showSubTabs();
        }
    }

    private void filterPromotions(Location location)
    {
        // With a null location the tabs are shown at once from the current list;
        // PromotionsManager.filterPromotions then returns without changing that list.
        if(location == null) {
            showSubTabs();
        }
        PromotionsManager.filterPromotions(location);

        progressBar.setVisibility(View.VISIBLE);
        // This is the manager's own list object, which the manager clears and refills in place, so
        // both classes see the same contents.
        mobilePromotionsToDisplay = PromotionsManager.getMobilePromotionsToDisplay();
        for(MobilePromotion mobilePromotion : mobilePromotionsToDisplay) {

            // A download is queued when the URL has no asset or its asset has no bitmap, and
            // imagesPending is raised before each request.
            if(ImageManager.getInstance().getImageAsset(mobilePromotion.getDownloadURL()) == null
                    || ImageManager.getInstance().getImageAsset(mobilePromotion.getDownloadURL()).getBitmap() == null) {
                imagesPending++;
                ImageManager.getInstance().addImageAsset(mobilePromotion.getDownloadURL(), 0, this);
            }
        }
        // This direct call with id -1 does not decrement the count, so it shows the tabs right
        // away only when nothing was queued. Example: with two promotions and one image cached,
        // imagesPending is 1, this call waits, and the download's callback with id 0 brings it to
        // 0 and shows the tabs.
        onGetImageComplete(-1, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");
        // The flag is cleared before the replay so that a second deferral inside onThisTabSelected
        // can set it again.
        if (selectWhenResumed) {
            selectWhenResumed = false;
            onThisTabSelected();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart()");
    }

    private void showSubTabs()
    {
        // Rebuilds every page from the current list; the tab strip appears only when there is more
        // than one page to switch between.
        progressBar.setVisibility(View.INVISIBLE);
        pagerAdapter.setMobilePromotions(mobilePromotionsToDisplay);
        pagerAdapter.notifyDataSetChanged();
        if(pagerAdapter.getCount() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        else {
            tabLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGetImageComplete(int id, Bitmap downloadedImage)
    {
        // The direct call from filterPromotions passes -1; each queued download reports id 0.
        if(id != -1) {
            imagesPending--;
        }
        // Showing the tabs needs both a zero pending count and an asset for every promotion in the
        // list.
        boolean allImagesLoaded = imagesPending == 0;
        for(MobilePromotion mobilePromotion : mobilePromotionsToDisplay) {
            // Counts an image as done once its asset exists and no queued download is still
            // running, whether or not the download brought a bitmap.
            if( ImageManager.getInstance().getImageAsset(mobilePromotion.getDownloadURL()) == null) {
                allImagesLoaded = false;
            }
        }

        if(allImagesLoaded == true) {
            showSubTabs();
        }
    }
}
