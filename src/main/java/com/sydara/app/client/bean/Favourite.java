/*
 * Tree of interest categories, each with a status and child categories, passed to each page as a
 * Parcelable. writeToParcel writes the id, the name, the status and then the children. The Parcel
 * constructor reads them in that order and rebuilds each child through this class's own CREATOR,
 * so nested levels come along in one pass.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A category of the user's interests with its sub-categories; status other than 0 means chosen.
 * Handed to each page fragment as a Parcelable.
 */
public class Favourite implements Parcelable {

    private String categoryId;
    private String categoryName;
    private int status;
    /**
     * A null child list is written as null and reads back as null.
     */
    private List<Favourite> childCategory;

    public Favourite() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getStatus() {
        return status;
    }

    public List<Favourite> getChildCategory() {
        return childCategory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.categoryId);
        dest.writeString(this.categoryName);
        // Written as an int between the two strings and the list, so the read must happen at that
        // same point.
        dest.writeInt(this.status);
        dest.writeTypedList(this.childCategory);
    }

    protected Favourite(Parcel in) {
        this.categoryId = in.readString();
        this.categoryName = in.readString();
        this.status = in.readInt();
        this.childCategory = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<Favourite> CREATOR = new Creator<Favourite>() {
        @Override
        public Favourite createFromParcel(Parcel source) {
            return new Favourite(source);
        }

        @Override
        public Favourite[] newArray(int size) {
            return new Favourite[size];
        }
    };
}
