/* Stand-in for the Baidu location SDK: a reported location (the members the app calls and the error types it checks). */
package com.baidu.location;

public class BDLocation {

    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    /**
     * Package-private here, unlike the Baidu SDK, where this type code is public.
     */
    static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final String city;

    BDLocation(double latitude, double longitude, int locType, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }
}
