/*
 * A fixed feedback screen that only sets its layout, title and back action, and registers with
 * SysApplication on create and unregisters on destroy.
 */
package com.sydara.app.client.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;

/**
 * 反馈课程
 */

public class FeedbackLessonActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_lesson);
        SysApplication.getInstance().addActivity(this);
        setTitleText("反馈");
        setBack();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
