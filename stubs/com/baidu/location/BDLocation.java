// Stand-in for the Baidu location result. Its values come from the setting read by LocationClient.
package com.baidu.location;

public class BDLocation {
    private final double latitude, longitude;
    private final String province, city, district, addrStr;

    /**
     * Only this package can build one, and its values are fixed from then on; Baidu's BDLocation
     * also has setters.
     */
    BDLocation(double latitude, double longitude, String province, String city, String district, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.addrStr = addrStr;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    public String getDistrict() { return district; }

    public String getAddrStr() { return addrStr; }
}
