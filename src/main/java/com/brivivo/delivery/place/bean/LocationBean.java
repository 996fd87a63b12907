/*
 * A named place with lat and lng doubles that default to 0.0 when absent; data holds further
 * LocationBean entries.
 */
package com.brivivo.delivery.place.bean;

import java.io.Serializable;
import java.util.List;

public class LocationBean implements Serializable {

    public String name;
    public String addressName;
    public List<LocationBean> data;
    public double lat;
    public double lng;

}
