package com.brivalin.model;

import java.io.Serializable;

/**
 * One service entry: a place with coordinates (car wash list) or a detail page with its type,
 * phone or address, and discount (insurance, accounting, MOT lists). Passed to WebViewActivity as
 * a Serializable extra.
 */
public class CarWashModel implements Serializable {

    private String title;
    private String address;
    private double lat;
    private double lng;
    private String detailPdfHeader;
    private String typeOfService;
    private String locationOrPhone;
    private String discount;

    public CarWashModel(String title, String address, double lat, double lng) {
        this.title = title;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public CarWashModel(String title, String address, String detailPdfHeader, String typeOfService,
                        String locationOrPhone, String discount, int rating) {
        this.title = title;
        this.address = address;
        this.detailPdfHeader = detailPdfHeader;
        this.typeOfService = typeOfService;
        this.locationOrPhone = locationOrPhone;
        this.discount = discount;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getDetailPdfHeader() {
        return detailPdfHeader;
    }

    public String getTypeOfService() {
        return typeOfService;
    }

    public String getLocationOrPhone() {
        return locationOrPhone;
    }

    public String getDiscount() {
        return discount;
    }
}
