/*
 * Builds the app's main screen, where five tab buttons drive a pager whose pages are fragments
 * that the inner adapter creates and caches. onCreate builds the adapter and pager, picks the
 * first tab from an intent extra, wires the buttons and records onboarding as complete. Every tab
 * change, whether from onCreate or a button click, goes through setCurrentTab, which restyles all
 * five buttons, calls the chosen fragment's hook where it has one, and then moves the pager. On
 * each start the activity checks Bluetooth and asks the user to turn it on. It also passes
 * Bluetooth, location-settings and location-permission results to the cached fragments. The tab
 * constants double as pager positions, so the adapter's switches and setCurrentTab must stay in
 * step with them.
 */
package com.ralneza.carwashconnector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.ble.util.BleUtil;

/**
 * Acts as the click listener for all five tab buttons and as the promotion tab's interaction
 * listener, whose callback does nothing here.
 */
public class MainTabs extends Activity implements View.OnClickListener, PromotionTab.OnFragmentInteractionListener {

    /**
     * These values are pager page indexes 0 to 4 and must match the five pages reported by
     * getCount. onClick maps the button ids tab0 to tab4 onto them in the same order.
     */
    public static final int START_WASH_TAB = 0;
    public static final int LOYALTY_TAB = 1;
    public static final int LOCATE_TAB = 2;
    public static final int PROFILE_TAB = 3;
    public static final int PROMOTIONS_TAB = 4;

    /**
     * onRequestPermissionsResult forwards a permission result only when it arrives with this
     * request code.
     */
    public static final int FINE_LOCATION_PERMISSION = 1;

    /**
     * verifyBluetooth sets this only when BLE is supported and a manager is returned; otherwise it
     * stays null. onActivityResult treats null the same as a disabled adapter.
     */
    private BluetoothAdapter btAdapter = null;


    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link NonSwipeableViewPager} that will host the section contents.
     */
    private NonSwipeableViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabs);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (NonSwipeableViewPager) findViewById(R.id.container);
        // With paging turned off here, page changes are expected to come through setCurrentTab,
        // which is also what restyles the tab buttons.
        mViewPager.setPagingEnabled(false);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 4 with five pages keeps every other page within range of any selected page,
        // so each fragment stays attached once it has been created.
        mViewPager.setOffscreenPageLimit(4);


        ((Button) findViewById(R.id.tab0)).getBackground().setColorFilter(getResources().getColor(R.color.lightBlue), PorterDuff.Mode.MULTIPLY);
        ((Button) findViewById(R.id.tab1)).getBackground().clearColorFilter();
        ((Button) findViewById(R.id.tab2)).getBackground().clearColorFilter();
        ((Button) findViewById(R.id.tab3)).getBackground().clearColorFilter();
        ((Button) findViewById(R.id.tab4)).getBackground().clearColorFilter();



        // The caller can open a chosen tab through the "tabNumberWhenDone" extra. With no extras
        // or no such key, the start-wash tab is used.
        Bundle extras = getIntent().getExtras();
        int firstTabNumber = START_WASH_TAB;
        if (extras != null) {
            firstTabNumber = extras.getInt("tabNumberWhenDone", START_WASH_TAB);
        }
        // A value outside 0 to 4 matches no case in setCurrentTab, so nothing is restyled and the
        // pager stays on the page it shows by default.
        setCurrentTab(firstTabNumber);


        ((Button) findViewById(R.id.tab0)).setOnClickListener(this);
        ((Button) findViewById(R.id.tab1)).setOnClickListener(this);
        ((Button) findViewById(R.id.tab2)).setOnClickListener(this);
        ((Button) findViewById(R.id.tab3)).setOnClickListener(this);
        ((Button) findViewById(R.id.tab4)).setOnClickListener(this);

        // Runs on every creation of this activity, including recreation after a configuration
        // change, so the flag is simply written true again.
        Persistence.setOnboardingCompleteInPreferences(this, true);

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so the options menu that is shown has no
        // items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; any other id is handed to the
            // framework.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each button id maps to the tab constant with the same index, and ids that match no case
        // are ignored.
        switch (v.getId()) {
            case R.id.tab0:
                setCurrentTab(START_WASH_TAB);
                break;
            case R.id.tab1:
                setCurrentTab(LOYALTY_TAB);
                break;
            case R.id.tab2:
                setCurrentTab(LOCATE_TAB);
                break;
            case R.id.tab3:
                setCurrentTab(PROFILE_TAB);
                break;
            case R.id.tab4:
                setCurrentTab(PROMOTIONS_TAB);
                break;
            default:
                break;
        }
    }

    /**
     * For the chosen tab, sets that button's text to grey_800 and its icon to the black variant,
     * and sets all other buttons to grey_500 text and grey icons, then moves the pager. All five
     * buttons are rewritten on each call so no earlier selection lingers. For example, which = 4
     * (PROMOTIONS_TAB) darkens only tab4 and shows page 4. Values outside 0 to 4 fall through the
     * switch and change nothing.
     */
    private void setCurrentTab(int which) {
        switch(which){

            case LOYALTY_TAB:
                // getItem returns the cached fragment and creates it first if the field is still
                // null, so this call can build the loyalty fragment. The cast relies on position
                // LOYALTY_TAB always holding a LoyaltyFragment.
                if (mSectionsPagerAdapter.getItem(LOYALTY_TAB) != null) {
                    ((LoyaltyFragment) mSectionsPagerAdapter.getItem(LOYALTY_TAB)).onThisTabSelected();
                }

                ((Button) findViewById(R.id.tab0)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab1)).setTextColor(getResources().getColor(R.color.grey_800));
                ((Button) findViewById(R.id.tab2)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab3)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab4)).setTextColor(getResources().getColor(R.color.grey_500));

                // Drawables are fetched again on every switch and placed as top compound
                // drawables, so the icon sits above the button text.
                Drawable tab0_start_wash = getResources().getDrawable(R.drawable.ic_local_car_wash_grey_24dp);
                ((Button) findViewById(R.id.tab0)).setCompoundDrawablesWithIntrinsicBounds(null, tab0_start_wash, null, null);

                Drawable tab1_loyalty = getResources().getDrawable(R.drawable.ic_loyalty_black_24dp);
                ((Button) findViewById(R.id.tab1)).setCompoundDrawablesWithIntrinsicBounds(null, tab1_loyalty, null, null);

                Drawable tab2_locate_map = getResources().getDrawable(R.drawable.ic_location_on_grey_24dp);
                ((Button) findViewById(R.id.tab2)).setCompoundDrawablesWithIntrinsicBounds(null, tab2_locate_map, null, null);

                Drawable tab3_profile = getResources().getDrawable(R.drawable.ic_person_grey_24dp);
                ((Button) findViewById(R.id.tab3)).setCompoundDrawablesWithIntrinsicBounds(null, tab3_profile, null, null);

                Drawable tab4_promo = getResources().getDrawable(R.drawable.ic_promotions_grey_24dp);
                ((Button) findViewById(R.id.tab4)).setCompoundDrawablesWithIntrinsicBounds(null, tab4_promo, null, null);

                // The pager moves only after the hook and the restyling have run.
                mViewPager.setCurrentItem(LOYALTY_TAB);
                break;

            case START_WASH_TAB:
                // The start-wash fragment gets three calls in this order: the refresh flag is set,
                // the UI is set, then the selection hook runs. All three happen before the pager
                // moves, and this includes the first call made from onCreate.
                if (mSectionsPagerAdapter.getItem(START_WASH_TAB) != null) {
                    ((StartWashFragment) mSectionsPagerAdapter.getItem(START_WASH_TAB)).setUiRefresh(true);
                    ((StartWashFragment) mSectionsPagerAdapter.getItem(START_WASH_TAB)).setUI();
                    ((StartWashFragment) mSectionsPagerAdapter.getItem(START_WASH_TAB)).onThisTabSelected();
                }

                ((Button) findViewById(R.id.tab0)).setTextColor(getResources().getColor(R.color.grey_800));
                ((Button) findViewById(R.id.tab1)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab2)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab3)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab4)).setTextColor(getResources().getColor(R.color.grey_500));

                Drawable tab0a_start_wash = getResources().getDrawable(R.drawable.ic_local_car_wash_black_24dp);
                ((Button) findViewById(R.id.tab0)).setCompoundDrawablesWithIntrinsicBounds(null, tab0a_start_wash, null, null);

                Drawable tab1a_loyalty = getResources().getDrawable(R.drawable.ic_loyalty_grey_24dp);
                ((Button) findViewById(R.id.tab1)).setCompoundDrawablesWithIntrinsicBounds(null, tab1a_loyalty, null, null);

                Drawable tab2a_locate_map = getResources().getDrawable(R.drawable.ic_location_on_grey_24dp);
                ((Button) findViewById(R.id.tab2)).setCompoundDrawablesWithIntrinsicBounds(null, tab2a_locate_map, null, null);

                Drawable tab3a_profile = getResources().getDrawable(R.drawable.ic_person_grey_24dp);
                ((Button) findViewById(R.id.tab3)).setCompoundDrawablesWithIntrinsicBounds(null, tab3a_profile, null, null);

                Drawable tab4a_promo = getResources().getDrawable(R.drawable.ic_promotions_grey_24dp);
                ((Button) findViewById(R.id.tab4)).setCompoundDrawablesWithIntrinsicBounds(null, tab4a_promo, null, null);


                // The default tab; onCreate lands here when no extra is given.
                mViewPager.setCurrentItem(START_WASH_TAB);
                break;

            // The locate and profile tabs get no fragment call here, only button restyling and the
            // page change.
            case LOCATE_TAB:

                ((Button) findViewById(R.id.tab0)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab1)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab2)).setTextColor(getResources().getColor(R.color.grey_800));
                ((Button) findViewById(R.id.tab3)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab4)).setTextColor(getResources().getColor(R.color.grey_500));

                Drawable tab0b_start_wash = getResources().getDrawable(R.drawable.ic_local_car_wash_grey_24dp);
                ((Button) findViewById(R.id.tab0)).setCompoundDrawablesWithIntrinsicBounds(null, tab0b_start_wash, null, null);

                Drawable tab1b_loyalty = getResources().getDrawable(R.drawable.ic_loyalty_grey_24dp);
                ((Button) findViewById(R.id.tab1)).setCompoundDrawablesWithIntrinsicBounds(null, tab1b_loyalty, null, null);

                Drawable tab2b_locate_map = getResources().getDrawable(R.drawable.ic_location_on_black_24dp);
                ((Button) findViewById(R.id.tab2)).setCompoundDrawablesWithIntrinsicBounds(null, tab2b_locate_map, null, null);

                Drawable tab3b_profile = getResources().getDrawable(R.drawable.ic_person_grey_24dp);
                ((Button) findViewById(R.id.tab3)).setCompoundDrawablesWithIntrinsicBounds(null, tab3b_profile, null, null);

                Drawable tab4b_promo = getResources().getDrawable(R.drawable.ic_promotions_grey_24dp);
                ((Button) findViewById(R.id.tab4)).setCompoundDrawablesWithIntrinsicBounds(null, tab4b_promo, null, null);

                mViewPager.setCurrentItem(LOCATE_TAB);
                break;

            case PROFILE_TAB:

                ((Button) findViewById(R.id.tab0)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab1)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab2)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab3)).setTextColor(getResources().getColor(R.color.grey_800));
                ((Button) findViewById(R.id.tab4)).setTextColor(getResources().getColor(R.color.grey_500));

                Drawable tab0c_start_wash = getResources().getDrawable(R.drawable.ic_local_car_wash_grey_24dp);
                ((Button) findViewById(R.id.tab0)).setCompoundDrawablesWithIntrinsicBounds(null, tab0c_start_wash, null, null);

                Drawable tab1c_loyalty = getResources().getDrawable(R.drawable.ic_loyalty_grey_24dp);
                ((Button) findViewById(R.id.tab1)).setCompoundDrawablesWithIntrinsicBounds(null, tab1c_loyalty, null, null);

                Drawable tab2c_locate_map = getResources().getDrawable(R.drawable.ic_location_on_grey_24dp);
                ((Button) findViewById(R.id.tab2)).setCompoundDrawablesWithIntrinsicBounds(null, tab2c_locate_map, null, null);

                Drawable tab3c_profile = getResources().getDrawable(R.drawable.ic_person_black_24dp);
                ((Button) findViewById(R.id.tab3)).setCompoundDrawablesWithIntrinsicBounds(null, tab3c_profile, null, null);

                Drawable tab4c_promo = getResources().getDrawable(R.drawable.ic_promotions_grey_24dp);
                ((Button) findViewById(R.id.tab4)).setCompoundDrawablesWithIntrinsicBounds(null, tab4c_promo, null, null);

                mViewPager.setCurrentItem(PROFILE_TAB);
                break;

            case PROMOTIONS_TAB:
                // The promotions fragment is fetched, or created, through getItem just as in the
                // loyalty case, and is cast to PromotionsFragment.
                if (mSectionsPagerAdapter.getItem(PROMOTIONS_TAB) != null) {
                    ((PromotionsFragment) mSectionsPagerAdapter.getItem(PROMOTIONS_TAB)).onThisTabSelected();
                }

                ((Button) findViewById(R.id.tab0)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab1)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab2)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab3)).setTextColor(getResources().getColor(R.color.grey_500));
                ((Button) findViewById(R.id.tab4)).setTextColor(getResources().getColor(R.color.grey_800));

                Drawable tab0d_start_wash = getResources().getDrawable(R.drawable.ic_local_car_wash_grey_24dp);
                ((Button) findViewById(R.id.tab0)).setCompoundDrawablesWithIntrinsicBounds(null, tab0d_start_wash, null, null);

                Drawable tab1d_loyalty = getResources().getDrawable(R.drawable.ic_loyalty_grey_24dp);
                ((Button) findViewById(R.id.tab1)).setCompoundDrawablesWithIntrinsicBounds(null, tab1d_loyalty, null, null);

                Drawable tab2d_locate_map = getResources().getDrawable(R.drawable.ic_location_on_grey_24dp);
                ((Button) findViewById(R.id.tab2)).setCompoundDrawablesWithIntrinsicBounds(null, tab2d_locate_map, null, null);

                Drawable tab3d_profile = getResources().getDrawable(R.drawable.ic_person_grey_24dp);
                ((Button) findViewById(R.id.tab3)).setCompoundDrawablesWithIntrinsicBounds(null, tab3d_profile, null, null);

                Drawable tab4d_promo = getResources().getDrawable(R.drawable.ic_promotions_black_24dp);
                ((Button) findViewById(R.id.tab4)).setCompoundDrawablesWithIntrinsicBounds(null, tab4d_promo, null, null);

                mViewPager.setCurrentItem(PROMOTIONS_TAB);
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The check runs on every onStart rather than only in onCreate, so returning to the
        // activity with Bluetooth off prompts the user again.
        verifyBluetooth();
    }

    @SuppressWarnings("deprecation")
    private void verifyBluetooth() {

        // Devices without BLE skip the whole check; no toast or enable request appears, and
        // btAdapter keeps its earlier value.
        if (!BleUtil.isBLESupported(this)) {
            return;
        }

        BluetoothManager manager = BleUtil.getManager(this);
        if (manager != null) {
            btAdapter = manager.getAdapter();
        }

        // make sure bluetooth is enabled
        if (btAdapter == null || !btAdapter.isEnabled()) {
            // Shows a short toast and then the system enable request; the outcome comes back to
            // onActivityResult under RequestCode.ENABLE_BT.
            Toast.makeText(this, "Blue tooth unavailable", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, RequestCode.ENABLE_BT);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RequestCode.ENABLE_BT:
                // The adapter's current state decides this, not resultCode, and a null adapter
                // counts as disabled.
                if (btAdapter == null || !btAdapter.isEnabled()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Bluetooth not enabled");
                    builder.setMessage("Please enable bluetooth in settings and restart this application.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    // However the dialog is dismissed, by OK or otherwise, the activity finishes
                    // and the process ends with System.exit(0), which matches the message's
                    // request to restart the application.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                            System.exit(0);
                        }
                    });
                    builder.show();
                }

                break;
            // Location settings results go to the locate fragment, which has no result callback of
            // its own through this activity. Nothing is forwarded if that fragment has not been
            // created yet.
            case RequestCode.ENABLE_LOCATION:
                if (mSectionsPagerAdapter.getLocationFragment() != null) {
                    // Passes the request code, result code and data on unchanged.
                    mSectionsPagerAdapter.getLocationFragment().onActivityResult(requestCode, resultCode, data);
                }
                break;

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // An empty permissions array, which the platform can deliver when a request is
        // interrupted, skips the loop entirely. For each fine-location entry under
        // FINE_LOCATION_PERMISSION, grantResults[0] is sent to the locate, promotions and
        // start-wash fragments in that order.
        for (int i = 0; i < permissions.length; i++) {

            if ((requestCode == FINE_LOCATION_PERMISSION) &&
                    (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))) {

                ((MapFragment) mSectionsPagerAdapter.getLocationFragment()).onPermissionDecided(grantResults[0]);
                mSectionsPagerAdapter.getPromotionsFragment().onPermissionDecided(grantResults[0]);
                mSectionsPagerAdapter.getStartWashFragment().onPermissionDecided(grantResults[0]);

            }


        }

    }


    /**
     * Left empty, so fragments that call this callback cause no effect in the activity.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
        //use to connect fragments if they need to interact w/ each other
    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.

     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * One cached fragment per page. getItem fills these lazily, and instantiateItem overwrites
         * them with the instance actually attached to the pager.
         */
        StartWashFragment startWashFragment = null;
        LocateFragment locateFragment = null;
        ProfileFragment profileFragment = null;
        PromotionsFragment promotionsFragment = null;
        LoyaltyFragment loyaltyFragment = null;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each accessor returns null until its page has been created; onActivityResult checks for
         * that before forwarding.
         */
        public Fragment getLocationFragment(){
            return locateFragment;
        }
        public PromotionsFragment getPromotionsFragment(){
            return promotionsFragment;
        }
        public StartWashFragment getStartWashFragment(){
            return startWashFragment;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.


            switch (position) {
                // Each case creates its fragment once, with two empty-string arguments, and
                // returns the same instance on later calls. Positions outside 0 to 4 return null.
                case START_WASH_TAB:

                    if (startWashFragment == null) {
                        startWashFragment = StartWashFragment.newInstance("", "");
                    }
                    return startWashFragment;
                case LOYALTY_TAB:
                    if (loyaltyFragment == null) {
                        loyaltyFragment = LoyaltyFragment.newInstance("", "");
                    }
                    return loyaltyFragment;
                case LOCATE_TAB:
                    if (locateFragment == null) {
                        locateFragment = LocateFragment.newInstance("", "");
                    }
                    return locateFragment;

                case PROFILE_TAB:
                    if (profileFragment == null) {
                        profileFragment = ProfileFragment.newInstance("", "");
                    }
                    return profileFragment;

                case PROMOTIONS_TAB:
                    if (promotionsFragment == null) {
                        promotionsFragment = PromotionsFragment.newInstance("", "");
                    }
                    return promotionsFragment;


                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated this is the fragment that the fragment manager
            // restored, not one that getItem built, so the fields keep the instance shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The casts assume the fragment at each position is of that tab's class. Positions
            // outside 0 to 4 match no case, and the fragment is returned without being cached.
            switch (position) {
                case START_WASH_TAB:
                    startWashFragment = (StartWashFragment) fragment;
                    break;
                case LOYALTY_TAB:
                    loyaltyFragment = (LoyaltyFragment) fragment;
                    break;
                case LOCATE_TAB:
                    locateFragment = (LocateFragment) fragment;
                    break;
                case PROFILE_TAB:
                    profileFragment = (ProfileFragment) fragment;
                    break;
                case PROMOTIONS_TAB:
                    promotionsFragment = (PromotionsFragment) fragment;
                    break;
            }
            return fragment;
        }

        /**
         * This count must equal the number of tab constants; the offscreen limit of 4 set in
         * onCreate is this count minus one.
         */
        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 to 2 have titles, and every other position gets null.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }
    }




    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The framework recreates fragments through a public no-argument constructor, so any
         * per-instance data must go through the arguments bundle that newInstance sets.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // Keeping the section number in the arguments rather than in a field lets it survive
            // recreation, because the framework restores the arguments bundle with the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // Inflated with attachToRoot false, because the caller adds the returned view to the
            // container.
            View rootView = inflater.inflate(R.layout.fragment_main_tabs, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            // Reads the section number back from the arguments and formats it into the label using
            // the section_format string resource.
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }
}
