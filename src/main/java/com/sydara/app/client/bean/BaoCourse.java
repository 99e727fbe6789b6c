/*
 * Models a bundle of courses together with its lessons, reviews, related courses and cashback
 * terms, and carries that whole tree across Android Parcels. Each type writes its fields to a
 * Parcel in a fixed order and rebuilds itself in a protected Parcel constructor that reads them
 * back in the same order; its static CREATOR is what the reader calls. BaoCourse writes its three
 * lists as typed lists and rebuilds each through the matching nested CREATOR, so every CourseList
 * carries its own Lessons inside the bundle's parcel. The list setters for courses and lessons
 * sort the supplied list in place before storing it, while the Parcel constructors assign fields
 * directly and skip that step.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * Instances come either from the no-argument constructor plus setters or from CREATOR; the field
 * order declared below is not the parcel order, which writeToParcel alone defines.
 */
public class BaoCourse implements Parcelable {

    private String bundleRemark;
    private double price;
    private int isCollection;
    private double bundlePrice;
    private String bundleId;
    private String courseScore;
    private String bundleImg;
    private String saleCount;
    private String assessNum;
    private String bundleName;
    /**
     * Holds the list exactly as passed to setCourseList, after that setter has sorted it; it stays
     * null when never set or when the parcel held a null list.
     */
    private List<CourseList> courseList;
    private List<Assess> assess;
    private List<Related> related;
    private int isBuy;
    private String desc;
    private String updateDate;
    private String limitCount;
    private int cashbackStatus;

    public CashbackMap getCashbackMap() {
        return cashbackMap;
    }

    public void setCashbackMap(CashbackMap cashbackMap) {
        this.cashbackMap = cashbackMap;
    }

    /**
     * Reachable both directly and through its accessors; it is the last value in the parcel and
     * may be null, which writeParcelable and readParcelable both carry through.
     */
    public CashbackMap cashbackMap;
    public int getCashbackStatus() {
        return cashbackStatus;
    }

    public void setCashbackStatus(int cashbackStatus) {
        this.cashbackStatus = cashbackStatus;
    }

    public String getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(String limitCount) {
        this.limitCount = limitCount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public List<CourseList> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<CourseList> courseList) {
        // Sorts the caller's own list in place, so a null list throws NullPointerException and a
        // list that rejects changes can throw UnsupportedOperationException; because
        // CourseList.compareTo returns 0 for every pair and Collections.sort is stable, the
        // elements keep the order they were given.
        Collections.sort(courseList);
        this.courseList = courseList;
    }

    public List<Related> getRelated() {
        return related;
    }

    /**
     * Unlike setCourseList, stores the list as given without sorting it.
     */
    public void setRelated(List<Related> related) {
        this.related = related;
    }

    public List<Assess> getAssess() {
        return assess;
    }

    public void setAssess(List<Assess> assess) {
        this.assess = assess;
    }

    public String getBundleRemark() {
        return bundleRemark;
    }

    public void setBundleRemark(String bundleRemark) {
        this.bundleRemark = bundleRemark;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public double getBundlePrice() {
        return bundlePrice;
    }

    public void setBundlePrice(double bundlePrice) {
        this.bundlePrice = bundlePrice;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getCourseScore() {
        return courseScore;
    }

    public void setCourseScore(String courseScore) {
        this.courseScore = courseScore;
    }

    public String getBundleImg() {
        return bundleImg;
    }

    public void setBundleImg(String bundleImg) {
        this.bundleImg = bundleImg;
    }

    public String getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(String saleCount) {
        this.saleCount = saleCount;
    }

    public String getAssessNum() {
        return assessNum;
    }

    public void setAssessNum(String assessNum) {
        this.assessNum = assessNum;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    /**
     * One course in the bundle; its first eleven fields match Related's in type and parcel order,
     * and it adds the lessons list, written last.
     */
    public static class CourseList implements Parcelable, Comparable<CourseList> {

        private double price;
        private int isIncludeTextBook;
        private String img;
        private String liveUrl;
        private double salePrice;
        private String courseId;
        private String streamUrl;
        private int courseType;
        private String updateDate;
        private int studyCount;
        private String courseName;
        /**
         * Filled by setLesson after an in-place sort, or rebuilt from a parcel; null when the
         * parcel held a null list.
         */
        private List<Lessons> lessons;

        public List<Lessons> getLesson() {
            return lessons;
        }

        public void setLesson(List<Lessons> lessons) {
            // Same in-place sort as setCourseList: null input throws, and since Lessons.compareTo
            // returns 0 the stable sort leaves the given order unchanged.
            Collections.sort(lessons);
            this.lessons = lessons;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getIsIncludeTextBook() {
            return isIncludeTextBook;
        }

        public void setIsIncludeTextBook(int isIncludeTextBook) {
            this.isIncludeTextBook = isIncludeTextBook;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getLiveUrl() {
            return liveUrl;
        }

        public void setLiveUrl(String liveUrl) {
            this.liveUrl = liveUrl;
        }

        public double getSalePrice() {
            return salePrice;
        }

        public void setSalePrice(double salePrice) {
            this.salePrice = salePrice;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public void setStreamUrl(String streamUrl) {
            this.streamUrl = streamUrl;
        }

        public int getCourseType() {
            return courseType;
        }

        public void setCourseType(int courseType) {
            this.courseType = courseType;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public int getStudyCount() {
            return studyCount;
        }

        public void setStudyCount(int studyCount) {
            this.studyCount = studyCount;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        /**
         * Static accessor that returns the very same CREATOR instance declared below.
         */
        public static Creator<CourseList> getCREATOR() {
            return CREATOR;
        }

        @Override
        public int describeContents() {
            // Zero declares that the parceled content holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel stores no field names, so this sequence must match CourseList(Parcel)
            // exactly; swapping two writes, or changing a double to an int, would shift every
            // later read.
            dest.writeDouble(this.price);
            dest.writeInt(this.isIncludeTextBook);
            dest.writeString(this.img);
            dest.writeString(this.liveUrl);
            dest.writeDouble(this.salePrice);
            dest.writeString(this.courseId);
            dest.writeString(this.streamUrl);
            dest.writeInt(this.courseType);
            dest.writeString(this.updateDate);
            dest.writeInt(this.studyCount);
            dest.writeString(this.courseName);
            // Writes the element count followed by each Lessons through its own writeToParcel, or
            // -1 for a null list, which createTypedArrayList turns back into null.
            dest.writeTypedList(this.lessons);
        }

        /**
         * Used for setter-based population; every field keeps its Java default (0, 0.0 or null)
         * until set.
         */
        public CourseList() {
        }

        /**
         * Assigns fields directly, so the sort in setLesson is not applied to lessons read from a
         * parcel.
         */
        protected CourseList(Parcel in) {
            this.price = in.readDouble();
            this.isIncludeTextBook = in.readInt();
            this.img = in.readString();
            this.liveUrl = in.readString();
            this.salePrice = in.readDouble();
            this.courseId = in.readString();
            this.streamUrl = in.readString();
            this.courseType = in.readInt();
            this.updateDate = in.readString();
            this.studyCount = in.readInt();
            this.courseName = in.readString();
            // Reads the count written by writeTypedList and builds each element through
            // Lessons.CREATOR.
            this.lessons = in.createTypedArrayList(Lessons.CREATOR);
        }

        /**
         * Android finds this through the public static field named CREATOR, both for a lone
         * CourseList and for each element of BaoCourse's typed course list.
         */
        public static final Creator<CourseList> CREATOR = new Creator<CourseList>() {
            @Override
            public CourseList createFromParcel(Parcel source) {
                return new CourseList(source);
            }

            @Override
            public CourseList[] newArray(int size) {
                // Returns an array of the requested size whose slots are all null.
                return new CourseList[size];
            }
        };

        @Override
        public int compareTo(@NonNull CourseList o) {
            // Reports every pair as equal, which is why sorting a course list never reorders it.
            return 0;
        }

        /**
         * One lesson, parceled as compressUrl, duration, lessonNum, lessonName, lessonId, isBuy,
         * lessonUrl, lessonAudition and lessonPrice, in that order.
         */
        public static class Lessons implements Parcelable, Comparable<Lessons> {

            private String compressUrl;
            private int duration;
            private int lessonNum;
            private String lessonName;
            private String lessonId;
            private int isBuy;
            private String lessonUrl;

            public String getLessonAudition() {
                return lessonAudition;
            }

            public void setLessonAudition(String lessonAudition) {
                this.lessonAudition = lessonAudition;
            }

            /**
             * Declared after its accessors yet written eighth in the parcel; where a field sits in
             * the class has no effect on parcel order.
             */
            private String lessonAudition;

            public double getLessonPrice() {
                return lessonPrice;
            }

            public void setLessonPrice(double lessonPrice) {
                this.lessonPrice = lessonPrice;
            }

            /**
             * Written last and the only double in Lessons, so any field added before it in the
             * parcel must be added at the same spot in both methods.
             */
            private double lessonPrice;
            public Lessons() {
            }

            /**
             * Reads must follow the sequence in writeToParcel; reading lessonPrice as anything but
             * a double would misread it.
             */
            protected Lessons(Parcel in) {
                this.compressUrl = in.readString();
                this.duration = in.readInt();
                this.lessonNum = in.readInt();
                this.lessonName = in.readString();
                this.lessonId = in.readString();
                this.isBuy = in.readInt();
                this.lessonUrl = in.readString();
                this.lessonAudition = in.readString();
                this.lessonPrice = in.readDouble();
            }

            public static final Creator<Lessons> CREATOR = new Creator<Lessons>() {
                @Override
                public Lessons createFromParcel(Parcel source) {
                    return new Lessons(source);
                }

                @Override
                public Lessons[] newArray(int size) {
                    return new Lessons[size];
                }
            };

            public String getCompressUrl() {
                return compressUrl;
            }

            public void setCompressUrl(String compressUrl) {
                this.compressUrl = compressUrl;
            }

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public int getLessonNum() {
                return lessonNum;
            }

            public void setLessonNum(int lessonNum) {
                this.lessonNum = lessonNum;
            }

            public String getLessonName() {
                return lessonName;
            }

            public void setLessonName(String lessonName) {
                this.lessonName = lessonName;
            }

            public String getLessonId() {
                return lessonId;
            }

            public void setLessonId(String lessonId) {
                this.lessonId = lessonId;
            }

            public int getIsBuy() {
                return isBuy;
            }

            public void setIsBuy(int isBuy) {
                this.isBuy = isBuy;
            }

            public String getLessonUrl() {
                return lessonUrl;
            }

            public void setLessonUrl(String lessonUrl) {
                this.lessonUrl = lessonUrl;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Mirrors Lessons(Parcel) write for write; a string may be null, which writeString
                // and readString carry as null.
                dest.writeString(this.compressUrl);
                dest.writeInt(this.duration);
                dest.writeInt(this.lessonNum);
                dest.writeString(this.lessonName);
                dest.writeString(this.lessonId);
                dest.writeInt(this.isBuy);
                dest.writeString(this.lessonUrl);
                dest.writeString(this.lessonAudition);
                dest.writeDouble(this.lessonPrice);
            }

            @Override
            public int compareTo(@NonNull Lessons o) {

                // Returns 0 for every other lesson, so sorting a lessons list keeps its incoming
                // order.
                return 0;
            }
        }
    }

    /**
     * A single review; its five fields are all strings, written and read in the same order, and
     * any of them may be null.
     */
    public static class Assess implements Parcelable {

        private String assessContent;
        private String assessUserHead;
        private String assessId;
        private String assessUser;
        private String assessScore;

        public Assess() {
        }

        public String getAssessContent() {
            return assessContent;
        }

        public void setAssessContent(String assessContent) {
            this.assessContent = assessContent;
        }

        public String getAssessUserHead() {
            return assessUserHead;
        }

        public void setAssessUserHead(String assessUserHead) {
            this.assessUserHead = assessUserHead;
        }

        public String getAssessId() {
            return assessId;
        }

        public void setAssessId(String assessId) {
            this.assessId = assessId;
        }

        public String getAssessUser() {
            return assessUser;
        }

        public void setAssessUser(String assessUser) {
            this.assessUser = assessUser;
        }

        public String getAssessScore() {
            return assessScore;
        }

        public void setAssessScore(String assessScore) {
            this.assessScore = assessScore;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.assessContent);
            dest.writeString(this.assessUserHead);
            dest.writeString(this.assessId);
            dest.writeString(this.assessUser);
            dest.writeString(this.assessScore);
        }

        /**
         * Called by CREATOR; must read the five strings in the order writeToParcel wrote them.
         */
        protected Assess(Parcel in) {
            this.assessContent = in.readString();
            this.assessUserHead = in.readString();
            this.assessId = in.readString();
            this.assessUser = in.readString();
            this.assessScore = in.readString();
        }

        public static final Creator<Assess> CREATOR = new Creator<Assess>() {
            @Override
            public Assess createFromParcel(Parcel source) {
                return new Assess(source);
            }

            @Override
            public Assess[] newArray(int size) {
                return new Assess[size];
            }
        };
    }

    /**
     * Has the same eleven fields and parcel order as CourseList but no lessons, so its parcel is
     * CourseList's minus the trailing typed list and the two formats cannot be read through each
     * other's CREATOR.
     */
    public static class Related implements Parcelable {

        private double price;
        private int isIncludeTextBook;
        private String img;
        private String liveUrl;
        private double salePrice;
        private String courseId;
        private String streamUrl;
        private int courseType;
        private String updateDate;
        private int studyCount;
        private String courseName;

        public Related() {
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getIsIncludeTextBook() {
            return isIncludeTextBook;
        }

        public void setIsIncludeTextBook(int isIncludeTextBook) {
            this.isIncludeTextBook = isIncludeTextBook;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getLiveUrl() {
            return liveUrl;
        }

        public void setLiveUrl(String liveUrl) {
            this.liveUrl = liveUrl;
        }

        public double getSalePrice() {
            return salePrice;
        }

        public void setSalePrice(double salePrice) {
            this.salePrice = salePrice;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public void setStreamUrl(String streamUrl) {
            this.streamUrl = streamUrl;
        }

        public int getCourseType() {
            return courseType;
        }

        public void setCourseType(int courseType) {
            this.courseType = courseType;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public int getStudyCount() {
            return studyCount;
        }

        public void setStudyCount(int studyCount) {
            this.studyCount = studyCount;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in step with Related(Parcel): two doubles, three ints and six strings in
            // this exact sequence.
            dest.writeDouble(this.price);
            dest.writeInt(this.isIncludeTextBook);
            dest.writeString(this.img);
            dest.writeString(this.liveUrl);
            dest.writeDouble(this.salePrice);
            dest.writeString(this.courseId);
            dest.writeString(this.streamUrl);
            dest.writeInt(this.courseType);
            dest.writeString(this.updateDate);
            dest.writeInt(this.studyCount);
            dest.writeString(this.courseName);
        }

        /**
         * Reached through CREATOR when BaoCourse rebuilds its related list.
         */
        protected Related(Parcel in) {
            this.price = in.readDouble();
            this.isIncludeTextBook = in.readInt();
            this.img = in.readString();
            this.liveUrl = in.readString();
            this.salePrice = in.readDouble();
            this.courseId = in.readString();
            this.streamUrl = in.readString();
            this.courseType = in.readInt();
            this.updateDate = in.readString();
            this.studyCount = in.readInt();
            this.courseName = in.readString();
        }

        public static final Creator<Related> CREATOR = new Creator<Related>() {
            @Override
            public Related createFromParcel(Parcel source) {
                return new Related(source);
            }

            @Override
            public Related[] newArray(int size) {
                return new Related[size];
            }
        };
    }

    /**
     * Leaves every list and cashbackMap null until their setters run.
     */
    public BaoCourse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nineteen values go out in a fixed sequence; the Parcel constructor reads the same
        // sequence, so a new field has to be added at the same position in both.
        dest.writeString(this.bundleRemark);
        dest.writeDouble(this.price);
        dest.writeInt(this.isCollection);
        dest.writeDouble(this.bundlePrice);
        dest.writeString(this.bundleId);
        dest.writeString(this.courseScore);
        dest.writeString(this.bundleImg);
        dest.writeString(this.saleCount);
        dest.writeString(this.assessNum);
        dest.writeString(this.bundleName);
        // Each list is written as a count followed by its elements, or as -1 when the list is
        // null.
        dest.writeTypedList(this.courseList);
        dest.writeTypedList(this.assess);
        dest.writeTypedList(this.related);
        dest.writeInt(this.isBuy);
        dest.writeString(this.desc);
        dest.writeString(this.updateDate);
        dest.writeString(this.limitCount);
        dest.writeInt(this.cashbackStatus);
        // Writes CashbackMap's class name before its contents, or a null marker, and passes the
        // caller's flags on to it.
        dest.writeParcelable(this.cashbackMap, flags);
    }

    /**
     * Assigns fields directly, so course lists read from a parcel are not passed through
     * setCourseList's sort.
     */
    protected BaoCourse(Parcel in) {
        this.bundleRemark = in.readString();
        this.price = in.readDouble();
        this.isCollection = in.readInt();
        this.bundlePrice = in.readDouble();
        this.bundleId = in.readString();
        this.courseScore = in.readString();
        this.bundleImg = in.readString();
        this.saleCount = in.readString();
        this.assessNum = in.readString();
        this.bundleName = in.readString();
        // Each of the three lists is rebuilt through its own nested CREATOR, in the order
        // writeToParcel wrote them.
        this.courseList = in.createTypedArrayList(CourseList.CREATOR);
        this.assess = in.createTypedArrayList(Assess.CREATOR);
        this.related = in.createTypedArrayList(Related.CREATOR);
        this.isBuy = in.readInt();
        this.desc = in.readString();
        this.updateDate = in.readString();
        this.limitCount = in.readString();
        this.cashbackStatus = in.readInt();
        // CashbackMap's class loader lets readParcelable resolve the class name written above; it
        // yields null when null was written.
        this.cashbackMap = in.readParcelable(CashbackMap.class.getClassLoader());
    }

    /**
     * Entry point Android uses to rebuild a BaoCourse from a Parcel or to allocate an array of
     * them.
     */
    public static final Creator<BaoCourse> CREATOR = new Creator<BaoCourse>() {
        @Override
        public BaoCourse createFromParcel(Parcel source) {
            return new BaoCourse(source);
        }

        @Override
        public BaoCourse[] newArray(int size) {
            return new BaoCourse[size];
        }
    };
}
