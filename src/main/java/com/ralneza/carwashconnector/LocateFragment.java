package com.ralneza.carwashconnector;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * Use the {@link LocateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocateFragment extends MapFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Makes onShowPage run only on the first time the page becomes visible, not on each swipe
     * back.
     */
    private boolean firstPass = true;
    /** Set when the page is shown before the pager has attached it; onResume then shows it. */
    private boolean showWhenResumed = false;

    public LocateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showWhenResumed) {
            showWhenResumed = false;
            onShowPage();
        }
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment LocateFragment.
     */
    public static LocateFragment newInstance(String param1, String param2) {
        LocateFragment fragment = new LocateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used as the page-visible signal; menu visibility follows which pager page is current.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            if (firstPass) {
                firstPass = false;
                if (getActivity() != null) onShowPage(); else showWhenResumed = true;
            }
        }

    }

    /**
     * When the map view exists the list and map are hidden and the error text shown.
     */
    @Override
    public void hideMap(int reason) {
        Log.i("LocateFragment", "state = " + reason);
        if (mMapView != null) {
            listView.setVisibility(View.INVISIBLE);
            mMapView.setVisibility(View.INVISIBLE);
            errorTextView.setVisibility(View.VISIBLE);
        }
        else if (listView != null) {
            // Before the view is created there is nothing to show; the layout always holds the
            // map view once the list exists.
            listView.setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.INVISIBLE);

        }

    }
}
