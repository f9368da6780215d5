/*
 * Shows a single promotion's picture as one page of the promotions pager. newInstance stores the
 * promotion id and image URL in the argument bundle, onCreate reads them back, and onCreateView
 * takes the bitmap that ImageManager already holds for that URL. When a bitmap is found it is
 * shown and the no_promotions view is hidden; otherwise that view stays visible. The host activity
 * has to implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.ralneza.carwashconnector;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralneza.carwashconnector.mobileassets.ImageManager;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PromotionTab.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PromotionTab#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PromotionTab extends Fragment
{
    /**
     * Stays empty when the fragment was created without arguments.
     */
    private String downloadURL = "";
    private ImageView imageView = null;
    /**
     * Stays -1 until onCreate reads the arguments or setPromotionId is called;
     * PromotionsPagerAdapter reads it through getPromotionId for page ids.
     */
    private int promotionId = -1;

    public int getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
    }

    public PromotionTab() {
        // Required empty public constructor
    }

    private static final String ARG_PROMOTION_ID = "promotionId";
    private static final String ARG_DOWNLOAD_URL = "downloadURL";

    /**
     * Values go into the arguments bundle because the framework rebuilds fragments through the
     * empty constructor and restores only the arguments, not the fields.
     */
    public static PromotionTab newInstance(int promotionId, String downloadURL)
    {
        PromotionTab fragment = new PromotionTab();
        Bundle args = new Bundle();
        args.putString(ARG_DOWNLOAD_URL, downloadURL);
        args.putInt(ARG_PROMOTION_ID, promotionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor, and then the
        // fields keep their defaults.
        if (getArguments() != null) {
            promotionId = getArguments().getInt(ARG_PROMOTION_ID);
            downloadURL = getArguments().getString(ARG_DOWNLOAD_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_promotion, container, false);
        // Only reads what ImageManager already holds and starts no download, so a bitmap that is
        // not ready yet leaves the placeholder showing.
        Bitmap image = ImageManager.getInstance().getImage(downloadURL);
        if(image != null) {
            imageView = view.findViewById(R.id.sellable_item_image);
            imageView.setImageBitmap(image);

            view.findViewById(R.id.no_promotions).setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Forwards only while the fragment is attached, because onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails as soon as the fragment is attached to a host that cannot receive its events,
            // not later on the first button press.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so a detached fragment no longer holds a reference to its former activity.
        mListener = null;
    }

    private OnFragmentInteractionListener mListener;
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
