// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one location result.
// Without a fix the coordinates are Double.MIN_VALUE and the address texts null.
package com.baidu.location;

public class BDLocation {
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    String province;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
