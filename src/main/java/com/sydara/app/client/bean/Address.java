/*
 * Holds one shipping address as strings, including region codes and coordinates, and moves it
 * between screens through an Android Parcel. writeToParcel writes the thirteen fields in a fixed
 * order, and the Parcel constructor reads them back in that same order. CREATOR lets the framework
 * rebuild single instances and arrays. A field that is added or moved has to change both methods
 * at the same position.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shipping address of the user. isDefalt is "1" for the default address. Passed to the address
 * editor as a Parcelable; the Parcel holds the fields in declaration order.
 */
public class Address implements Parcelable {

    private String addressId;
    private String name;
    private String phoneNumber;
    private String province;
    private String provinceCode;
    private String city;
    private String cityCode;
    private String area;
    private String areaCode;
    private String address;
    /**
     * Coordinates are kept as text, not numbers, so they pass through the Parcel without parsing.
     */
    private String lat;
    private String lng;
    private String isDefalt;

    public Address() {
    }

    public String getAddressId() {
        return addressId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getArea() {
        return area;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getIsDefalt() {
        return isDefalt;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags value is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.addressId);
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.province);
        dest.writeString(this.provinceCode);
        dest.writeString(this.city);
        dest.writeString(this.cityCode);
        dest.writeString(this.area);
        dest.writeString(this.areaCode);
        dest.writeString(this.address);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
        dest.writeString(this.isDefalt);
    }

    /**
     * The reads must mirror writeToParcel exactly. readString takes the next string in sequence,
     * so one read out of order would shift every later field into the wrong member.
     */
    protected Address(Parcel in) {
        this.addressId = in.readString();
        this.name = in.readString();
        this.phoneNumber = in.readString();
        this.province = in.readString();
        this.provinceCode = in.readString();
        this.city = in.readString();
        this.cityCode = in.readString();
        this.area = in.readString();
        this.areaCode = in.readString();
        this.address = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
        this.isDefalt = in.readString();
    }

    /**
     * The framework looks up this static field by name to rebuild an Address from a Parcel.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
