package com.drarelio.location;

public class LocationOption {

	/**
	 * ALL asks every provider at once. LocationClient changes this default after each result.
	 */
	protected LocaterType locaterType = LocaterType.ALL;

	protected LocationMode locationMode = LocationMode.BOTH;

	public LocaterType getLocaterType() {
		return locaterType;
	}

	public void setLocaterType(LocaterType locaterType) {
		this.locaterType = locaterType;
	}

	public LocationMode getLocationMode() {
		return locationMode;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}
}
