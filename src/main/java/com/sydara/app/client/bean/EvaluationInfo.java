/*
 * One order evaluation with the user's avatar URL, name, score, text and update time, all as
 * strings, moved between screens through a Parcel. writeToParcel writes the five fields in
 * declaration order, and the Parcel constructor reads them back in the same order. CREATOR is what
 * the framework uses to rebuild instances.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An evaluation of an order; serviceScore is a numeric string.
 */
public class EvaluationInfo implements Parcelable {

    private String userHeadImg;
    private String userName;
    /**
     * This is text, not a number, so it has to be parsed before any arithmetic; a missing score
     * stays null.
     */
    private String serviceScore;
    private String assessContent;
    private String updateDate;

    public EvaluationInfo() {
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public String getUserName() {
        return userName;
    }

    public String getServiceScore() {
        return serviceScore;
    }

    public String getAssessContent() {
        return assessContent;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userHeadImg);
        dest.writeString(this.userName);
        dest.writeString(this.serviceScore);
        dest.writeString(this.assessContent);
        dest.writeString(this.updateDate);
    }

    /**
     * The read order must match writeToParcel, because the Parcel returns strings strictly in
     * sequence.
     */
    protected EvaluationInfo(Parcel in) {
        this.userHeadImg = in.readString();
        this.userName = in.readString();
        this.serviceScore = in.readString();
        this.assessContent = in.readString();
        this.updateDate = in.readString();
    }

    public static final Creator<EvaluationInfo> CREATOR = new Creator<EvaluationInfo>() {
        @Override
        public EvaluationInfo createFromParcel(Parcel source) {
            return new EvaluationInfo(source);
        }

        @Override
        public EvaluationInfo[] newArray(int size) {
            return new EvaluationInfo[size];
        }
    };
}
