/*
 * Adapts a list of SiteMapMarker to rows. getView fills a recycled or freshly inflated row from
 * the marker's MapSite and linear distance, and wires the row's info button to report its
 * position. The adapter reads the list it was given rather than a copy, so changes to that list
 * show after notifyDataSetChanged.
 */
package com.ralneza.carwashconnector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralneza.carwashconnector.database.MapSite;

import java.util.ArrayList;
import java.util.Locale;

/**
 * List adapter for the nearby sites: each row shows the site's address and distance, and its info
 * button reports the row's position to the OnInfoButtonListener.
 */
public class SiteListItemsAdapter extends BaseAdapter implements ListAdapter {

    /**
     * Held by reference, not copied; getCount and getView read it on every call.
     */
    private ArrayList<SiteMapMarker> sites = null;
    private Context context;
    private OnInfoButtonListener infoButtonListener = null;

    public SiteListItemsAdapter(ArrayList<SiteMapMarker> sites, Context context) {
        this.sites = sites;
        this.context = context;
    }

    public void setInfoButtonListener(OnInfoButtonListener infoButtonListener) {
        this.infoButtonListener = infoButtonListener;
    }

    @Override
    public int getCount() {
        return sites.size();
    }

    @Override
    public Object getItem(int pos) {
        return sites.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return pos;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The list recycles rows, so only a null view is inflated. Both texts and the click
        // listener are set again below, so no stale data survives reuse.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_view_site_item, parent, false);
        }
        // The distance is divided by 1000 and formatted to one decimal with the US locale, so 1234
        // shows as "1.2 km".
        MapSite site = sites.get(position).getSite();
        ((TextView) view.findViewById(R.id.site_address)).setText(site.getAddress1() + ", " + site.getCity());
        ((TextView) view.findViewById(R.id.site_distance)).setText(
                String.format(Locale.US, "%.1f km", sites.get(position).getLinearDistance() / 1000.0));

        // A new listener is set on every bind and captures this call's final position, so a reused
        // row reports its current position rather than an old one.
        view.findViewById(R.id.site_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set do nothing.
                if (infoButtonListener != null) {
                    infoButtonListener.onInfoButtonClick(position);
                }
            }
        });
        return view;
    }
}
