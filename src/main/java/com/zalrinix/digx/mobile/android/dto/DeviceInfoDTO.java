/*
 * Plain holder of a device's details that callers fill through its setters before the object is
 * turned into JSON. It has no getters, so the values are only read back through the fields
 * themselves.
 */
package com.zalrinix.digx.mobile.android.dto;

/**
 * Device details sent to the server as JSON (Gson writes the fields by these names).
 */
public class DeviceInfoDTO {
    /**
     * An int, so a DTO whose setter is never called carries 0 here, while each String field left
     * unset stays null.
     */
    private int apiLevel;
    private String brand;
    private String manufacturer;
    private String model;
    private String osVersion;
    private String appType;
    private String userType;
    private String secureDeviceId;
    private String checksum;

    public void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setSecureDeviceId(String secureDeviceId) {
        this.secureDeviceId = secureDeviceId;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
