/*
 * Holds cashback terms attached to a BaoCourse and carries them across Android Parcels. Its six
 * fields are public and also exposed through accessors; writeToParcel writes them in declaration
 * order, and the protected Parcel constructor, invoked through CREATOR, reads them back in that
 * same order.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CashbackMap implements Parcelable {

    public String cashbackid;
    public int periodType;
    public String maketingId;
    public int forwardDays;
    public int periodNumber;
    public double cashbackAmount;

    public CashbackMap() {
    }

    public String getCashbackid() {
        return cashbackid;
    }

    public void setCashbackid(String cashbackid) {
        this.cashbackid = cashbackid;
    }

    public int getPeriodType() {
        return periodType;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    public String getMaketingId() {
        return maketingId;
    }

    public void setMaketingId(String maketingId) {
        this.maketingId = maketingId;
    }

    public int getForwardDays() {
        return forwardDays;
    }

    public void setForwardDays(int forwardDays) {
        this.forwardDays = forwardDays;
    }

    public int getPeriodNumber() {
        return periodNumber;
    }

    public void setPeriodNumber(int periodNumber) {
        this.periodNumber = periodNumber;
    }

    public double getCashbackAmount() {
        return cashbackAmount;
    }

    public void setCashbackAmount(double cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    /**
     * Zero declares no file descriptors in the parceled content.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two strings, three ints and a double, in declaration order; the constructor below must
        // read the same types in the same sequence or every later value shifts.
        dest.writeString(this.cashbackid);
        dest.writeInt(this.periodType);
        dest.writeString(this.maketingId);
        dest.writeInt(this.forwardDays);
        dest.writeInt(this.periodNumber);
        dest.writeDouble(this.cashbackAmount);
    }

    /**
     * Reached through CREATOR, including when BaoCourse calls readParcelable with this class's
     * loader.
     */
    protected CashbackMap(Parcel in) {
        this.cashbackid = in.readString();
        this.periodType = in.readInt();
        this.maketingId = in.readString();
        this.forwardDays = in.readInt();
        this.periodNumber = in.readInt();
        this.cashbackAmount = in.readDouble();
    }

    /**
     * Must stay public, static and named CREATOR so Android can find it when unparceling.
     */
    public static final Parcelable.Creator<CashbackMap> CREATOR = new Parcelable.Creator<CashbackMap>() {
        @Override
        public CashbackMap createFromParcel(Parcel source) {
            return new CashbackMap(source);
        }

        @Override
        public CashbackMap[] newArray(int size) {
            return new CashbackMap[size];
        }
    };
}
