/*
 * Home page data made of three lists: recommended courses, course plates, and liked categories
 * that each carry their own courses. It also has a name used by simpler list rows. The whole tree
 * moves between screens as a Parcelable. Index writes its name and then the three lists with
 * writeTypedList, which calls each element's own writeToParcel, so a Like also writes its courses.
 * The Parcel constructor reads the same sequence back, using Course.CREATOR, Plate.CREATOR and
 * Like.CREATOR for the elements.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The home page payload: recommended courses, the course plates and the categories the user
 * likes with their courses. It is also the row of the list screens that only show a name.
 */
public class Index implements Parcelable {

    /**
     * Has a setter but no getter in this class; it is written first in the Parcel.
     */
    private String name;
    /**
     * Any of the three lists may be null. A null list is written as null and reads back as null,
     * so each getter's result has to be checked before use.
     */
    private List<Course> recommend;
    private List<Plate> plates;
    private List<Like> favor;

    public Index() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Course> getRecommend() {
        return recommend;
    }

    public List<Plate> getPlates() {
        return plates;
    }

    public List<Like> getFavor() {
        return favor;
    }

    /**
     * A course plate: its ad line, how many study it, name, image and id.
     */
    public static class Plate implements Parcelable {

        private String id;
        private String name;
        private String img;
        /**
         * The upper-case name is kept as it stands; it is written fourth, between img and count.
         */
        private String AD;
        private int count;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getAD() {
            return AD;
        }

        public int getCount() {
            return count;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.img);
            dest.writeString(this.AD);
            // count goes last as an int, so the constructor reads it last with readInt.
            dest.writeInt(this.count);
        }

        /**
         * An empty constructor alongside the Parcel one, so instances can be made without a
         * Parcel.
         */
        public Plate() {
        }

        protected Plate(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.img = in.readString();
            this.AD = in.readString();
            this.count = in.readInt();
        }

        public static final Creator<Plate> CREATOR = new Creator<Plate>() {
            @Override
            public Plate createFromParcel(Parcel source) {
                return new Plate(source);
            }

            @Override
            public Plate[] newArray(int size) {
                return new Plate[size];
            }
        };
    }

    /**
     * A category the user likes, with its courses.
     */
    public static class Like implements Parcelable {

        private String categoryId;
        private String categoryName;
        private String categoryImg;
        /**
         * Each Course here is written through Course's own writeToParcel and read back through
         * Course.CREATOR, so Course has to stay Parcelable.
         */
        private List<Course> courseList;

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCategoryImg() {
            return categoryImg;
        }

        public List<Course> getCourseList() {
            return courseList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.categoryId);
            dest.writeString(this.categoryName);
            dest.writeString(this.categoryImg);
            dest.writeTypedList(this.courseList);
        }

        public Like() {
        }

        protected Like(Parcel in) {
            this.categoryId = in.readString();
            this.categoryName = in.readString();
            this.categoryImg = in.readString();
            // Needs Course.CREATOR, not Like's own, because this list holds Course elements.
            this.courseList = in.createTypedArrayList(Course.CREATOR);
        }

        public static final Creator<Like> CREATOR = new Creator<Like>() {
            @Override
            public Like createFromParcel(Parcel source) {
                return new Like(source);
            }

            @Override
            public Like[] newArray(int size) {
                return new Like[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name goes first, then the three lists, in the order the constructor reads them.
        dest.writeString(this.name);
        dest.writeTypedList(this.recommend);
        dest.writeTypedList(this.plates);
        dest.writeTypedList(this.favor);
    }

    protected Index(Parcel in) {
        this.name = in.readString();
        // Each list is rebuilt by the CREATOR of its element type; swapping two of these lines
        // would read plates as courses.
        this.recommend = in.createTypedArrayList(Course.CREATOR);
        this.plates = in.createTypedArrayList(Plate.CREATOR);
        this.favor = in.createTypedArrayList(Like.CREATOR);
    }

    public static final Creator<Index> CREATOR = new Creator<Index>() {
        @Override
        public Index createFromParcel(Parcel source) {
            return new Index(source);
        }

        @Override
        public Index[] newArray(int size) {
            return new Index[size];
        }
    };
}
