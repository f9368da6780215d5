/*
 * Records one history entry: an action, its description, a Site, and a timestamp kept both as the
 * raw string and as a parsed Date.
 */
package com.ralneza.carwashconnector.database;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryItem {
    private String action="";
    private String actionDescription = "";
    private Site site = null;
    private Date timestampAsDate = null;
    String timestamp = null;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionDescription() {
        return actionDescription;
    }

    public void setActionDescription(String actionDescription) {
        this.actionDescription = actionDescription;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public Date getTimestampAsDate() {
        return timestampAsDate;
    }

    public void setTimestampAsDate(Date timestampAsDate) {
        this.timestampAsDate = timestampAsDate;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Stores the raw string first and then parses it with pattern yyyy-MM-dd HH:mm:ss in the
     * default time zone. On a ParseException the trace is printed and timestampAsDate keeps
     * whatever it held before, null unless set earlier.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        DateFormat dbFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            timestampAsDate = dbFormatter.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
