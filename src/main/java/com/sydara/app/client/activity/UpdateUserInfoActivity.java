/*
 * Edits the nickname of the user when INTENT_ID is 0, or of the teacher for any other value.
 * onCreate fills the text field with the current nickname from AppContext, and the button calls
 * submit, which posts the nickname with the matching token. On success the returned token goes to
 * the matching store, and the raw response is handed back as the data URI of the result Intent. On
 * errorCode 100001, a dialog can start CodeLoginActivity with request code 7001, and onActivityResult
 * answers that by finishing.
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

import com.sydara.app.client.R;
import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.dialog.UpdateDialog;
import com.sydara.app.client.util.SharePreferencesUtil;
import com.sydara.app.client.util.net.AppAjaxCallback;
import com.sydara.app.client.util.net.AppHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoActivity extends BaseActivity {

    private EditText mEt;
    private Button mBtn;
    private int FROM_TYPE = 0;
    /**
     * Assigned only in the success callback, from the parsed response; nothing else in this class
     * reads it.
     */
    private JSONObject json = new JSONObject();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_userinfo);
        SysApplication.getInstance().addActivity(this);
        setBack();
        setTitleText("修改用户昵称");
        mEt = (EditText) findViewById(R.id.et);
        mBtn = (Button) findViewById(R.id.btn);
        FROM_TYPE = getIntent().getIntExtra("INTENT_ID", 0);
        mBtn.setOnClickListener(this);
        String nickName;
        // FROM_TYPE 0 reads the user's nickname, any other value the teacher's.
        if (FROM_TYPE == 0) {
            nickName = AppContext.getUserInfo().getNickName();
        } else {
            nickName = AppContext.getTeacherInfo().getNickName();
        }
        // Puts the cursor after the prefilled name, so typing appends to it.
        if (!TextUtils.isEmpty(nickName)) {
            mEt.setText(nickName);
            mEt.setSelection(mEt.getText().length());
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

    /**
     * An empty name only shows a toast; any other text is sent unchanged, including text that is
     * only spaces.
     */
    private void submit() {
        if (mHttpClient == null) {
            mHttpClient = new AppHttpClient();
        }
        final String nickName = mEt.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            showToast("请输入用户昵称");
        } else {
            JSONObject jb = new JSONObject();
            try {
                // FROM_TYPE picks the token here and the token store on success, so both ends use
                // the same account type.
                if (FROM_TYPE == 0) {
                    jb.put("token", AppContext.getUserToken());
                } else {
                    jb.put("token", AppContext.getTeacherToken());
                }
                jb.put("nickName", nickName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpClient.postData2("user/updateUserNiceName.html", jb, new AppAjaxCallback.onResultListener() {
                @Override
                public void onResult(String data, String msg, int errorCode) {
                    try {

                        // A parse failure skips the token save but still falls through to the
                        // toast, result and finish below.
                        json = new JSONObject(data);
                        String token = json.optString("token");
                        if (FROM_TYPE == 0) {
                            SharePreferencesUtil.saveToken(getApplicationContext(), token);
                        } else {
                            SharePreferencesUtil.saveTeacherToken(getApplicationContext(), token);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showToast(msg);
                    // The response text is wrapped as a Uri, so the caller reads it back with
                    // getData() on the result Intent.
                    Uri datas = Uri.parse(data);
                    Intent intent = new Intent(null, datas);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(String string, int errorCode) {
                    // 100001 shows a dialog: its left button exits the app and its right button
                    // opens CodeLoginActivity for result 7001; other errors show a toast.
                    if (errorCode == 100001) {
                        UpdateDialog dialog = AppContext.initDialog(UpdateUserInfoActivity.this);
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
                        showToast(string);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 7001, success or cancel, closes this screen.
        if (requestCode == 7001) {
            finish();
        }
    }
}
