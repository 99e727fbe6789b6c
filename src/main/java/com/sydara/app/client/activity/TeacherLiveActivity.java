/*
 * Shows a live course passed in the intent as a Parcelable Course under "INTENT_ID": its name in
 * the title bar and in a text view, its picture, and its stream address as plain text. The screen
 * registers with SysApplication between create and destroy.
 */
package com.sydara.app.client.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.bean.Course;

/**
 * The teacher's live screen for the Course passed as "INTENT_ID": its name, picture and the
 * address the live stream is pushed to.
 */
public class TeacherLiveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_live);
        SysApplication.getInstance().addActivity(this);
        setBack();
        // The extra must be present, because the lines below read the course without a null check.
        Course course = getIntent().getParcelableExtra("INTENT_ID");
        setTitleText(course.getCourseName());
        AppContext.displayImage((ImageView) findViewById(R.id.img_course), course.getImg());
        ((TextView) findViewById(R.id.tv_course_name)).setText(course.getCourseName());
        ((TextView) findViewById(R.id.tv_stream_url)).setText(course.getStreamUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
