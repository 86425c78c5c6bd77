package com.brivalin.model;

/**
 * A place shown on the services map and list: name, address and coordinates.
 */
public class ServiceMapModel {

    private String title;
    private String address;
    private Double lat;
    private Double lng;

    public ServiceMapModel(String title, String address, Double lat, Double lng) {
        this.title = title;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
