/*
 * Pairs a MapSite with a straight-line distance so markers can be sorted nearest first; ordering
 * looks only at the distance, and the text form is the site's first address line.
 */
package com.ralneza.carwashconnector;

import com.ralneza.carwashconnector.database.MapSite;

public class SiteMapMarker implements Comparable<SiteMapMarker>
{
    private MapSite site = null;
    private double linearDistance = 0.0;

    public MapSite getSite()
    {
        return site;
    }

    public void setSite(MapSite site)
    {
        this.site = site;
    }

    public double getLinearDistance()
    {
        return linearDistance;
    }

    public void setLinearDistance(double linearDistance)
    {
        this.linearDistance = linearDistance;
    }

    public String toString()
    {
        if (site != null)
        {
            return site.getAddress1();
        }
        else
            return "";
    }

    @Override
    public int compareTo(SiteMapMarker m2)
    {
        if (linearDistance < m2.getLinearDistance())
            return -1;
        else if (linearDistance > m2.getLinearDistance())
            return 1;
        else
            return 0;
    }
}
