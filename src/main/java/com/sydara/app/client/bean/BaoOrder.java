/*
 * Extends Order with an order type and the list of courses in the order, and carries all of it
 * through a Parcel. writeToParcel writes the Order part first through super.writeToParcel, then
 * the type, then the courses as a typed list. The Parcel constructor reads in the same sequence,
 * starting with super(in), and rebuilds each course through CourseList.CREATOR.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An order of the user's order list: an Order with its type (6 is a bundle, 2 a recharge) and the
 * courses it holds. The Parcel carries the Order fields first, then orderType and the courses.
 */
public class BaoOrder extends Order {

    private int orderType;
    /**
     * A new order starts with an empty list; a list written as null comes back null from
     * createTypedArrayList.
     */
    private List<CourseList> courseInfoList = new ArrayList<>();

    public BaoOrder() {
    }

    public int getOrderType() {
        return orderType;
    }

    public List<CourseList> getCourseInfoList() {
        return courseInfoList;
    }

    /**
     * One course of the order.
     */
    public static class CourseList implements Parcelable {

        private String courseUrl;
        private String courseName;
        private String courseLessonsCount;
        private double coursePrice;

        public CourseList() {
        }

        public String getCourseUrl() {
            return courseUrl;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCourseLessonsCount() {
            return courseLessonsCount;
        }

        public double getCoursePrice() {
            return coursePrice;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Three strings and then one double, read back in the same order by the constructor below.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.courseUrl);
            dest.writeString(this.courseName);
            dest.writeString(this.courseLessonsCount);
            dest.writeDouble(this.coursePrice);
        }

        protected CourseList(Parcel in) {
            this.courseUrl = in.readString();
            this.courseName = in.readString();
            this.courseLessonsCount = in.readString();
            this.coursePrice = in.readDouble();
        }

        public static final Creator<CourseList> CREATOR = new Creator<CourseList>() {
            @Override
            public CourseList createFromParcel(Parcel source) {
                return new CourseList(source);
            }

            @Override
            public CourseList[] newArray(int size) {
                return new CourseList[size];
            }
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part must go first because the Parcel constructor calls super(in) before
        // it reads orderType.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.orderType);
        dest.writeTypedList(this.courseInfoList);
    }

    protected BaoOrder(Parcel in) {
        super(in);
        this.orderType = in.readInt();
        this.courseInfoList = in.createTypedArrayList(CourseList.CREATOR);
    }

    /**
     * Declared here so that a BaoOrder read from a Parcel comes back as this subclass, with its
     * type and courses.
     */
    public static final Creator<BaoOrder> CREATOR = new Creator<BaoOrder>() {
        @Override
        public BaoOrder createFromParcel(Parcel source) {
            return new BaoOrder(source);
        }

        @Override
        public BaoOrder[] newArray(int size) {
            return new BaoOrder[size];
        }
    };
}
