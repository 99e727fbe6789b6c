/*
 * Holds one order's fields and carries them between screens in Parcel form. The Parcel constructor
 * must read the ten values in exactly the sequence writeToParcel writes them, with sysStatus as
 * the only int. Any new field needs the same position in both methods. CREATOR rebuilds an order
 * through that constructor. turnReason is the only field with a setter; the rest are filled only
 * by the Parcel constructor or outside this class.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An order as the order lists and the order detail read it. Amounts are numeric strings;
 * sysStatus is the order state (0 placed ... 13 evaluated). Passed to the detail and evaluation
 * screens as a Parcelable; BaoOrder extends it.
 */
public class Order implements Parcelable {

    private String id;
    private String courseName;
    private String courseImgUrl;
    private String nickName;
    private String orderAmount;
    private String payAmount;
    private int sysStatus;
    private String turnReason;
    private String createDate;
    private String updateDate;

    public Order() {
    }

    public String getId() {
        return id;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseImgUrl() {
        return courseImgUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public int getSysStatus() {
        return sysStatus;
    }

    public String getTurnReason() {
        return turnReason;
    }

    public void setTurnReason(String turnReason) {
        this.turnReason = turnReason;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the fields are only strings and an int, and no file descriptor is
        // written.
        return 0;
    }

    /**
     * BaoOrder writes its own fields after these, so this order is shared by both classes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so unset fields come back as
        // null rather than empty.
        dest.writeString(this.id);
        dest.writeString(this.courseName);
        dest.writeString(this.courseImgUrl);
        dest.writeString(this.nickName);
        dest.writeString(this.orderAmount);
        dest.writeString(this.payAmount);
        dest.writeInt(this.sysStatus);
        dest.writeString(this.turnReason);
        dest.writeString(this.createDate);
        dest.writeString(this.updateDate);
    }

    /**
     * If a read is out of step with writeToParcel, every later field shifts. Reading sysStatus
     * with readString, for example, would corrupt the rest.
     */
    protected Order(Parcel in) {
        this.id = in.readString();
        this.courseName = in.readString();
        this.courseImgUrl = in.readString();
        this.nickName = in.readString();
        this.orderAmount = in.readString();
        this.payAmount = in.readString();
        this.sysStatus = in.readInt();
        this.turnReason = in.readString();
        this.createDate = in.readString();
        this.updateDate = in.readString();
    }

    /**
     * Always builds a plain Order, never a subclass, because createFromParcel calls this class's
     * own constructor.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
