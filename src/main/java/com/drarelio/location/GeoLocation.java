/*
 * A mutable holder for one position: coordinates, accuracy, altitude, a corrected flag, integer
 * source and type codes, and an optional reference to another GeoLocation stored as its original.
 */
package com.drarelio.location;

public class GeoLocation {
	/**
	 * Latitude, longitude, accuracy, source and locType all start at -1 until a constructor or
	 * setter assigns them.
	 */
	private double latitude = -1;
	private double longitude = -1;
	private boolean corrected = false;
	private float accuracy = -1;
	
	private int source = -1;
	
	private GeoLocation originalLocation = null;
	
	/**
	 * Stays 100 for the no-argument constructor; both coordinate constructors replace it with
	 * their alt argument.
	 */
	private double altitude = 100;
	
	
	private int locType = -1;
	

	
	public GeoLocation() {
		super();
	}
	
	/**
	 * Leaves corrected false; source, locType and originalLocation keep their defaults.
	 */
	public GeoLocation(double lat, double lon, float accuracy, double alt) {
		super();
		this.latitude = lat;
		this.longitude = lon;
		this.accuracy = accuracy;
		this.altitude = alt;
	}

	/**
	 * Same as the four-argument constructor but also sets corrected.
	 */
	public GeoLocation(double lat, double lon, float accuracy,
			boolean isCorrect, double alt) {
		super();
		this.latitude = lat;
		this.longitude = lon;
		this.accuracy = accuracy;
		this.corrected = isCorrect;
		this.altitude = alt;
	}
	
	public int getSource() {
		return source;
	}

	public void setSource(int status) {
		this.source = status;
	}
	
	public GeoLocation getOriginalLocation() {
		return originalLocation;
	}

	public void setOriginalLocation(GeoLocation originalLocation) {
		this.originalLocation = originalLocation;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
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

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public boolean isCorrected() {
		return corrected;
	}

	public void setCorrected(boolean isCorrect) {
		this.corrected = isCorrect;
	}

	/**
	 * Omits source and originalLocation, so two instances that differ only there print the same.
	 */
	@Override
	public String toString() {
		return "GeoLocation [latitude=" + latitude +
				", longitude=" + longitude + ", corrected=" + corrected
				+ ", accuracy=" + accuracy + ", alt=" + altitude + ", locType=" + locType + "]";
	}
	
	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double alt) {
		this.altitude = alt;
	}
}
