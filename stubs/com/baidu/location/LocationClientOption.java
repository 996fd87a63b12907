// Stand-in for the Baidu location options. The location comes from a setting (see LocationClient), so there is nothing to tune.
package com.baidu.location;

public class LocationClientOption {
    public void setCoorType(String coorType) {}

    public void setIsNeedAddress(boolean isNeedAddress) {}
}
