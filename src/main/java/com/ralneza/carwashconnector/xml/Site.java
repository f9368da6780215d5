/*
 * Holds one car wash site from a getSiteList reply: its notes, first address line and map
 * coordinates.
 */
package com.ralneza.carwashconnector.xml;

/**
 * A car wash site, as read from a getSiteList reply.
 */
public class Site {

	String notes = "";
	String address1 = "";
	/**
	 * Coordinates start at 0.0, so a site whose position was never set lies at latitude 0,
	 * longitude 0.
	 */
	double latitude = 0.0;
	double longitude = 0.0;

	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
