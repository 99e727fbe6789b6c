/*
 * One complaint post with the author's name, a legalImg value, the text, the date and the image
 * URLs, passed between screens as a Parcelable. The four strings are written first and the image
 * list last, and the Parcel constructor reads them in that order.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A complaint post of the user with its image URLs. images is an ArrayList and never null, as
 * MyPostsActivity relies on.
 */
public class Complain implements Parcelable {

    private String nickName;
    private String legalImg;
    private String content;
    private String createDate;
    /**
     * A new instance starts with an empty list. getImages returns this list itself, so changes
     * made through it change the post.
     */
    private ArrayList<String> images = new ArrayList<>();

    public Complain() {
    }

    public List<String> getImages() {
        return images;
    }

    public String getLegalImg() {
        return legalImg;
    }

    public String getNickName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickName);
        dest.writeString(this.legalImg);
        dest.writeString(this.content);
        dest.writeString(this.createDate);
        dest.writeStringList(this.images);
    }

    protected Complain(Parcel in) {
        this.nickName = in.readString();
        this.legalImg = in.readString();
        this.content = in.readString();
        this.createDate = in.readString();
        // Rebuilds the list as an ArrayList to match the field type; a list written as null would
        // read back as null.
        this.images = in.createStringArrayList();
    }

    public static final Creator<Complain> CREATOR = new Creator<Complain>() {
        @Override
        public Complain createFromParcel(Parcel source) {
            return new Complain(source);
        }

        @Override
        public Complain[] newArray(int size) {
            return new Complain[size];
        }
    };
}
