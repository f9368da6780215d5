package com.ralneza.carwashconnector;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralneza.carwashconnector.database.BrandData;
import com.ralneza.carwashconnector.database.BrandDataObserver;
import com.ralneza.carwashconnector.database.MapSite;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MapFragment extends Fragment implements
        LocationListener, AdapterView.OnItemClickListener, OnInfoButtonListener,
        ResultCallback<LocationSettingsResult>, View.OnClickListener, OnMapReadyCallback {
    /**
     * Compared against Location.distanceTo(), which returns meters, so this is 250 km.
     */
    protected final double  DISTANCE_250_KM = 250000;
    /**
     * Upper bound on the site list; after sorting, entries past this count are dropped from the
     * end.
     */
    protected final int     MAX_NUM_SITES = 15;
    /**
     * Request code passed to requestPermissions; the host activity must forward the answer to
     * onPermissionDecided().
     */
    protected final int     GET_SITE_LIST = 1;
    /**
     * Reason codes passed to hideMap(); hideMap() finishes the activity whatever the reason.
     */
    protected final int     LOCATION_NOT_PERMITTED = 1;
    /**
     * Also used as the request code for startResolutionForResult, so onActivityResult() switches
     * on this value.
     */
    protected final int     DONT_ASK_AGAIN = 2;
    protected final int     LOCATION_OFF = 3;
    protected final int     NO_ACCESS_TO_SERVER = 4;
    private final static String TAG = "_MapFragment_";

    private DatabaseReference mDatabase;
    private ValueEventListener brandsListener = null;

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private Activity parentActivity = null;
    /**
     * Sites within range of lastKnownLocation, sorted and capped at MAX_NUM_SITES; list positions
     * index into it.
     */
    ArrayList<SiteMapMarker> nearbySites = new ArrayList<SiteMapMarker>();
    /**
     * Replaced wholesale on every database update; may be null until the first brand data arrives.
     */
    ArrayList<MapSite> sites = null;
    ListView    listView = null;
    TextView    errorTextView = null, noSitesError = null;
    private SiteListItemsAdapter adapter = null;

    private Location lastKnownLocation = null;
    /**
     * Set here but never read.
     */
    private boolean permissionDecided = false;
    private int permissionResult = -1;
    MapView         mMapView = null;
    private GoogleMap mMap = null;

    private OnFragmentInteractionListener mListener;

    public MapFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MapFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static MapFragment newInstance(String param1, String param2) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.fragment_locate, container, false);
        // Root node
        mDatabase = FirebaseDatabase.getInstance().getReference();

        errorTextView = (TextView) myView.findViewById(R.id.location_services_off);
        errorTextView.setVisibility(View.INVISIBLE);

        listView = (ListView) myView.findViewById(R.id.sites);
        listView.setOnItemClickListener(this);
        listView.setVisibility(View.INVISIBLE);
        noSitesError = (TextView) myView.findViewById(R.id.no_sites_message);

        mMapView = (MapView) myView.findViewById(R.id.mapView);
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);

            // Hide the map until we gat a location.
            mMapView.setVisibility(View.INVISIBLE);

            // The map view is resumed here even though it stays invisible until location settings
            // are confirmed.
            mMapView.onResume(); // The map NEEDS to be displayed here
            try {
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //noinspection deprecation
            mMapView.getMapAsync(this);
        }
        // Do we already have the list of sites?
        if (BrandDataObserver.getInstance().getBrandData() != null) {
            // Do we have location permissions already?
            sites = BrandDataObserver.getInstance().getBrandData().getMapSites();
            if (ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Yes, we do already have permission.
                permissionDecided = true;
            }
            // We do not know what the user has decided.
            permissionResult = -1;
            // Display a list of nearby sites only if there are any.
            if ((sites == null) || sites.isEmpty()) {
                // There are no sites in the database, or the sites in the database are not
                // yet onboarded.
                listView.setVisibility(View.INVISIBLE);
                noSitesError.setVisibility(View.VISIBLE);
            }
            else {
                listView.setVisibility(View.VISIBLE);
                noSitesError.setVisibility(View.INVISIBLE);
            }
        }

        //Listen for when brands of this fragment change in Firebase
        brandsListener = mDatabase.child("brands").child("420").child("data").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                BrandData updatedBrandData = dataSnapshot.getValue(BrandData.class);
                if (updatedBrandData != null) {
                    // Sites under "sites" are appended to whatever getMapSites() already holds
                    // after deserialization, so the same site may appear twice.
                    DataSnapshot mapSitesSnapshot = dataSnapshot.child("sites");
                    if (mapSitesSnapshot != null) {
                        for (DataSnapshot mapSitesChildSnapshot : mapSitesSnapshot.getChildren()) {
                            MapSite ms = mapSitesChildSnapshot.getValue(MapSite.class);
                            updatedBrandData.getMapSites().add(ms);
                        }
                    }
                    sites = updatedBrandData.getMapSites();
                    // Without a known location this only updates list visibility; no markers are
                    // added.
                    filterAndDisplaySites();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                ErrorPopup.show(parentActivity, R.string.somethingWentWrong);
            }
        });
        return myView;
    }

    /**
     * Entry point for showing the map: granted permission goes straight to the settings check,
     * otherwise the system dialog is shown.
     */
    public void onShowPage() {
        // Check if we have permission to use the location services. If we do,
        // then move immediately past the permission request.
        if (ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Because, at this point, we know the current permission decision
            // there is no need to use the normal path, i.e. to ask for permission
            // and wait for the OS'es response.
            onPermissionDecided(PackageManager.PERMISSION_GRANTED);
        }
        else {
            // We do not have permission at this point. Request, then determine
            // what to do next.
            ActivityCompat.requestPermissions(parentActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GET_SITE_LIST);
        }
    }

    public void onPermissionDecided(int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            // We have permission. See if the connection is on.
            checkLocationSettings();
        }
        // Well, what did he say?
        else {
            // PERMISSION_DENIED.
            String permission = Manifest.permission.ACCESS_FINE_LOCATION;

            // A false rationale after a denial means the user chose "Don't ask again", so a later
            // request would be refused silently.
            if (ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission)) {
                // This is the normal way for the user to decline this permission request.
                hideMap(LOCATION_NOT_PERMITTED);
            }
            else {
                // The is the "Don't ask again" path.
                hideMap(DONT_ASK_AGAIN);
            }
        }
    }

    // Display the location received from the OS.
    protected void centerMapOnMyLocation(Location location) {
        if (location != null) {
            CameraPosition cp = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(13.0f)
                    .build();
            if (mMap != null) {
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parentActivity = activity;
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if ((nearbySites != null) && (position < nearbySites.size())) {
            adapter.notifyDataSetChanged();
            // Center the map on the selected item
            MapSite site = nearbySites.get(position).getSite();
            LatLng markerLocation = new LatLng(site.getLatitude(), site.getLongitude());
            CameraPosition cp = new CameraPosition.Builder()
                    .target(markerLocation)
                    .zoom(13.0f)
                    .build();
            // Now move immediately to that location
            if (mMap != null) {
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
            }
        }
    }

    @Override
    public void onInfoButtonClick(int position) {
        SiteMapMarker item = (SiteMapMarker)adapter.getItem(position);

        Intent showInfo = new Intent(parentActivity, SiteInfo.class);
        showInfo.putExtra("HTML", item.getSite().getNotes());
        startActivity(showInfo);
    }

    /**
     * Markers are added without clearing older ones, so each call after a database update adds
     * more markers on top.
     */
    private void filterAndDisplaySites() {
        if (mMap != null) {
            if (ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }
        }
        // Display a list of nearby sites only if there are any.
        if ((sites == null) || sites.isEmpty()) {
            // There are no sites in the database, or the sites in the database are not
            // yet onboarded.
            listView.setVisibility(View.INVISIBLE);
            noSitesError.setVisibility(View.VISIBLE);
        }
        else {
            listView.setVisibility(View.VISIBLE);
            noSitesError.setVisibility(View.INVISIBLE);
        }
        // Find the closest sites to the current location - but only if the
        // user has allowed use his location
        if (lastKnownLocation != null) {
            // Every call rebuilds nearbySites and the markers from scratch and replaces the adapter.
            if (sites != null) {
                nearbySites.clear();
                if (mMap != null) {
                    mMap.clear();
                }
                // Scan the list of sites and figure out what is being offered.
                for (MapSite site : sites) {
                    if (site.isShowOnMobileMap()) {
                        // We only want to display locations shown on the mobile app.
                        // Is it within a sensible distance?
                        Location siteLocation = new Location("");
                        siteLocation.setLatitude(site.getLatitude());
                        siteLocation.setLongitude(site.getLongitude());
                        if (lastKnownLocation.distanceTo(siteLocation) < DISTANCE_250_KM) {
                            LatLng markerLocation = new LatLng(site.getLatitude(), site.getLongitude());
                            BitmapDescriptor icon;
                            if (site.isOpen()) {
                                // Use the green icon for "open" locations.
                                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
                            }
                            else {
                                // Use the default red icon for "closed" locations.
                                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
                            }
                            if (mMap != null) {
                                mMap.addMarker(new MarkerOptions()
                                        .position(markerLocation)
                                        .icon(icon)
                                        .title(site.getAddress1()));
                            }
                            SiteMapMarker item = new SiteMapMarker();
                            item.setSite(site);
                            item.setLinearDistance(lastKnownLocation.distanceTo(siteLocation));
                            nearbySites.add(item);
                        }
                    }
                }
                // Get a proper sort geographically.
                Collections.sort(nearbySites);
                // Limit the list to a reasonable size.
                while (nearbySites.size() > MAX_NUM_SITES) {
                    nearbySites.remove(nearbySites.size() - 1);
                }
                // Now display a list of nearby sites
                adapter = new SiteListItemsAdapter(nearbySites, parentActivity);
                adapter.setInfoButtonListener(this);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only go through the centering and filtering once.
        if (lastKnownLocation == null) {
            centerMapOnMyLocation(location);
            lastKnownLocation = location;
            filterAndDisplaySites();
        }
    }

    @Override
    public void onClick(View view) {
        // onShowPage() will check for permissions and respond as needed.
        onShowPage();
    }

    // Start GPS updates and show the map and site list.
    public void onLocationOn() {
        LocationManager locationManager = (LocationManager) parentActivity.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 100, this);

        if (mMapView != null) {
            mMapView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onProviderDisabled(String provider){
    }

    @Override
    public void onProviderEnabled(String provider){
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras){
    }

    // Call this method to see if we can just turn on the location settings or if the user has to
    // first accept a dialog box before enabling the location services.
    // Returns the results via a call to onResult(), below.
    protected void checkLocationSettings() {
        // A new client is built and connected on every call; the settings check is queued until
        // the connection completes.
        GoogleApiClient googleApi = new GoogleApiClient.Builder(parentActivity)
                .addApi(LocationServices.API).build();
        googleApi.connect();

        LocationRequest request = LocationRequest.create();
        // High accuracy with a 10 s interval and a 5 s fastest interval is what the settings check
        // validates against.
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(10000);
        request.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(request);
        // This will make sure a dialog will be displayed if the initial check shows that an
        // upgrade to the user settings is required.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApi, builder.build());
        result.setResultCallback(this);
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        final Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied. The client can initialize location
                // requests here.
                onLocationOn();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied. But could be fixed by showing the user
                // a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    status.startResolutionForResult(parentActivity, DONT_ASK_AGAIN);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;
            default:
                // Location settings are not satisfied and cannot be fixed from here.
                hideMap(LOCATION_OFF);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DONT_ASK_AGAIN:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made. We can start location updated.
                        onLocationOn();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        hideMap(LOCATION_OFF);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    // Whatever the reason, leave this page and return to the normal program flow.
    public void hideMap(int reason) {
        parentActivity.finish();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDatabase.child("brands").child("420").child("data").removeEventListener(brandsListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LocationManager) parentActivity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }
}
