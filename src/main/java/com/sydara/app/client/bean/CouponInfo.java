/*
 * Coupon record carried between screens as a Parcelable: an id, a title, two amounts as doubles,
 * salePrice as text, validity times, a category and a remark. writeToParcel and the Parcel
 * constructor handle the same nine fields in the same order. Because they mix writeDouble and
 * writeString, each read must use the same type as its matching write.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coupon: marketingPrice off when the course costs at least paymentPrice (salePrice is the
 * minimum the teacher and vender pages show). categoryNo "00" fits any course type, otherwise it
 * names one courseType. Handed on in a Parcelable list.
 */
public class CouponInfo implements Parcelable {

    private String id;
    private String marketingTitle;
    /**
     * These two amounts are doubles, while salePrice below is a String.
     */
    private double marketingPrice;
    private double paymentPrice;
    private String salePrice;
    private String startTime;
    private String endTime;
    /**
     * Compared as text, so "00" and "0" are different values.
     */
    private String categoryNo;
    private String remark;

    public CouponInfo() {
    }

    public String getId() {
        return id;
    }

    public String getMarketingTitle() {
        return marketingTitle;
    }

    public double getMarketingPrice() {
        return marketingPrice;
    }

    public double getPaymentPrice() {
        return paymentPrice;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCategoryNo() {
        return categoryNo;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.marketingTitle);
        dest.writeDouble(this.marketingPrice);
        dest.writeDouble(this.paymentPrice);
        dest.writeString(this.salePrice);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.categoryNo);
        dest.writeString(this.remark);
    }

    protected CouponInfo(Parcel in) {
        this.id = in.readString();
        this.marketingTitle = in.readString();
        // Reading a string where a double was written, or the reverse, misaligns every field after
        // it.
        this.marketingPrice = in.readDouble();
        this.paymentPrice = in.readDouble();
        this.salePrice = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.categoryNo = in.readString();
        this.remark = in.readString();
    }

    public static final Creator<CouponInfo> CREATOR = new Creator<CouponInfo>() {
        @Override
        public CouponInfo createFromParcel(Parcel source) {
            return new CouponInfo(source);
        }

        @Override
        public CouponInfo[] newArray(int size) {
            return new CouponInfo[size];
        }
    };
}
