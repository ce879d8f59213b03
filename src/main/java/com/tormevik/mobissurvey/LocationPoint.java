package com.tormevik.mobissurvey;

/**
 * One recorded position of a feature, written as a GPX wpt.
 */
public class LocationPoint {

	private double latitude;
	private double longitude;
	private double altitude;

	public LocationPoint(double lat, double lon, double alt) {
		latitude = lat;
		longitude = lon;
		altitude = alt;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}
}
