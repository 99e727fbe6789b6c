/*
 * Carries one course's details, its lesson list, its assessments and its related courses between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must read and write
 * the same fields in the same order, because a Parcel keeps no field names. Nested Assess and
 * Lession objects travel through their own CREATORs, and related courses go through this class's
 * CREATOR, so each nested course is itself written in full. Lessons passed to setLessons are
 * sorted by lessonNum through Lession.compareTo before they are stored. The isNoData flag is kept
 * in memory only and is not written to the parcel.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * Mutable bean. Getters hand back the stored list and object references themselves, so changes
 * made through them by a caller show up in this instance.
 */
public class Course implements Parcelable {

    private String price;

    private String img;

    private String salePrice;

    private String courseId;

    private String studyCount;

    private String courseName;

    private String imgUrl;

    private int assessNum;

    /**
     * Written with writeTypedList and read back with this class's own CREATOR, so each related
     * course brings along its own related list, lessons and assessments. A null list comes back as
     * null.
     */
    private List<Course> related;

    private String content;

    private String detail;

    private UserInfo venderInfo;

    private String courseScore;

    private UserInfo teacher;

    /**
     * Sorted by lessonNum only when assigned through setLessons. The Parcel constructor keeps
     * whatever order the sender wrote.
     */
    private List<Lession> lessons;

    private String termName;

    private int courseType;

    private int lessonCount;

    private int isIncludeTextBook;

    private String courseImgUrl;

    private String coursePrice;

    private String courseSalePrice;

    private String courseLessonsCount;

    private String courseNo;

    private String collectionId;

    private String userId;

    private List<Assess> assess;

    private String updateDate;

    private String venderName;

    private String venderImg;

    private String progress;

    private String liveUrl;

    private String streamUrl;

    private int selected;

    private int isCollection;

    private int userBlack;

    private int isLive;

    private String saleCount;

    /**
     * The only field with no slot in the parcel stream. An unparcelled copy always has false here,
     * whatever the sender held.
     */
    private boolean isNoData;

    private String courseBelong;

    private String chatroom;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Course() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. If one read is added, dropped or moved
     * without the matching write, every later field shifts; for example, a String would be read
     * where an int was written.
     */
    protected Course(Parcel in) {
        price = in.readString();
        img = in.readString();
        salePrice = in.readString();
        courseId = in.readString();
        studyCount = in.readString();
        courseName = in.readString();
        imgUrl = in.readString();
        assessNum = in.readInt();
        // Uses this class's CREATOR because writeTypedList stores no class names.
        // createTypedArrayList returns null when the sender's list was null.
        related = in.createTypedArrayList(CREATOR);
        content = in.readString();
        detail = in.readString();
        // The UserInfo class loader lets the class name written by writeParcelable be resolved on
        // this side. A null written there reads back as null.
        venderInfo = in.readParcelable(UserInfo.class.getClassLoader());
        courseScore = in.readString();
        teacher = in.readParcelable(UserInfo.class.getClassLoader());
        lessons = in.createTypedArrayList(Lession.CREATOR);
        termName = in.readString();
        courseType = in.readInt();
        lessonCount = in.readInt();
        isIncludeTextBook = in.readInt();
        courseImgUrl = in.readString();
        coursePrice = in.readString();
        courseSalePrice = in.readString();
        courseLessonsCount = in.readString();
        courseNo = in.readString();
        collectionId = in.readString();
        userId = in.readString();
        assess = in.createTypedArrayList(Assess.CREATOR);
        updateDate = in.readString();
        venderName = in.readString();
        venderImg = in.readString();
        progress = in.readString();
        liveUrl = in.readString();
        streamUrl = in.readString();
        selected = in.readInt();
        isCollection = in.readInt();
        userBlack = in.readInt();
        isLive = in.readInt();
        saleCount = in.readString();
        // Assigned rather than read, so the next read, courseBelong, lines up with the write that
        // follows saleCount.
        isNoData = false;
        courseBelong = in.readString();
        chatroom = in.readString();
        id = in.readString();
    }

    public String getCourseBelong() {
        return courseBelong;
    }

    public void setCourseBelong(String courseBelong) {
        this.courseBelong = courseBelong;
    }

    public boolean isNoData() {
        return isNoData;
    }

    public void setNoData(boolean noData) {
        isNoData = noData;
    }

    public String getChatroom() {
        return chatroom;
    }

    public void setChatroom(String chatroom) {
        this.chatroom = chatroom;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getStudyCount() {
        return studyCount;
    }

    public void setStudyCount(String studyCount) {
        this.studyCount = studyCount;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getAssessNum() {
        return assessNum;
    }

    public void setAssessNum(int assessNum) {
        this.assessNum = assessNum;
    }

    public List<Course> getRelated() {
        return related;
    }

    public void setRelated(List<Course> related) {
        this.related = related;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public UserInfo getVenderInfo() {
        return venderInfo;
    }

    public void setVenderInfo(UserInfo venderInfo) {
        this.venderInfo = venderInfo;
    }

    public String getCourseScore() {
        return courseScore;
    }

    public void setCourseScore(String courseScore) {
        this.courseScore = courseScore;
    }

    public UserInfo getTeacher() {
        return teacher;
    }

    public void setTeacher(UserInfo teacher) {
        this.teacher = teacher;
    }

    public List<Lession> getLessons() {
        return lessons;
    }

    /**
     * Sorts the caller's list in place and then stores that same list, so the caller sees the new
     * order too. For example, lessonNums 3, 1, 2 become 1, 2, 3. Collections.sort is stable, so
     * lessons with equal numbers keep their relative order. A null argument makes the sort throw
     * NullPointerException before anything is stored.
     */
    public void setLessons(List<Lession> lessons) {
        Collections.sort(lessons);
        this.lessons = lessons;
    }

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public int getLessonCount() {
        return lessonCount;
    }

    public void setLessonCount(int lessonCount) {
        this.lessonCount = lessonCount;
    }

    public int getIsIncludeTextBook() {
        return isIncludeTextBook;
    }

    public void setIsIncludeTextBook(int isIncludeTextBook) {
        this.isIncludeTextBook = isIncludeTextBook;
    }

    public String getCourseImgUrl() {
        return courseImgUrl;
    }

    public void setCourseImgUrl(String courseImgUrl) {
        this.courseImgUrl = courseImgUrl;
    }

    public String getCoursePrice() {
        return coursePrice;
    }

    public void setCoursePrice(String coursePrice) {
        this.coursePrice = coursePrice;
    }

    public String getCourseSalePrice() {
        return courseSalePrice;
    }

    public void setCourseSalePrice(String courseSalePrice) {
        this.courseSalePrice = courseSalePrice;
    }

    public String getCourseLessonsCount() {
        return courseLessonsCount;
    }

    public void setCourseLessonsCount(String courseLessonsCount) {
        this.courseLessonsCount = courseLessonsCount;
    }

    public String getCourseNo() {
        return courseNo;
    }

    public void setCourseNo(String courseNo) {
        this.courseNo = courseNo;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<Assess> getAssess() {
        return assess;
    }

    public void setAssess(List<Assess> assess) {
        this.assess = assess;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getVenderName() {
        return venderName;
    }

    public void setVenderName(String venderName) {
        this.venderName = venderName;
    }

    public String getVenderImg() {
        return venderImg;
    }

    public void setVenderImg(String venderImg) {
        this.venderImg = venderImg;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public int getUserBlack() {
        return userBlack;
    }

    public void setUserBlack(int userBlack) {
        this.userBlack = userBlack;
    }

    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public String getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(String saleCount) {
        this.saleCount = saleCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(price);
        dest.writeString(img);
        dest.writeString(salePrice);
        dest.writeString(courseId);
        dest.writeString(studyCount);
        dest.writeString(courseName);
        dest.writeString(imgUrl);
        dest.writeInt(assessNum);
        // writeTypedList writes a count and then each element's fields, but no class name. That is
        // why the reading side must name the CREATOR explicitly.
        dest.writeTypedList(related);
        dest.writeString(content);
        dest.writeString(detail);
        dest.writeParcelable(venderInfo, flags);
        dest.writeString(courseScore);
        dest.writeParcelable(teacher, flags);
        dest.writeTypedList(lessons);
        dest.writeString(termName);
        dest.writeInt(courseType);
        dest.writeInt(lessonCount);
        dest.writeInt(isIncludeTextBook);
        dest.writeString(courseImgUrl);
        dest.writeString(coursePrice);
        dest.writeString(courseSalePrice);
        dest.writeString(courseLessonsCount);
        dest.writeString(courseNo);
        dest.writeString(collectionId);
        dest.writeString(userId);
        dest.writeTypedList(assess);
        dest.writeString(updateDate);
        dest.writeString(venderName);
        dest.writeString(venderImg);
        dest.writeString(progress);
        dest.writeString(liveUrl);
        dest.writeString(streamUrl);
        dest.writeInt(selected);
        dest.writeInt(isCollection);
        dest.writeInt(userBlack);
        dest.writeInt(isLive);
        dest.writeString(saleCount);
        dest.writeString(courseBelong);
        dest.writeString(chatroom);
        dest.writeString(id);
    }

    /**
     * Used by the Android framework to rebuild a Course, and by the Parcel constructor itself to
     * rebuild the related list.
     */
    public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };

    /**
     * One assessment entry. It is parcelled as five strings, in the order its fields are declared.
     */
    public static class Assess implements Parcelable {

        private String assessContent;

        private String assessUserHead;

        private String assessId;

        private String assessUser;

        private String assessScore;

        public Assess() {
        }

        /**
         * Same order as writeToParcel in this class. Reordering either side swaps values between
         * fields without raising any error.
         */
        protected Assess(Parcel in) {
            assessContent = in.readString();
            assessUserHead = in.readString();
            assessId = in.readString();
            assessUser = in.readString();
            assessScore = in.readString();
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
            dest.writeString(assessContent);
            dest.writeString(assessUserHead);
            dest.writeString(assessId);
            dest.writeString(assessUser);
            dest.writeString(assessScore);
        }

        public static final Parcelable.Creator<Assess> CREATOR = new Parcelable.Creator<Assess>() {
            @Override
            public Assess createFromParcel(Parcel in) {
                return new Assess(in);
            }

            @Override
            public Assess[] newArray(int size) {
                return new Assess[size];
            }
        };
    }

    /**
     * One lesson of a course. Its natural order is ascending lessonNum, which setLessons relies
     * on.
     */
    public static class Lession implements Parcelable, Comparable<Lession> {
        private int isBuy;

        private String lessonId;

        private String lessonName;

        private double lessonPrice;

        private int lessonNum;

        private String lessonUrl;

        /**
         * Empty rather than null for instances built with the no-arg constructor. The Parcel
         * constructor overwrites it with whatever was written, which may be null if the sender set
         * null.
         */
        private String compressUrl = "";

        private String lessonDate;

        private int duration;

        public Lession() {
        }

        /**
         * Read order must match writeToParcel. lessonPrice is read with readDouble to match
         * writeDouble; reading it with any other width would misalign every field after it.
         */
        protected Lession(Parcel in) {
            isBuy = in.readInt();
            lessonId = in.readString();
            lessonName = in.readString();
            lessonPrice = in.readDouble();
            lessonNum = in.readInt();
            lessonUrl = in.readString();
            compressUrl = in.readString();
            lessonDate = in.readString();
            duration = in.readInt();
        }

        public int getIsBuy() {
            return isBuy;
        }

        public void setIsBuy(int isBuy) {
            this.isBuy = isBuy;
        }

        public String getLessonId() {
            return lessonId;
        }

        public void setLessonId(String lessonId) {
            this.lessonId = lessonId;
        }

        public String getLessonName() {
            return lessonName;
        }

        public void setLessonName(String lessonName) {
            this.lessonName = lessonName;
        }

        public double getLessonPrice() {
            return lessonPrice;
        }

        public void setLessonPrice(double lessonPrice) {
            this.lessonPrice = lessonPrice;
        }

        public int getLessonNum() {
            return lessonNum;
        }

        public void setLessonNum(int lessonNum) {
            this.lessonNum = lessonNum;
        }

        public String getLessonUrl() {
            return lessonUrl;
        }

        public String getCompressUrl() {
            return compressUrl;
        }

        public void setCompressUrl(String compressUrl) {
            this.compressUrl = compressUrl;
        }

        public void setLessonUrl(String lessonUrl) {
            this.lessonUrl = lessonUrl;
        }

        public String getLessonDate() {
            return lessonDate;
        }

        public void setLessonDate(String lessonDate) {
            this.lessonDate = lessonDate;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(isBuy);
            dest.writeString(lessonId);
            dest.writeString(lessonName);
            dest.writeDouble(lessonPrice);
            dest.writeInt(lessonNum);
            dest.writeString(lessonUrl);
            dest.writeString(compressUrl);
            dest.writeString(lessonDate);
            dest.writeInt(duration);
        }

        public static final Parcelable.Creator<Lession> CREATOR = new Parcelable.Creator<Lession>() {
            @Override
            public Lession createFromParcel(Parcel in) {
                return new Lession(in);
            }

            @Override
            public Lession[] newArray(int size) {
                return new Lession[size];
            }
        };

        @Override
        public int compareTo(@NonNull Lession o) {
            return this.getLessonNum() - o.getLessonNum();
        }
    }
}
