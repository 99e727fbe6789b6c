/*
 * Collects a star rating and written comment for one order, whose id arrives as the "INTENT_ID"
 * extra, and posts them to order/orderAssess.html. The rating listener keeps mScore current, and
 * submit reads it when the button is pressed. On success it returns RESULT_OK with the response
 * data as the intent's URI and closes. Error code 100001 offers exit or login, and any other error
 * just shows the message.
 */
package com.sydara.app.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends BaseActivity {
    /**
     * Stays 0 if the user never touches the rating bar.
     */
    private int mScore = 0;
    private RatingBar mRatingbar;
    private EditText mEt;
    private Button mBtn;
    private String mOrderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        SysApplication.getInstance().addActivity(this);

        setBack();
        setTitleText("我的评价");
        if (getIntent() == null) {
            showToast("暂无评论权限");
            finish();
        }
        mOrderId = getIntent().getStringExtra("INTENT_ID");
        mRatingbar = (RatingBar) findViewById(R.id.ratingbar);
        mEt = (EditText) findViewById(R.id.et);
        mBtn = (Button) findViewById(R.id.btn);

        mBtn.setOnClickListener(this);
        mRatingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates, so a rating of 4.5 is sent as 4.
                mScore = (int) rating;
            }
        });
    }

    private void submit() {
        String content = mEt.getText().toString();
        // isEmpty checks only length, so a whitespace-only comment still passes and is sent.
        if (TextUtils.isEmpty(content)) {
            //提示
            showToast("请输入您的宝贵意见");
        } else {
            // Created lazily on the first press and reused for later submits.
            if (mHttpClient == null) {
                mHttpClient = new AppHttpClient();
            }
            // If a put throws, the request is still sent with only the keys already added.
            JSONObject jb = new JSONObject();
            try {
                jb.put("token", AppContext.getUserToken());
                jb.put("orderId", mOrderId);
                jb.put("allScore", mScore);
                jb.put("assessContent", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpClient.postData2("order/orderAssess.html", jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    // The response data is parsed into a Uri and carried in the result intent for
                    // the caller's onActivityResult. The server message is shown before finishing.
                    Uri datas = Uri.parse(data);
                    Intent intent = new Intent(null, datas);
                    setResult(RESULT_OK, intent);
                    showToast(msg);
                    finish();
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // The AppContext dialog's left button exits the app through SysApplication;
                    // the right one opens CodeLoginActivity with request code 7001.
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(EvaluationActivity.this);
                        dialog.setCallback(new UpdateDialog.Callback() {
                            @Override
                            public void leftCallBack() {
                                SysApplication.getInstance().exit();
                            }

                            @Override
                            public void rightCallBack() {
                                Intent intent = new Intent();
                                intent.setClass(self, CodeLoginActivity.class);
                                startActivityForResult(intent, 7001);
                            }
                        });
                        dialog.show();
                    } else {
                        showToast(msg);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        SysApplication.getInstance().removeActivity(this);
    }
}
