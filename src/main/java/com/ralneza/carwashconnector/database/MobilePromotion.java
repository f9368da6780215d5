/*
 * Describes a promotion with text, links, an availability window given as yyyy-MM-dd strings and
 * an optional list of site IDs. It decides whether the promotion applies to a given site and to
 * the current moment. An empty or unparsable date leaves that side of the window open.
 */
package com.ralneza.carwashconnector.database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MobilePromotion {

    private String body = "";
    private String title = "";
    private String downloadURL = "";
    private String imageURL = "";
    private String endDateAvailability = "";
    private String startDateAvailability = "";
    private ArrayList<Integer> sitesFilter = null;
    private int id = -1;
    /**
     * Starts false, and only the setter changes it.
     */
    private boolean shownToUser = false;

    public boolean isShownToUser() {
        return shownToUser;
    }

    public void setShownToUser(boolean shownToUser) {
        this.shownToUser = shownToUser;
    }

    public MobilePromotion() {
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getEndDateAvailability() {
        return endDateAvailability;
    }

    public void setEndDateAvailability(String endDateAvailability) {
        this.endDateAvailability = endDateAvailability;
    }

    public String getStartDateAvailability() {
        return startDateAvailability;
    }

    public void setStartDateAvailability(String startDateAvailability) {
        this.startDateAvailability = startDateAvailability;
    }

    public ArrayList<Integer> getSitesFilter() {
        return sitesFilter;
    }

    public void setSitesFilter_(ArrayList<Integer> sitesFilter) {
        this.sitesFilter = sitesFilter;
    }

    /**
     * A null filter accepts every site, while an empty list accepts none. For example, a filter
     * holding 3 and 5 accepts 5 and rejects 4.
     */
    public boolean isValidForThisSite(int siteID ){

        if(sitesFilter == null) return true;

        for(int i : sitesFilter) {
            if(i == siteID) {
                return true;
            }
        }
        return false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Compares the current moment against the window with strict before and after. The start date
     * parses to midnight, so the whole start day counts. The end date is moved to 23:59:59 of its
     * day, so the whole end day counts. A ParseException is swallowed and leaves that bound null,
     * which falls into the open-ended branches below. The default lenient parsing rolls an
     * out-of-range month or day over instead of failing.
     */
    public boolean isValidToday(){
        Date date = new Date();
        Date startDate = null;
        Date endDate = null;

        if(!startDateAvailability.isEmpty()){
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                startDate = dateFormat.parse(startDateAvailability);
            } catch (ParseException e) {
            }
        }
        if(!(endDateAvailability.isEmpty())){
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                endDate = dateFormat.parse(endDateAvailability);
                endDate = getEndOfDay(endDate);
            } catch (ParseException e) {
            }
        }

        if(startDate==null && endDate == null) return true;

        if(startDate==null && endDate != null)
            return date.before(endDate);

        if(startDate!=null && endDate == null)
            return date.after(startDate);

        // Both bounds are set here, and the moment must lie strictly between them.
        if(date.after(startDate) && (date.before(endDate))) return true;
        return false;
    }

    /**
     * Calendar.set leaves milliseconds untouched, so they stay zero from the date-only parse, and
     * the default time zone applies.
     */
    private Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        return calendar.getTime();
    }
}
