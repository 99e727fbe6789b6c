/*
 * Holds twenty String fields about a vender (names, province, city and region codes, licence and
 * competence codes, image URLs, remarks, proposer details and a refuse reason) and moves them
 * across Android Parcels. An instance is filled either by the no-argument constructor plus
 * setters, or by CREATOR, which hands a Parcel to the protected constructor. writeToParcel and
 * that constructor work as a pair: the parcel holds only a bare sequence of strings with no field
 * names, so both must list the fields in the same order. The accessors are plain field reads and
 * writes with no checks.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 入驻商家信息
 */
public class IntoVenderInfo implements Parcelable {
    
    /**
     * Every field is a String and starts as null when the no-argument constructor is used; null
     * survives a parcel round trip because writeString and readString both carry null.
     */
    private String venderRemark;	
    private String city;
    private String provinceCode;
    private String cityCode;
    private String companyName;
    private String businessLicenseUrl;
    private String venderId;
    private String businessLicenseCode;
    private String venderLogoUrl;
    private String userRemark;
    private String teachCompetenceUrl;
    private String regionCode;
    private String venderName;
    private String competenceCode;
    private String proposerName;
    private String province;
    private String proposerPhone;
    private String loginUserId;
    private String venderExtendId;
    private String refuseReason;

    /**
     * Leaves all twenty fields null, for callers that fill the bean through setters.
     */
    public IntoVenderInfo() {

    }

    /**
     * Reads the twenty strings in exactly the order writeToParcel writes them, venderRemark first
     * and refuseReason last; swapping two lines here without swapping them there would silently
     * put, say, the city value into provinceCode, since every slot is a String and nothing fails.
     */
    protected IntoVenderInfo(Parcel in) {
        venderRemark = in.readString();
        city = in.readString();
        provinceCode = in.readString();
        cityCode = in.readString();
        companyName = in.readString();
        businessLicenseUrl = in.readString();
        venderId = in.readString();
        businessLicenseCode = in.readString();
        venderLogoUrl = in.readString();
        userRemark = in.readString();
        teachCompetenceUrl = in.readString();
        regionCode = in.readString();
        venderName = in.readString();
        competenceCode = in.readString();
        proposerName = in.readString();
        province = in.readString();
        proposerPhone = in.readString();
        loginUserId = in.readString();
        venderExtendId = in.readString();
        refuseReason = in.readString();
    }

    /**
     * Entry point the Android framework uses to rebuild instances from a Parcel; it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<IntoVenderInfo> CREATOR = new Creator<IntoVenderInfo>() {
        @Override
        public IntoVenderInfo createFromParcel(Parcel in) {
            return new IntoVenderInfo(in);
        }

        @Override
        public IntoVenderInfo[] newArray(int size) {
            // Returns an array of the requested length whose slots are all null.
            return new IntoVenderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the parcel layout; a new field must be appended here and read at the
        // same position at the end of the Parcel constructor.
        dest.writeString(venderRemark);
        dest.writeString(city);
        dest.writeString(provinceCode);
        dest.writeString(cityCode);
        dest.writeString(companyName);
        dest.writeString(businessLicenseUrl);
        dest.writeString(venderId);
        dest.writeString(businessLicenseCode);
        dest.writeString(venderLogoUrl);
        dest.writeString(userRemark);
        dest.writeString(teachCompetenceUrl);
        dest.writeString(regionCode);
        dest.writeString(venderName);
        dest.writeString(competenceCode);
        dest.writeString(proposerName);
        dest.writeString(province);
        dest.writeString(proposerPhone);
        dest.writeString(loginUserId);
        dest.writeString(venderExtendId);
        dest.writeString(refuseReason);
    }
    
    /**
     * Each getter returns the stored reference as is, and each setter accepts any value including
     * null or an empty string.
     */
    public String getVenderRemark() {
        return venderRemark;
    }

    public void setVenderRemark(String venderRemark) {
        this.venderRemark = venderRemark;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getBusinessLicenseUrl() {
        return businessLicenseUrl;
    }

    public void setBusinessLicenseUrl(String businessLicenseUrl) {
        this.businessLicenseUrl = businessLicenseUrl;
    }

    public String getVenderId() {
        return venderId;
    }

    public void setVenderId(String venderId) {
        this.venderId = venderId;
    }

    public String getBusinessLicenseCode() {
        return businessLicenseCode;
    }

    public void setBusinessLicenseCode(String businessLicenseCode) {
        this.businessLicenseCode = businessLicenseCode;
    }

    public String getVenderLogoUrl() {
        return venderLogoUrl;
    }

    public void setVenderLogoUrl(String venderLogoUrl) {
        this.venderLogoUrl = venderLogoUrl;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public String getTeachCompetenceUrl() {
        return teachCompetenceUrl;
    }

    public void setTeachCompetenceUrl(String teachCompetenceUrl) {
        this.teachCompetenceUrl = teachCompetenceUrl;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getVenderName() {
        return venderName;
    }

    public void setVenderName(String venderName) {
        this.venderName = venderName;
    }

    public String getCompetenceCode() {
        return competenceCode;
    }

    public void setCompetenceCode(String competenceCode) {
        this.competenceCode = competenceCode;
    }

    public String getProposerName() {
        return proposerName;
    }

    public void setProposerName(String proposerName) {
        this.proposerName = proposerName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProposerPhone() {
        return proposerPhone;
    }

    public void setProposerPhone(String proposerPhone) {
        this.proposerPhone = proposerPhone;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getVenderExtendId() {
        return venderExtendId;
    }

    public void setVenderExtendId(String venderExtendId) {
        this.venderExtendId = venderExtendId;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    /**
     * refuseReason is the twentieth and last value in the parcel stream.
     */
    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }
}
