/*
 * Maps a numeric course type to its display label: codes 10, 20, 30, 40 and 50 each have their own
 * label, and any other code falls back to the label used for 10.
 */
package com.sydara.app.client.util;

public class CourseUtil {

    public  static String getCourseType(int type ){
        String mType = "视频";
        switch (type){
            case 10://视频
                mType = "视频";
                break;
            case 20://直播
                mType = "直播";
                break;
            case 30://线下班
                mType = "线下班";
                break;
            case 40://一对一
                mType = "一对一";
                break;
            case 50://图文
                mType = "图文";
                break;
        }
        return mType;
    }
}
