/*
 * Holds one teacher profile record as 19 plain String fields and carries it between Android
 * components as a Parcelable. Plain getters and setters fill the fields. The Parcel constructor
 * reads the fields back in exactly the sequence writeToParcel writes them, and CREATOR lets the
 * framework rebuild instances and arrays. Every field is written with writeString, so null values
 * round-trip as null.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IntoInfo implements Parcelable {


    private String otherImgUrl;

    private String otherCode;

    private String schoolImgUrl;

    private String teacherExtendId;

    private String city;

    private String provinceCode;

    private String cityCode;

    private String introduce;

    private String seniorityImgUrl;

    private String regionCode;

    private String teacherId;

    private String province;

    private String legalUrl;

    private String seniorityCode;

    private String loginUserId;

    private String refuseReason;

    private String schoolCode;

    private String professionalCode;

    private String professionalImgUrl;

    /**
     * No-arg constructor, leaving every field null until a setter is called.
     */
    public IntoInfo() {
    }

    public String getOtherImgUrl() {
        return otherImgUrl;
    }

    public void setOtherImgUrl(String otherImgUrl) {
        this.otherImgUrl = otherImgUrl;
    }

    public String getOtherCode() {
        return otherCode;
    }

    public void setOtherCode(String otherCode) {
        this.otherCode = otherCode;
    }

    public String getSchoolImgUrl() {
        return schoolImgUrl;
    }

    public void setSchoolImgUrl(String schoolImgUrl) {
        this.schoolImgUrl = schoolImgUrl;
    }

    public String getTeacherExtendId() {
        return teacherExtendId;
    }

    public void setTeacherExtendId(String teacherExtendId) {
        this.teacherExtendId = teacherExtendId;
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

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getSeniorityImgUrl() {
        return seniorityImgUrl;
    }

    public void setSeniorityImgUrl(String seniorityImgUrl) {
        this.seniorityImgUrl = seniorityImgUrl;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getLegalUrl() {
        return legalUrl;
    }

    public void setLegalUrl(String legalUrl) {
        this.legalUrl = legalUrl;
    }

    public String getSeniorityCode() {
        return seniorityCode;
    }

    public void setSeniorityCode(String seniorityCode) {
        this.seniorityCode = seniorityCode;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getProfessionalCode() {
        return professionalCode;
    }

    public void setProfessionalCode(String professionalCode) {
        this.professionalCode = professionalCode;
    }

    public String getProfessionalImgUrl() {
        return professionalImgUrl;
    }

    public void setProfessionalImgUrl(String professionalImgUrl) {
        this.professionalImgUrl = professionalImgUrl;
    }

    /**
     * Reads the 19 strings in the same order writeToParcel writes them. Because every field is a
     * String, a mismatched order raises no error and silently places one field's value into
     * another, for example city into provinceCode.
     */
    protected IntoInfo(Parcel in) {
        otherImgUrl = in.readString();
        otherCode = in.readString();
        schoolImgUrl = in.readString();
        teacherExtendId = in.readString();
        city = in.readString();
        provinceCode = in.readString();
        cityCode = in.readString();
        introduce = in.readString();
        seniorityImgUrl = in.readString();
        regionCode = in.readString();
        teacherId = in.readString();
        province = in.readString();
        legalUrl = in.readString();
        seniorityCode = in.readString();
        loginUserId = in.readString();
        refuseReason = in.readString();
        schoolCode = in.readString();
        professionalCode = in.readString();
        professionalImgUrl = in.readString();
    }


    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(otherImgUrl);
        dest.writeString(otherCode);
        dest.writeString(schoolImgUrl);
        dest.writeString(teacherExtendId);
        dest.writeString(city);
        dest.writeString(provinceCode);
        dest.writeString(cityCode);
        dest.writeString(introduce);
        dest.writeString(seniorityImgUrl);
        dest.writeString(regionCode);
        dest.writeString(teacherId);
        dest.writeString(province);
        dest.writeString(legalUrl);
        dest.writeString(seniorityCode);
        dest.writeString(loginUserId);
        dest.writeString(refuseReason);
        dest.writeString(schoolCode);
        dest.writeString(professionalCode);
        dest.writeString(professionalImgUrl);
    }

    /**
     * Used by the Android framework to rebuild an IntoInfo from a parcel. newArray supplies typed
     * arrays when a whole array of these objects is unparcelled.
     */
    public static final Parcelable.Creator<IntoInfo> CREATOR = new Parcelable.Creator<IntoInfo>() {
        @Override
        public IntoInfo createFromParcel(Parcel in) {
            return new IntoInfo(in);
        }

        @Override
        public IntoInfo[] newArray(int size) {
            return new IntoInfo[size];
        }
    };
}
