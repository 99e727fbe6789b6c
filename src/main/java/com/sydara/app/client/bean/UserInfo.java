/*
 * Holds fifty-three fields of a user record, seven of them ints and the other forty-six Strings,
 * and moves them through Android Parcels. Callers either build an empty instance and fill it
 * through setters, or let CREATOR rebuild one from a Parcel through the protected constructor.
 * writeToParcel and that constructor share one fixed sequence of typed values with no names or
 * version marker, so the two must list the same fields in the same order with the same read and
 * write type. Apart from this pairing, every method is plain field access with no validation.
 */
package com.sydara.app.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户类
 */
public class UserInfo implements Parcelable {

    /**
     * After the no-argument constructor, String fields are null and int fields are 0; a field
     * changes only through its setter or when read back from a Parcel.
     */
    private String userLogoUrl;
    private String token;
    private String type;
    /**
     * leageUrl, leaglUrl, legalUrl and toLegalUrl are four separate fields, each with its own
     * accessor pair and its own parcel slot, so setting one leaves the other three unchanged.
     */
    private String leageUrl;
    private String venderDesc;
    private String venderId;
    private String venderLogo;
    /**
     * courseNum and stuNum are ints, while courseCount and studentCount below are Strings; the
     * Parcel code uses writeInt and readInt for these two, and a caller moving a value between the
     * int and String forms has to parse or format it.
     */
    private int courseNum;
    private int stuNum;
    private String studentCount;
    private String toStudentCount;
    private String courseCount;
    private String highPraise;
    private String toHighPraise;
    private String userName;
    private String teacherHead;
    private String teacherId;
    private String venderName;
    private String nickName;
    private String leaglUrl;
    private String remark;
    private String userId;
    private String legalUrl;
    private String referralId;
    private String birthday;
    private String sex;
    private String realName;
    private String phoneName;
    private String attenStatus;
    private String payStatus;
    private String toLegalUrl;
    private String teacherType;
    private String smsCount;
    private String storageSpace;
    private String accBalanceCount;
    private String orderDetailCount;
    private String toNiceName;
    private String thirdPayAccount;
    private String openId;
    private String cardAddress;
    private String toAttenId;
    private String storageSpaceUsed;
    private String cardStatus;
    /**
     * userMarketCount, collectionCount, attentCount and orderInfoCount are ints, but accBalance
     * between them is a String, so the parcel sequence at that point is int, int, String, int,
     * int.
     */
    private int userMarketCount;
    private int collectionCount;
    private String accBalance;
    private int attentCount;
    private int orderInfoCount;
    private String storageSpaceTotal;
    private String teacherDesc;
    /**
     * agentStatus is an int and reads as 0 until set, so 0 cannot be told apart from a value that
     * was never supplied.
     */
    private int agentStatus;
    private String phoneNumber;
    private String unionId;

    /**
     * Leaves all fields at their defaults for callers that fill the bean through setters.
     */
    public UserInfo() {

    }
    /**
     * These unionId and phoneNumber accessors sit near the top of the class, yet the two fields
     * are the last two values in the parcel stream, so their position here has no bearing on
     * parcel order.
     */
    public String getUnionId() {

        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Reads fifty-three values in the order writeToParcel writes them. For example, the first
     * seven calls are readString, so courseNum is the eighth value and stuNum the ninth, both read
     * with readInt; if either side changed one of these to a String call, the reader would take
     * string data as an int and every field after it would be shifted.
     */
    protected UserInfo(Parcel in) {
        userLogoUrl = in.readString();
        token = in.readString();
        type = in.readString();
        leageUrl = in.readString();
        venderDesc = in.readString();
        venderId = in.readString();
        venderLogo = in.readString();
        courseNum = in.readInt();
        stuNum = in.readInt();
        studentCount = in.readString();
        toStudentCount = in.readString();
        courseCount = in.readString();
        highPraise = in.readString();
        toHighPraise = in.readString();
        userName = in.readString();
        teacherHead = in.readString();
        teacherId = in.readString();
        venderName = in.readString();
        nickName = in.readString();
        leaglUrl = in.readString();
        remark = in.readString();
        userId = in.readString();
        legalUrl = in.readString();
        referralId = in.readString();
        birthday = in.readString();
        sex = in.readString();
        realName = in.readString();
        phoneName = in.readString();
        attenStatus = in.readString();
        payStatus = in.readString();
        toLegalUrl = in.readString();
        teacherType = in.readString();
        smsCount = in.readString();
        storageSpace = in.readString();
        accBalanceCount = in.readString();
        orderDetailCount = in.readString();
        toNiceName = in.readString();
        thirdPayAccount = in.readString();
        openId = in.readString();
        cardAddress = in.readString();
        toAttenId = in.readString();
        storageSpaceUsed = in.readString();
        cardStatus = in.readString();
        // userMarketCount and collectionCount are the forty-fourth and forty-fifth values, again
        // read as ints, matching writeInt at the same positions.
        userMarketCount = in.readInt();
        collectionCount = in.readInt();
        accBalance = in.readString();
        attentCount = in.readInt();
        orderInfoCount = in.readInt();
        storageSpaceTotal = in.readString();
        teacherDesc = in.readString();
        // agentStatus is the fifty-first value and the last int in the stream.
        agentStatus = in.readInt();
        phoneNumber = in.readString();
        // unionId is the final value; a new field must be appended after it here and after unionId
        // in writeToParcel, with matching types.
        unionId = in.readString();

    }
    
    
    public int getAgentStatus() {
        return agentStatus;
    }

    public void setAgentStatus(int agentStatus) {
        this.agentStatus = agentStatus;
    }

    /**
     * toStudentCount and toHighPraise are separate fields from studentCount and highPraise, each
     * with its own parcel slot.
     */
    public String getToStudentCount() {
        return toStudentCount;
    }

    public void setToStudentCount(String toStudentCount) {
        this.toStudentCount = toStudentCount;
    }

    public String getToHighPraise() {
        return toHighPraise;
    }

    /**
     * teacherDesc is the fiftieth value in the parcel stream, right after storageSpaceTotal.
     */
    public String getTeacherDesc() {
        return teacherDesc;
    }

    public void setTeacherDesc(String teacherDesc) {
        this.teacherDesc = teacherDesc;
    }

    public void setToHighPraise(String toHighPraise) {
        this.toHighPraise = toHighPraise;
    }

    public String getUserLogoUrl() {
        return userLogoUrl;
    }

    public void setUserLogoUrl(String userLogoUrl) {
        this.userLogoUrl = userLogoUrl;
    }

    /**
     * The token is stored as a plain String and written to the parcel like any other field.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLeageUrl() {
        return leageUrl;
    }

    public void setLeageUrl(String leageUrl) {
        this.leageUrl = leageUrl;
    }

    public String getVenderDesc() {
        return venderDesc;
    }

    public void setVenderDesc(String venderDesc) {
        this.venderDesc = venderDesc;
    }

    public String getVenderId() {
        return venderId;
    }

    public void setVenderId(String venderId) {
        this.venderId = venderId;
    }

    public String getVenderLogo() {
        return venderLogo;
    }

    public void setVenderLogo(String venderLogo) {
        this.venderLogo = venderLogo;
    }

    public int getCourseNum() {
        return courseNum;
    }

    public void setCourseNum(int courseNum) {
        this.courseNum = courseNum;
    }

    public int getStuNum() {
        return stuNum;
    }

    public void setStuNum(int stuNum) {
        this.stuNum = stuNum;
    }

    public String getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(String studentCount) {
        this.studentCount = studentCount;
    }

    public String getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(String courseCount) {
        this.courseCount = courseCount;
    }

    public String getHighPraise() {
        return highPraise;
    }

    public void setHighPraise(String highPraise) {
        this.highPraise = highPraise;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTeacherHead() {
        return teacherHead;
    }

    public void setTeacherHead(String teacherHead) {
        this.teacherHead = teacherHead;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getVenderName() {
        return venderName;
    }

    public void setVenderName(String venderName) {
        this.venderName = venderName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLeaglUrl() {
        return leaglUrl;
    }

    public void setLeaglUrl(String leaglUrl) {
        this.leaglUrl = leaglUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLegalUrl() {
        return legalUrl;
    }

    public void setLegalUrl(String legalUrl) {
        this.legalUrl = legalUrl;
    }

    public String getReferralId() {
        return referralId;
    }

    public void setReferralId(String referralId) {
        this.referralId = referralId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getAttenStatus() {
        return attenStatus;
    }

    public void setAttenStatus(String attenStatus) {
        this.attenStatus = attenStatus;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getToLegalUrl() {
        return toLegalUrl;
    }

    public void setToLegalUrl(String toLegalUrl) {
        this.toLegalUrl = toLegalUrl;
    }

    public String getTeacherType() {
        return teacherType;
    }

    public void setTeacherType(String teacherType) {
        this.teacherType = teacherType;
    }

    public String getSmsCount() {
        return smsCount;
    }

    public void setSmsCount(String smsCount) {
        this.smsCount = smsCount;
    }

    public String getStorageSpace() {
        return storageSpace;
    }

    public void setStorageSpace(String storageSpace) {
        this.storageSpace = storageSpace;
    }

    public String getAccBalanceCount() {
        return accBalanceCount;
    }

    public void setAccBalanceCount(String accBalanceCount) {
        this.accBalanceCount = accBalanceCount;
    }

    public String getOrderDetailCount() {
        return orderDetailCount;
    }

    public void setOrderDetailCount(String orderDetailCount) {
        this.orderDetailCount = orderDetailCount;
    }

    /**
     * toNiceName and nickName are independent fields; updating one does not touch the other.
     */
    public String getToNiceName() {
        return toNiceName;
    }

    public void setToNiceName(String toNiceName) {
        this.toNiceName = toNiceName;
    }

    public String getThirdPayAccount() {
        return thirdPayAccount;
    }

    public void setThirdPayAccount(String thirdPayAccount) {
        this.thirdPayAccount = thirdPayAccount;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getCardAddress() {
        return cardAddress;
    }

    public void setCardAddress(String cardAddress) {
        this.cardAddress = cardAddress;
    }

    public String getToAttenId() {
        return toAttenId;
    }

    public void setToAttenId(String toAttenId) {
        this.toAttenId = toAttenId;
    }

    public String getStorageSpaceUsed() {
        return storageSpaceUsed;
    }

    public void setStorageSpaceUsed(String storageSpaceUsed) {
        this.storageSpaceUsed = storageSpaceUsed;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public int getUserMarketCount() {
        return userMarketCount;
    }

    public void setUserMarketCount(int userMarketCount) {
        this.userMarketCount = userMarketCount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }

    /**
     * accBalance and accBalanceCount are both Strings and separate fields; nothing here computes
     * one from the other.
     */
    public String getAccBalance() {
        return accBalance;
    }

    public void setAccBalance(String accBalance) {
        this.accBalance = accBalance;
    }

    public int getAttentCount() {
        return attentCount;
    }

    public void setAttentCount(int attentCount) {
        this.attentCount = attentCount;
    }

    public int getOrderInfoCount() {
        return orderInfoCount;
    }

    public void setOrderInfoCount(int orderInfoCount) {
        this.orderInfoCount = orderInfoCount;
    }

    public String getStorageSpaceTotal() {
        return storageSpaceTotal;
    }

    public void setStorageSpaceTotal(String storageSpaceTotal) {
        this.storageSpaceTotal = storageSpaceTotal;
    }

    /**
     * Zero because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored; all fifty-three values are written unconditionally in the
     * same order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userLogoUrl);
        dest.writeString(token);
        dest.writeString(type);
        dest.writeString(leageUrl);
        dest.writeString(venderDesc);
        dest.writeString(venderId);
        dest.writeString(venderLogo);
        // courseNum and stuNum go out as ints at the eighth and ninth positions, after seven
        // strings.
        dest.writeInt(courseNum);
        dest.writeInt(stuNum);
        dest.writeString(studentCount);
        dest.writeString(toStudentCount);
        dest.writeString(courseCount);
        dest.writeString(highPraise);
        dest.writeString(toHighPraise);
        dest.writeString(userName);
        dest.writeString(teacherHead);
        dest.writeString(teacherId);
        dest.writeString(venderName);
        dest.writeString(nickName);
        dest.writeString(leaglUrl);
        dest.writeString(remark);
        dest.writeString(userId);
        dest.writeString(legalUrl);
        dest.writeString(referralId);
        dest.writeString(birthday);
        dest.writeString(sex);
        dest.writeString(realName);
        dest.writeString(phoneName);
        dest.writeString(attenStatus);
        dest.writeString(payStatus);
        dest.writeString(toLegalUrl);
        dest.writeString(teacherType);
        dest.writeString(smsCount);
        dest.writeString(storageSpace);
        dest.writeString(accBalanceCount);
        dest.writeString(orderDetailCount);
        dest.writeString(toNiceName);
        dest.writeString(thirdPayAccount);
        dest.writeString(openId);
        dest.writeString(cardAddress);
        dest.writeString(toAttenId);
        dest.writeString(storageSpaceUsed);
        dest.writeString(cardStatus);
        // Writes int, int, String, int, int for userMarketCount, collectionCount, accBalance,
        // attentCount and orderInfoCount, the mixed sequence the constructor expects.
        dest.writeInt(userMarketCount);
        dest.writeInt(collectionCount);
        dest.writeString(accBalance);
        dest.writeInt(attentCount);
        dest.writeInt(orderInfoCount);
        dest.writeString(storageSpaceTotal);
        dest.writeString(teacherDesc);
        // agentStatus is written as an int between the teacherDesc and phoneNumber strings.
        dest.writeInt(agentStatus);
        dest.writeString(phoneNumber);
        dest.writeString(unionId);
    }

    /**
     * Entry point the Android framework uses to rebuild UserInfo from a Parcel; it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            // Returns an array of the requested length whose slots are all null.
            return new UserInfo[size];
        }
    };

}
