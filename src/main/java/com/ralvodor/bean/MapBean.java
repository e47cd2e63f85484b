/*
 * Holds one map place as latitude, longitude, title and address, all set together by the
 * constructor.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 地图上的一个地点。
 */
public class MapBean implements Serializable {
    public double lat;
    public double lng;
    public String title;
    public String address;

    public MapBean(double lat, double lng, String title, String address) {
        this.lat = lat;
        this.lng = lng;
        this.title = title;
        this.address = address;
    }
}
