/*
 * A help-center menu with three entries. Common problems always opens directly. The feedback and
 * my-posts entries first check AppContext.isUserLogin and send a user whose value is -1 to
 * CodeLoginActivity with request code 7001. When that login returns data, onActivityResult opens
 * FeedbackActivity, whichever entry started the login.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseActivity {
    private TextView mTvSay, mTvPosts, mTvProblem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        SysApplication.getInstance().addActivity(this);
        setBack();
        setTitleText("帮助中心");

        mTvSay = (TextView) findViewById(R.id.say);
        mTvPosts = (TextView) findViewById(R.id.tv_my_posts);
        mTvProblem = (TextView) findViewById(R.id.problem);

        mTvSay.setOnClickListener(this);
        mTvPosts.setOnClickListener(this);
        mTvProblem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.problem:
                //常见问题
                startActivity(new Intent(this, CommonProblemActivity.class));
                break;
            case R.id.say:
                //我来说一下
                if (AppContext.isUserLogin == -1) {
                    startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
                } else {
                    startActivity(new Intent(this, FeedbackActivity.class));
                }
                break;
            case R.id.tv_my_posts:
                //我的帖子
                if (AppContext.isUserLogin == -1) {
                    startActivityForResult(new Intent(this, CodeLoginActivity.class), 7001);
                } else {
                    startActivity(new Intent(this, MyPostsActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7001:
                // Null data ends the flow. Otherwise the screen continues only if isUserLogin is
                // no longer -1.
                if (data != null) {
                    if (AppContext.isUserLogin != -1) {
                        startActivity(new Intent(this, FeedbackActivity.class));
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }
}
