/*
 * Two-level course category tree that crosses screens as a Parcelable. writeToParcel writes the
 * id, the name and then the child list. The Parcel constructor rebuilds the children through this
 * same class's CREATOR, so the whole subtree travels in one pass.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A course category; categoryList holds its sub-categories (two levels). Handed between screens
 * in a Parcelable list.
 */
public class Catagory implements Parcelable {

    private String categoryId;
    private String categoryName;
    /**
     * This list has no setter. A null list is written as null and reads back as null, so it must
     * be checked before iterating.
     */
    private List<Catagory> categoryList;

    public Catagory() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<Catagory> getCategoryList() {
        return categoryList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeTypedList(this.categoryList);
    }

    protected Catagory(Parcel in) {
        this.categoryId = in.readString();
        this.categoryName = in.readString();
        // The typed-list reader calls createFromParcel once per child, which recurses down each
        // level.
        this.categoryList = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<Catagory> CREATOR = new Creator<Catagory>() {
        @Override
        public Catagory createFromParcel(Parcel source) {
            return new Catagory(source);
        }

        @Override
        public Catagory[] newArray(int size) {
            return new Catagory[size];
        }
    };
}
