/** Stand-in for the Baidu location SDK: one location result. A fix has the type TypeGpsLocation
 * or TypeNetWorkLocation; without a fix the type is TypeCriteriaException and the coordinates are
 * Double.MIN_VALUE, as the SDK reports them. No address is looked up, so the address parts are null. */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;

	BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Always null here, even with setIsNeedAddress(true), unlike the Baidu SDK, which then fills
	 * in the address.
	 */
	public String getCity() {
		return null;
	}

	public String getDistrict() {
		return null;
	}

	public String getStreet() {
		return null;
	}

	public String getStreetNumber() {
		return null;
	}
}
